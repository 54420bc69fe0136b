/*
 * Holds one freeze-record row as strings: the record id, the other party's id and face number, a
 * nickname and a time. Records are compared by id, so two parsed copies of the same row count as
 * one in a list contains check.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 冰封记录（tofrozen 为对方 id，befrozen 为对方头像编号）
 */
public class Frozen extends BaseModel {

    private String id;
    private String tofrozen;
    private String nickname;
    private String befrozen;
    private String uptime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTofrozen() {
        return tofrozen;
    }

    public void setTofrozen(String tofrozen) {
        this.tofrozen = tofrozen;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBefrozen() {
        return befrozen;
    }

    public void setBefrozen(String befrozen) {
        this.befrozen = befrozen;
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
        // A record with no id equals only itself, and an object of any other type is never equal.
        if (!(o instanceof Frozen) || id == null) {
            return false;
        }
        return id.equals(((Frozen) o).id);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals, so equal records also hash alike.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
