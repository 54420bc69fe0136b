/*
 * Stand-in for the app's backend (not part of the app): one request, its form parameters and
 * the customer whose session it carries.
 */
package com.selvavio.stub;

import java.util.Map;

public class Req {

    public final Map<String, String> params;
    /** The logged-in customer of the session sent as "sid", or null. */
    public final Row user;
    public final Db db;

    Req(Map<String, String> params, Row user, Db db) {
        this.params = params;
        this.user = user;
        this.db = db;
    }

    /** The parameter, "" when absent. */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    public String uid() {
        return user.get("id");
    }

    public String pageId() {
        return p("pageId");
    }

    /** The stored customer with this id, or null. */
    public Row customer(String id) {
        return db.find("customer", id);
    }
}
