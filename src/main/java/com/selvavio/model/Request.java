/*
 * Holds one map want-to-see row as strings: its id, the requester's id, the position, the text,
 * the status and the time.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 地图上的想看（status "0" 为未应答）
 */
public class Request extends BaseModel {

    private String id;
    private String customerid;
    /**
     * Coordinates as raw strings.
     */
    private String latitude;
    private String longitude;
    private String content;
    /**
     * The field stays null until setStatus runs, so write "0".equals(status) to avoid a
     * NullPointerException.
     */
    private String status;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }
}
