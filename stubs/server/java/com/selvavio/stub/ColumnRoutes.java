/*
 * Stand-in for the app's backend (not part of the app): paths of one area:
 * columns and their subscriptions, articles and barrages.
 */
package com.selvavio.stub;

import static com.selvavio.stub.StubServer.route;
import static com.selvavio.stub.StubServer.userRoute;

import java.util.ArrayList;
import java.util.List;

public class ColumnRoutes {

    static void register() {
        userRoute("/columns/columnsCreate", r -> {
            if (r.p("name").isEmpty() || r.p("content").isEmpty()) return Reply.fail("14002", "empty");
            if (column(r, r.uid()) != null) return Reply.fail("14003", "already a columnist");
            r.db.insert("columns", new Row("customerid", r.uid(), "columname", r.p("name"), "content", r.p("content")));
            return Reply.ok();
        });
        route("/columns/columnsList", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row c : r.db.where("columns", x -> true)) rows.add(listRow(r, c));
            return Reply.page("Columns", rows, r.pageId(), 10);
        });
        route("/columns/columnsView", r -> Reply.object("Columns", counts(r, r.db.find("columns", r.p("columnsId")))));
        route("/columns/isColumnist", r -> {
            Row c = column(r, r.p("customerId"));
            return Reply.object("Columns", c == null ? null : c.pick("id", "customerid", "columname"));
        });
        userRoute("/columns/myColumns", r -> Reply.object("Columns", counts(r, column(r, r.uid()))));

        userRoute("/subscribe/subscribeCreate", r -> {
            if (r.db.find("columns", r.p("columnsId")) == null || subscribed(r)) return Reply.fail("14002", "cannot subscribe");
            r.db.insert("subscribe", new Row("columnsid", r.p("columnsId"), "customerid", r.uid()));
            return Reply.ok();
        });
        userRoute("/subscribe/subscribeDelete", r -> r.db.remove("subscribe", x -> x.get("columnsid").equals(r.p("columnsId"))
                && x.get("customerid").equals(r.uid())) ? Reply.ok() : Reply.fail(Reply.NONE, "not subscribed"));
        userRoute("/subscribe/subscribeExist", r -> subscribed(r) ? Reply.ok() : Reply.fail(Reply.NONE, "no"));
        userRoute("/subscribe/subscribeColumns", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row s : r.db.newest("subscribe", x -> x.get("customerid").equals(r.uid())))
                rows.add(listRow(r, r.db.find("columns", s.get("columnsid"))));
            return Reply.page("Columns", rows, r.pageId(), 10);
        });
        userRoute("/subscribe/subscribeList", r -> {
            Row mine = column(r, r.uid());
            if (mine == null) return Reply.fail(Reply.NONE, "no column");
            List<Row> rows = new ArrayList<>();
            for (Row s : r.db.newest("subscribe", x -> x.get("columnsid").equals(mine.get("id"))))
                rows.add(ProfileRoutes.faceRow(r.customer(s.get("customerid")), "id", "nickname", "online"));
            return Reply.page("Customer", rows, r.pageId(), 10);
        });

        userRoute("/article/articleCreate", r -> {
            if (r.p("content").isEmpty() || r.p("content").length() > 140) return Reply.fail("14002", "empty or too long");
            return post(r, "article");
        });
        route("/article/articleList", r -> posts(r, "article", "Article", "id", "customerid", "customername", "content", "uptime"));
        userRoute("/barrage/barrageCreate", r -> r.p("content").isEmpty() ? Reply.fail("14002", "empty") : post(r, "barrage"));
        route("/barrage/barrageList", r -> posts(r, "barrage", "Barrage", "id", "customerid", "customername", "content"));
    }

    /** The column that customer owns, or null. */
    private static Row column(Req r, String owner) {
        return r.db.first("columns", c -> c.get("customerid").equals(owner));
    }

    /** List row: the owner's face index in fanscount (as ColumnList reads it). */
    private static Row listRow(Req r, Row c) {
        return c.pick("id", "customerid", "columname").set("fanscount", Routes.face(r.customer(c.get("customerid"))));
    }

    /** The column with its subscriber count in fanscount and the plays of the owner's videos in playcount. */
    private static Row counts(Req r, Row c) {
        if (c == null) return null;
        int plays = 0;
        for (Row v : r.db.where("video", x -> x.get("customerid").equals(c.get("customerid")))) plays += v.num("play");
        return c.pick("id", "customerid", "columname").set("playcount", plays)
                .set("fanscount", r.db.where("subscribe", x -> x.get("columnsid").equals(c.get("id"))).size());
    }

    private static boolean subscribed(Req r) {
        return r.db.first("subscribe", x -> x.get("columnsid").equals(r.p("columnsId")) && x.get("customerid").equals(r.uid())) != null;
    }

    /** Stores the user's text in the table (article, barrage). */
    private static Reply post(Req r, String table) {
        r.db.insert(table, new Row("customerid", r.uid(), "customername", r.user.get("nickname"), "content", r.p("content")));
        return Reply.ok();
    }

    /** All rows of the table, newest first, 10 a page. */
    private static Reply posts(Req r, String table, String model, String... fields) {
        List<Row> rows = new ArrayList<>();
        for (Row row : r.db.newest(table, x -> true)) rows.add(row.pick(fields));
        return Reply.page(model, rows, r.pageId(), 10);
    }
}
