/*
 * Stand-in for the app's backend (not part of the app): paths of one area:
 * face, signature, tags, visibility, version, coins for invitations, customer lists, position,
 * recommendations, trust and evaluations.
 */
package com.selvavio.stub;

import static com.selvavio.stub.StubServer.route;
import static com.selvavio.stub.StubServer.userRoute;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ProfileRoutes {

    static void register() {
        userRoute("/face/faceCreate", r -> {
            if (!r.p("faceId").matches("\\d|1[01]")) return Reply.fail("14002", "no such face"); // 12 faces: 0..11
            r.user.set("face", r.p("faceId"));
            return Reply.ok();
        });

        // 签名不去空格：只有空格的签名也照存（应用按原样显示）
        userRoute("/autograph/autographCreate", r -> replace(r, "autograph", r.params.getOrDefault("content", "")));
        route("/autograph/autographView", r -> view(r, "autograph", "Autograph"));
        userRoute("/label/labelCreate", r -> replace(r, "label", r.p("content")));
        route("/label/labelView", r -> view(r, "label", "Label"));

        userRoute("/customer/getSearch", r -> "1".equals(r.user.get("search")) ? Reply.ok()
                : Reply.fail(Reply.NONE, "hidden"));
        userRoute("/customer/updateSearch", r -> {
            if (!r.p("search").equals("1") && !r.p("search").equals("0")) return Reply.fail("14002", "bad flag");
            r.user.set("search", r.p("search"));
            return Reply.ok();
        });
        userRoute("/customer/upIntegration", r -> {
            r.user.set("integration", r.user.num("integration") + 3);
            return Reply.ok();
        });
        route("/customer/updateVersion", r -> {
            String newest = newestVersion();
            return Reply.object("Production", newest == null ? null : new Row("version", newest));
        });
        route("/customer/showRequester", r -> {
            Row c = r.customer(r.p("customerId"));
            return Reply.object("Customer", c == null ? null : c.pick("nickname"));
        });

        userRoute("/customer/customerNew", r -> customers(r, r.db.newest("customer", c -> visibleOther(r, c))));
        userRoute("/customer/customerAround", r -> {
            double lat = number(r.p("latitude"), r.user.dbl("latitude"));
            double lng = number(r.p("longitude"), r.user.dbl("longitude"));
            List<Row> rows = r.db.where("customer", c -> visibleOther(r, c));
            rows.sort(Comparator.comparingDouble(c -> Routes.distance(lat, lng, c.dbl("latitude"), c.dbl("longitude"))));
            return customers(r, rows);
        });
        // 按获得的推荐数排序，其余用户以 0 补足
        route("/customer/customerReferee", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row c : r.db.where("customer", x -> true))
                rows.add(faceRow(c, "id", "nickname", "latitude", "longitude").set("frozen", received(r, "referee", c.get("id"))));
            rows.sort(Comparator.comparingInt((Row x) -> x.num("frozen")).reversed());
            return Reply.page("Customer", rows, r.pageId(), 10);
        });

        userRoute("/latlng/latlngCreate", r -> {
            double lat = number(r.p("latitude"), Double.NaN), lng = number(r.p("longitude"), Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lng)) return Reply.fail("14002", "bad position");
            r.db.insert("latlng", new Row("customerid", r.uid(), "latitude", r.p("latitude"), "longitude", r.p("longitude")));
            r.user.set("latitude", r.p("latitude")).set("longitude", r.p("longitude"));
            return Reply.ok();
        });

        userRoute("/referee/refereeCreate", r -> {
            if (r.customer(r.p("customerId")) == null || given(r, "referee")) return Reply.fail("14002", "cannot recommend");
            r.db.insert("referee", new Row("fromid", r.uid(), "toid", r.p("customerId")));
            return Reply.ok();
        });
        userRoute("/referee/refereeExist", r -> given(r, "referee") ? Reply.ok() : Reply.fail(Reply.NONE, "no"));
        route("/referee/refereeView", r -> count(r, "referee"));

        userRoute("/trust/trustCreate", r -> {
            if (r.user.num("quota") <= 0 || r.customer(r.p("customerId")) == null || given(r, "trust"))
                return Reply.fail("14002", "cannot trust");
            r.user.set("quota", r.user.num("quota") - 1);
            r.db.insert("trust", new Row("fromid", r.uid(), "toid", r.p("customerId")));
            return Reply.ok();
        });
        userRoute("/trust/trustExist", r -> given(r, "trust") ? Reply.ok() : Reply.fail(Reply.NONE, "no"));
        userRoute("/trust/trustQuota", r -> Reply.object("Customer", new Row().set("integration", r.user.num("quota"))));
        route("/trust/trustView", r -> count(r, "trust"));

        userRoute("/evaluate/evaluateCreate", r -> {
            if (r.customer(r.p("customerId")) == null || r.p("content").isEmpty()) return Reply.fail("14002", "cannot evaluate");
            r.db.insert("evaluate", new Row("fromid", r.uid(), "toid", r.p("customerId"), "content", r.p("content")));
            return Reply.ok();
        });
        route("/evaluate/evaluateList", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row e : r.db.newest("evaluate", x -> x.get("toid").equals(r.p("customerId")))) rows.add(e.pick("id", "content", "uptime"));
            return Reply.page("Evaluate", rows, r.pageId(), 10);
        });
    }

    /** A customer's list row: the given fields, and the face index in integration (as list screens read it). */
    static Row faceRow(Row c, String... keys) {
        return c.pick(keys).set("integration", Routes.face(c));
    }

    /** The number, or dflt when the text is not one. */
    private static double number(String s, double dflt) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** Visible, located customers other than the user. */
    private static boolean visibleOther(Req r, Row c) {
        return "1".equals(c.get("search")) && Routes.located(c) && !c.get("id").equals(r.uid());
    }

    private static Reply customers(Req r, List<Row> found) {
        List<Row> rows = new ArrayList<>();
        for (Row c : found) rows.add(faceRow(c, "id", "nickname", "latitude", "longitude"));
        return Reply.page("Customer", rows, r.pageId(), 10);
    }

    /** Stores or replaces the user's one row (content) of the table. */
    private static Reply replace(Req r, String table, String content) {
        if (content.isEmpty()) return Reply.fail("14002", "empty");
        r.db.remove(table, x -> x.get("customerid").equals(r.uid()));
        r.db.insert(table, new Row("customerid", r.uid(), "content", content));
        return Reply.ok();
    }

    private static Reply view(Req r, String table, String model) {
        Row x = r.db.first(table, y -> y.get("customerid").equals(r.p("customerId")));
        return Reply.object(model, x == null ? null : x.pick("content"));
    }

    /** True when the user already gave customerId a row (fromid, toid) of the table. */
    private static boolean given(Req r, String table) {
        return r.db.first(table, x -> x.get("fromid").equals(r.uid()) && x.get("toid").equals(r.p("customerId"))) != null;
    }

    private static int received(Req r, String table, String id) {
        return r.db.where(table, x -> x.get("toid").equals(id)).size();
    }

    /** Rows of the table that customerId received, counted in integration. */
    private static Reply count(Req r, String table) {
        if (r.customer(r.p("customerId")) == null) return Reply.fail(Reply.NONE, "no such customer");
        return Reply.object("Customer", new Row().set("integration", received(r, table, r.p("customerId"))));
    }

    /** Newest version with a package qianliyan_<version>.apk in the FTP folder qianliyan/apk; null when there is none. */
    private static String newestVersion() {
        String newest = null;
        File[] files = new File(StubServer.ftpRoot, "qianliyan/apk").listFiles();
        for (File f : files == null ? new File[0] : files) {
            String n = f.getName();
            if (!n.startsWith("qianliyan_") || !n.endsWith(".apk")) continue;
            String v = n.substring("qianliyan_".length(), n.length() - ".apk".length());
            if (newest == null || compareVersions(v, newest) > 0) newest = v;
        }
        return newest;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (int) number(i < x.length ? x[i] : "0", 0) - (int) number(i < y.length ? y[i] : "0", 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
