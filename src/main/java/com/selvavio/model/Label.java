/*
 * Holds one label string. Nothing here splits it, so callers must handle the separators and the
 * no-label marker themselves.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 标签（以“，”分隔，"1" 表示没有标签）
 */
public class Label extends BaseModel {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
