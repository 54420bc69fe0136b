/*
 * Stand-in for the app's backend (not part of the app): the four kinds of notes pinned on the
 * map (request / know / ask / place), all registered by one loop.
 */
package com.selvavio.stub;

import static com.selvavio.stub.StubServer.route;
import static com.selvavio.stub.StubServer.userRoute;

import java.util.Comparator;
import java.util.List;

public class NoteRoutes {

    /** Radius of the "around" lists in metres (the app's own "nearby" limit). */
    static final double NEAR = 10000;

    static void register() {
        for (String k : new String[] {"request", "know", "ask", "place"}) {
            String model = Character.toUpperCase(k.charAt(0)) + k.substring(1), plural = model + "s";
            String[] fields = k.equals("request")
                    ? new String[] {"id", "customerid", "latitude", "longitude", "content", "status", "uptime"}
                    : new String[] {"id", "customerid", "latitude", "longitude", "content", "uptime"};

            userRoute("/" + k + "/" + k + "Create", r -> {
                String text = r.p("content");
                if (text.isEmpty() || text.length() > 140) return Reply.fail("14002", "content 1-140");
                if (r.user.num("integration") <= 0) return Reply.fail("14003", "no coins");
                r.user.set("integration", r.user.num("integration") - 1);
                Row note = new Row("customerid", r.uid(), "latitude", r.p("latitude"), "longitude",
                        r.p("longitude"), "content", text, "touserid", r.p("userId"));
                if (k.equals("request")) note.set("status", "0").set("videoid", "");
                r.db.insert(k, note);
                return Reply.ok();
            });

            route("/" + k + "/" + k + "View", r -> {
                Row n = r.db.find(k, r.p(k + "Id"));
                return n == null ? Reply.fail(Reply.NONE, "not found") : Reply.object(model, n.pick(fields));
            });

            // Near the user's stored position, nearest first; notes that remind the user come first.
            userRoute("/" + k + "/around" + plural, r -> {
                List<Row> rows = r.db.where(k, n -> n.get("touserid").equals(r.uid()) || far(r.user, n) <= NEAR);
                rows.sort(Comparator.comparingDouble(n -> n.get("touserid").equals(r.uid()) ? -1 : far(r.user, n)));
                return Reply.page(model, picked(rows, fields), r.pageId(), 10);
            });

            userRoute("/" + k + "/mines" + plural, r -> Reply.page(model,
                    picked(r.db.newest(k, n -> n.get("customerid").equals(r.uid())), fields), r.pageId(), 10));

            if (!k.equals("know")) // the app lists no other customer's know rows
                route("/" + k + "/others" + plural, r -> Reply.page(model,
                        picked(r.db.newest(k, n -> n.get("customerid").equals(r.p("customerId"))), fields),
                        r.pageId(), 10));
        }
    }

    /** Metres between the customer's stored position and the note. */
    static double far(Row c, Row n) {
        return Routes.distance(c.dbl("latitude"), c.dbl("longitude"), n.dbl("latitude"), n.dbl("longitude"));
    }

    static List<Row> picked(List<Row> rows, String... fields) {
        rows.replaceAll(n -> n.pick(fields));
        return rows;
    }
}
