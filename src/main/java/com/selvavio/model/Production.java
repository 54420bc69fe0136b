/*
 * Holds a single version string from a server reply; it is stored as text and never parsed here.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 最新版本
 */
public class Production extends BaseModel {

    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
