/*
 * Holds one face-number string from a server reply.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 头像编号
 */
public class Face extends BaseModel {

    private String faceid;

    public String getFaceid() {
        return faceid;
    }

    public void setFaceid(String faceid) {
        this.faceid = faceid;
    }
}
