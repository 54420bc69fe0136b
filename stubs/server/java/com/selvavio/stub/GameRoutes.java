/*
 * Stand-in for the app's backend (not part of the app): coins (tips and thefts), freezes and the
 * hamster game. Tables: coins (fromid, toid, number, reward), frozen (fromid,
 * toid, thawed, paid, paidtime), hamster (customerid, pass).
 */
package com.selvavio.stub;

import static com.selvavio.stub.StubServer.route;
import static com.selvavio.stub.StubServer.userRoute;

import java.util.ArrayList;
import java.util.List;

public class GameRoutes {

    /** Coins one theft takes; a target with fewer is frozen instead. */
    static final int STEAL = 1;
    /** Coins a frozen customer pays the freezer to thaw. */
    static final int THAW = 5;

    static void register() {
        userRoute("/coins/rewardCoins", r -> {
            Row to = r.customer(r.p("toId"));
            int n = (int) ChatRoutes.num(r.p("number"));
            if (to == null || to.get("id").equals(r.uid()) || !(n == 1 || n == 2 || n == 5)
                    || r.user.num("integration") < n)
                return Reply.fail("14002", "cannot tip");
            move(r.user, to, n);
            r.db.insert("coins", new Row("fromid", r.uid(), "toid", to.get("id"), "number", "" + n, "reward", "1"));
            return Reply.ok();
        });
        userRoute("/coins/shangList", r -> coinList(r, true));
        userRoute("/coins/touList", r -> coinList(r, false));
        userRoute("/coins/touBi", r -> {
            Row t = r.customer(r.p("customerId"));
            if (r.user.num("times") <= 0) return Reply.fail(Reply.NONE, "no steal chances left");
            if (t == null || t.get("id").equals(r.uid()) || ChatRoutes.friends(r.db, r.uid(), t.get("id"))
                    || freeze(r, t.get("id")) != null)
                return Reply.fail("14003", "cannot steal");
            if (t.num("integration") < STEAL) {
                r.db.insert("frozen", new Row("fromid", r.uid(), "toid", t.get("id"), "thawed", "0", "paid", "0"));
                t.set("frozen", t.num("frozen") + 1);
                return Reply.fail("14002", "too poor: frozen instead");
            }
            move(t, r.user, STEAL);
            r.user.set("times", r.user.num("times") - 1);
            r.db.insert("coins", new Row("fromid", r.uid(), "toid", t.get("id"), "number", "" + STEAL, "reward", "0"));
            return Reply.ok();
        });

        userRoute("/frozen/bingDong", r -> {
            Row t = r.customer(r.p("customerId"));
            if (r.user.num("frozen") > 0) return Reply.fail("14002", "you are frozen");
            if (t == null || t.get("id").equals(r.uid()) || r.user.num("frozenlevel") <= 0
                    || ChatRoutes.friends(r.db, r.uid(), t.get("id")) || freeze(r, t.get("id")) != null)
                return Reply.fail("14003", "cannot freeze");
            r.db.insert("frozen", new Row("fromid", r.uid(), "toid", t.get("id"), "thawed", "0", "paid", "0"));
            r.user.set("frozenlevel", r.user.num("frozenlevel") - 1);
            t.set("frozen", t.num("frozen") + 1);
            return Reply.ok();
        });
        userRoute("/frozen/frozenExist", r -> freeze(r, r.p("customerId")) != null ? Reply.ok()
                : Reply.fail(Reply.NONE, "not frozen by you"));
        userRoute("/frozen/bingList", r -> frozenList(r, "fromid", "uptime",
                f -> f.get("toid").equals(r.uid()) && f.get("thawed").equals("0")));
        userRoute("/frozen/jieList", r -> frozenList(r, "toid", "paidtime",
                f -> f.get("fromid").equals(r.uid()) && f.get("paid").equals("1")));
        userRoute("/frozen/jieDong", r -> {
            Row f = r.db.first("frozen", x -> x.get("id").equals(r.p("thawId")) && x.get("toid").equals(r.uid())
                    && x.get("thawed").equals("0"));
            if (f == null) return Reply.fail("14003", "no such freeze");
            if (r.user.num("integration") < THAW) return Reply.fail("14002", "too few coins");
            move(r.user, r.customer(f.get("fromid")), THAW);
            f.set("thawed", "1").set("paid", "1").set("paidtime", Db.now());
            r.user.set("frozen", Math.max(0, r.user.num("frozen") - 1));
            return Reply.ok();
        });

        route("/hamster/hamsterView", r -> {
            Row h = r.db.first("hamster", x -> x.get("customerid").equals(r.p("customerId")));
            return h == null ? Reply.fail(Reply.NONE, "no progress") : Reply.object("Hamster", h.pick("pass"));
        });
        userRoute("/hamster/hamsterCreate", r -> {
            int pass = (int) ChatRoutes.num(r.p("pass"));
            if (pass < 1 || pass > 9) return Reply.fail("14002", "bad level");
            Row h = r.db.first("hamster", x -> x.get("customerid").equals(r.uid()));
            if (h == null) h = r.db.insert("hamster", new Row("customerid", r.uid()));
            h.set("pass", pass);
            r.user.set("integration", r.user.num("integration") + pass * 5);
            return Reply.ok();
        });
        // One hamster per row at a located customer's position; each level starts further along the list.
        route("/customer/customerList", r -> {
            int level = (int) ChatRoutes.num(r.pageId());
            List<Row> located = r.db.where("customer", Routes::located), rows = new ArrayList<>();
            for (int i = 0; level >= 1 && level <= 10 && i < Math.min(10, located.size()); i++)
                rows.add(located.get(((level - 1) * 10 + i) % located.size()).pick("id", "latitude", "longitude"));
            return rows.isEmpty() ? Reply.fail(Reply.NONE, "no hamsters") : Reply.list("Customer", rows);
        });
    }

    static void move(Row from, Row to, int n) {
        from.set("integration", from.num("integration") - n);
        to.set("integration", to.num("integration") + n);
    }

    /** The user's active freeze on the customer, or null. */
    static Row freeze(Req r, String id) {
        return r.db.first("frozen", f -> f.get("fromid").equals(r.uid()) && f.get("toid").equals(id)
                && f.get("thawed").equals("0"));
    }

    /** Tips (reward "1") or thefts received by the user, newest first, seen from the other party. */
    static Reply coinList(Req r, boolean tips) {
        List<Row> rows = new ArrayList<>();
        for (Row c : r.db.newest("coins", x -> x.get("toid").equals(r.uid()) && x.get("reward").equals("1") == tips)) {
            Row o = r.customer(c.get("fromid"));
            rows.add(new Row("id", c.get("id"), "customerid", o.get("id"), "nickname", o.get("nickname"),
                    "number", c.get("number"), "reward", c.get("reward"), "uptime", Routes.face(o)));
        }
        return Reply.page("Coins", rows, r.pageId(), 10);
    }

    /** Freeze rows matching which, newest first, seen from the other party (column other), dated by time. */
    static Reply frozenList(Req r, String other, String time, java.util.function.Predicate<Row> which) {
        List<Row> rows = new ArrayList<>();
        for (Row f : r.db.newest("frozen", which)) {
            Row o = r.customer(f.get(other));
            rows.add(new Row("id", f.get("id"), "tofrozen", o.get("id"), "nickname", o.get("nickname"),
                    "befrozen", Routes.face(o), "uptime", f.get(time)));
        }
        return Reply.page("Frozen", rows, r.pageId(), 10);
    }
}
