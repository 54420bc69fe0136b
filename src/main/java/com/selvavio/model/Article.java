/*
 * Holds one column article as strings filled in by BaseMessage.toModel, compared by id so a list's
 * contains treats a reloaded copy of a row as already present.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 专栏文章
 */
public class Article extends BaseModel {

    private String id;
    private String customerid;
    private String customername;
    private String content;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
        // Objects without an id match only themselves.
        if (!(o instanceof Article) || id == null) {
            return false;
        }
        return id.equals(((Article) o).id);
    }

    @Override
    public int hashCode() {
        // An id-less object hashes by identity, the only object it equals; otherwise equal ids
        // give equal hashes.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
