/*
 * Holds one drifting-bottle row as four strings: its own id, the stored name, and the id and
 * display name of the customer who sent it.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 漂流瓶（name 为视频文件名）
 */
public class Floater extends BaseModel {

    private String id;
    private String name;
    /**
     * The sender's customer id; the display name for that customer arrives in the same row as
     * customername.
     */
    private String customerid;
    private String customername;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
