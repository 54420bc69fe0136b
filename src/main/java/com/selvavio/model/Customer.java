/*
 * Holds one user's profile as the server sends it, plus one static instance that stands for the
 * user logged in on this device. Several string fields mean different things depending on which
 * endpoint filled them, so callers must know the source before reading them. Equality and hashing
 * follow the id, so lists and hash collections treat two objects with the same id as one user.
 */
package com.selvavio.model;

import com.selvavio.base.BaseModel;

/**
 * 用户。服务器返回的每一行都是一个新对象；getInstance() 是本机已登录的用户（单例），
 * 登录标志只保存在本机。
 * integration 视接口而定：头像编号、金币数或计数；frozen 为被冰封次数或被推荐数；
 * times 为剩余偷取次数，frozenlevel 为剩余冰封点数，online "1" 在线 / "0" 离线。
 */
public class Customer extends BaseModel {

    /**
     * Created once when the class loads and never replaced, so every getInstance() caller shares
     * and changes the same object.
     */
    private static final Customer customer = new Customer();

    /** 是否已登录（仅本机） */
    private Boolean login = false;

    /**
     * Server-assigned key that equals and hashCode depend on; set it before storing the object in
     * a hash-based collection and leave it unchanged afterwards, or the object sits in the wrong
     * bucket.
     */
    private String id;
    private String sid;
    private String nickname;
    private String latitude;
    private String longitude;
    private String integration;
    private String online;
    private String times;
    private String frozen;
    private String frozenlevel;
    private String game;

    /**
     * 获取已登录用户（单例）
     */
    public static Customer getInstance() {
        return customer;
    }

    public Boolean getLogin() {
        return login;
    }

    public void setLogin(Boolean login) {
        this.login = login;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getIntegration() {
        return integration;
    }

    public void setIntegration(String integration) {
        this.integration = integration;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getFrozen() {
        return frozen;
    }

    public void setFrozen(String frozen) {
        this.frozen = frozen;
    }

    public String getFrozenlevel() {
        return frozenlevel;
    }

    public void setFrozenlevel(String frozenlevel) {
        this.frozenlevel = frozenlevel;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    /**
     * 同一 id 即同一用户，列表用 contains 去重
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An object without an id equals only itself. For example, two new Customer objects with a
        // null id are unequal, while two with id "7" are equal.
        if (!(o instanceof Customer) || id == null) {
            return false;
        }
        return id.equals(((Customer) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null id falls back to the identity hash, and equal ids give
        // equal hashes.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
