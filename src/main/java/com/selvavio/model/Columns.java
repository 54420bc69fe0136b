/*
 * Holds one column's summary as strings set by BaseMessage.toModel, with equals and hashCode keyed
 * on id.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 专栏
 */
public class Columns extends BaseModel {

    private String id;
    private String customerid;
    /**
     * Filled from a columname key; toModel raises only the first letter, so the setter it looks
     * for is setColumname.
     */
    private String columname;
    /**
     * Counts arrive as text, e.g. a JSON 120 becomes "120"; parse before comparing, since as
     * strings "9" sorts after "120".
     */
    private String fanscount;
    private String playcount;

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

    public String getColumname() {
        return columname;
    }

    public void setColumname(String columname) {
        this.columname = columname;
    }

    public String getFanscount() {
        return fanscount;
    }

    public void setFanscount(String fanscount) {
        this.fanscount = fanscount;
    }

    public String getPlaycount() {
        return playcount;
    }

    public void setPlaycount(String playcount) {
        this.playcount = playcount;
    }

    /**
     * 同一 id 即同一行，列表用 contains 去重
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Without an id a column equals only itself.
        if (!(o instanceof Columns) || id == null) {
            return false;
        }
        return id.equals(((Columns) o).id);
    }

    @Override
    public int hashCode() {
        // Falls back to identity hash for a null id, consistent with equals.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
