/*
 * Stand-in for the app's backend (not part of the app): registers every area's paths, and the
 * account paths (/index/*, /customer/customerCreate, /customer/customerView, /face/faceView).
 */
package com.selvavio.stub;

import static com.selvavio.stub.StubServer.route;
import static com.selvavio.stub.StubServer.userRoute;

public class Routes {

    static void registerAll() {
        account();
        ProfileRoutes.register();
        VideoRoutes.register();
        NoteRoutes.register();
        ChatRoutes.register();
        ColumnRoutes.register();
        GameRoutes.register();
        BottleRoutes.register();
    }

    /** The face index shown for a customer: "0" (default face) until one is chosen. */
    public static String face(Row customer) {
        String f = customer == null ? null : customer.get("face");
        return f == null || f.isEmpty() ? "0" : f;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** True when the customer has a stored position. */
    public static boolean located(Row c) {
        return c.dbl("latitude") != 0 || c.dbl("longitude") != 0;
    }

    private static void account() {
        route("/index/numberExist", r -> r.db.first("customer", c -> c.get("phnumber").equals(r.p("phnumber"))) != null
                ? Reply.ok() : Reply.fail(Reply.NONE, "free"));

        route("/customer/customerCreate", r -> {
            if (r.p("phnumber").isEmpty() || r.p("password").isEmpty() || r.p("nickname").isEmpty())
                return Reply.fail("14002", "missing field");
            if (r.db.first("customer", c -> c.get("phnumber").equals(r.p("phnumber"))) != null)
                return Reply.fail("14003", "account exists");
            r.db.insert("customer", new Row("phnumber", r.p("phnumber"), "password", r.p("password"),
                    "nickname", r.p("nickname"), "integration", "0", "face", "0", "search", "1", "online", "0",
                    "frozen", "0", "latitude", "0.0", "longitude", "0.0", "times", "3", "frozenlevel", "3",
                    "quota", "3"));
            return Reply.ok();
        });

        route("/index/login", r -> {
            Row c = r.db.first("customer", x -> x.get("phnumber").equals(r.p("phnumber"))
                    && x.get("password").equals(r.p("password")));
            if (c == null) return Reply.fail("14002", "wrong account or password");
            c.set("online", "1").set("version", r.p("version")).set("model", r.p("model"));
            Row out = c.pick("id", "nickname", "latitude", "longitude", "integration", "online", "times",
                    "frozen", "frozenlevel");
            out.put("sid", StubServer.openSession(c));
            return Reply.object("Customer", out);
        });

        userRoute("/index/logout", r -> {
            r.user.set("online", "0");
            StubServer.SESSIONS.values().removeIf(id -> id.equals(r.uid()));
            return Reply.ok();
        });

        route("/customer/customerView", r -> {
            Row c = r.customer(r.p("customerId"));
            return c == null ? Reply.fail(Reply.NONE, "no such customer") : Reply.object("Customer",
                    c.pick("id", "nickname", "latitude", "longitude", "integration", "online", "times", "frozen",
                            "frozenlevel"));
        });

        route("/face/faceView", r -> {
            Row c = r.customer(r.p("customerId"));
            return c == null ? Reply.fail(Reply.NONE, "no face") : Reply.object("Face", new Row("faceid", face(c)));
        });
    }
}
