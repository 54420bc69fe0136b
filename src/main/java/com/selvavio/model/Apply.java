/*
 * Holds one application record as strings set by BaseMessage.toModel through its one-String
 * setters, with equality and hashing based on id alone.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 申请（status 为申请人头像编号，fromeid 为申请人）
 */
public class Apply extends BaseModel {

    /**
     * The only field equals and hashCode look at.
     */
    private String id;
    private String fromeid;
    private String nickname;
    private String content;
    private String status;
    private String uptime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromeid() {
        return fromeid;
    }

    public void setFromeid(String fromeid) {
        this.fromeid = fromeid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    /**
     * 同一 id 即同一行，列表用 contains 去重
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null id never equals another object, so id-less records stay distinct; two records
        // with id "7" are equal even when their other fields differ.
        if (!(o instanceof Apply) || id == null) {
            return false;
        }
        return id.equals(((Apply) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id falls back to identity, since such an object equals only
        // itself.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
