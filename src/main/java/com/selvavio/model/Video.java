/*
 * Holds one video row as strings: its id, the uploader's id, the video file name, the position and
 * the time. Two rows with the same non-null id are equal and share a hash code, which lets lists
 * skip repeats across refreshed pages.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 视频
 */
public class Video extends BaseModel {

    private String id;
    private String customerid;
    /**
     * File name of the video, separate from the row id.
     */
    private String videoname;
    private String latitude;
    private String longitude;
    private String uptime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomerid() {
        return customerid;
    }

    public void setCustomerid(String customerid) {
        this.customerid = customerid;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    /**
     * 同一 id 即同一行，列表用 contains 去重
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A video with no id matches only the very same object, never a different one.
        if (!(o instanceof Video) || id == null) {
            return false;
        }
        return id.equals(((Video) o).id);
    }

    @Override
    public int hashCode() {
        // Uses the id's hash when there is one, matching equals. Set the id before putting a video
        // in a HashSet, because changing it later leaves the entry in the wrong bucket.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
