/*
 * Holds one conversation row as strings set by BaseMessage.toModel, with equality and hashing on
 * id only.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 会话（mold 为对方昵称，friend 为对方在线标志，uptime 为对方头像编号）
 */
public class Chat extends BaseModel {

    private String id;
    /**
     * Not part of equality: two rows with the same targetid but different ids count as different.
     */
    private String targetid;
    private String mold;
    private String friend;
    private String uptime;
    private String topic;
    /**
     * Like every field here, filled only if the reply has a topicid key; otherwise it stays null.
     */
    private String topicid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTargetid() {
        return targetid;
    }

    public void setTargetid(String targetid) {
        this.targetid = targetid;
    }

    public String getMold() {
        return mold;
    }

    public void setMold(String mold) {
        this.mold = mold;
    }

    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    /**
     * 同一 id 即同一行，列表用 contains 去重
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An id-less row equals only itself, so such rows are never merged as duplicates.
        if (!(o instanceof Chat) || id == null) {
            return false;
        }
        return id.equals(((Chat) o).id);
    }

    @Override
    public int hashCode() {
        // Identity hash for a null id keeps hashCode consistent with equals.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
