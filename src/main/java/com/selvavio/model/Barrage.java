/*
 * Holds one barrage message as strings filled by BaseMessage.toModel. It does not override equals,
 * so two objects with the same id stay distinct in collections.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 弹幕
 */
public class Barrage extends BaseModel {

    private String id;
    private String customerid;
    private String customername;
    /**
     * A JSON null leaves this null, because toModel skips null values.
     */
    private String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
