/*
 * Holds one chat message row: its id, the sender's id, the text and a mold string that begins with
 * a face number. Messages are equal by id, so a refreshed page that repeats a message can be
 * skipped with a list contains check.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 聊天消息（mold 为 "<头像编号>x…"）
 */
public class Talk extends BaseModel {

    private String id;
    private String fromid;
    private String message;
    /**
     * Callers read the face number from the part before the first x; this class does not split the
     * string.
     */
    private String mold;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMold() {
        return mold;
    }

    public void setMold(String mold) {
        this.mold = mold;
    }

    /**
     * 同一 id 即同一行，列表用 contains 去重
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Talk) || id == null) {
            return false;
        }
        return id.equals(((Talk) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
