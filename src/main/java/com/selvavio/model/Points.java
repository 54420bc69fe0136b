/*
 * Holds one pasted-video row, with every field a string exactly as the server sent it: the row id,
 * the poster's id and display name, the pasted file name, the position and the time.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 粘贴的视频
 */
public class Points extends BaseModel {

    private String id;
    private String customerid;
    private String customername;
    /**
     * Name of the pasted video file, as opposed to the row id.
     */
    private String pastename;
    /**
     * Coordinates as strings; parse them before using them on a map.
     */
    private String latitude;
    private String longitude;
    /**
     * Unparsed time string.
     */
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

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public String getPastename() {
        return pastename;
    }

    public void setPastename(String pastename) {
        this.pastename = pastename;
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
}
