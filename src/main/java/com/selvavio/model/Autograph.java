/*
 * Holds a single signature text, set through setContent when BaseMessage builds it.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 个性签名
 */
public class Autograph extends BaseModel {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
