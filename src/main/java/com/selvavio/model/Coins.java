/*
 * Holds one coin record as strings set by BaseMessage.toModel, compared and hashed by id alone.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 金币记录（reward "1" 为打赏，其余为偷取；uptime 为对方头像编号）
 */
public class Coins extends BaseModel {

    private String id;
    private String customerid;
    private String nickname;
    /**
     * Stays text; a JSON number such as 5 is stored as "5", so callers parse it before arithmetic.
     */
    private String number;
    /**
     * Stored exactly as the reply's text; no value is checked here.
     */
    private String reward;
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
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
        // Null ids never match, so each id-less record counts as distinct; two records with id "3"
        // are equal.
        if (!(o instanceof Coins) || id == null) {
            return false;
        }
        return id.equals(((Coins) o).id);
    }

    @Override
    public int hashCode() {
        // Identity hash when id is null, matching equals.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
