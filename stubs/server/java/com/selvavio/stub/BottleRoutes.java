/*
 * Stand-in for the app's backend (not part of the app): video bottles (/floater/*), the intro
 * video (/pastes/*) and the points it is pasted at (/points/*).
 * Tables: floater (name, customerid, customername), pastes (customerid, pastename),
 * points (customerid, customername, pastename, latitude, longitude).
 */
package com.selvavio.stub;

import static com.selvavio.stub.StubServer.route;
import static com.selvavio.stub.StubServer.userRoute;

import java.util.Comparator;
import java.util.List;

public class BottleRoutes {

    static void register() {
        userRoute("/floater/floaterCreate", r -> {
            if (r.p("floaterName").isEmpty()) return Reply.fail("14002", "no file name");
            r.db.insert("floater", new Row("name", r.p("floaterName"), "customerid", r.uid(),
                    "customername", r.user.get("nickname")));
            return Reply.ok();
        });
        route("/floater/floaterList", r -> Reply.page("Floater", NoteRoutes.picked(r.db.newest("floater", f -> true),
                "id", "name", "customerid", "customername"), r.pageId(), 10));

        userRoute("/pastes/pasteCreate", r -> {
            if (r.p("pasteName").isEmpty()) return Reply.fail("14002", "no file name");
            r.db.remove("pastes", p -> p.get("customerid").equals(r.uid()));
            r.db.insert("pastes", new Row("customerid", r.uid(), "pastename", r.p("pasteName")));
            return Reply.ok();
        });

        userRoute("/points/pointsCreate", r -> {
            if (r.p("pasteName").isEmpty()) return Reply.fail("14002", "no file name");
            r.db.insert("points", new Row("customerid", r.uid(), "customername", r.user.get("nickname"),
                    "pastename", r.p("pasteName"), "latitude", r.p("latitude"), "longitude", r.p("longitude")));
            return Reply.ok();
        });
        userRoute("/points/minesPoints", r -> Reply.page("Points", NoteRoutes.picked(r.db.newest("points",
                p -> p.get("customerid").equals(r.uid())), "id", "latitude", "longitude", "uptime"), r.pageId(), 10));
        userRoute("/points/othersPoints", r -> {
            List<Row> rows = r.db.where("points", p -> !p.get("customerid").equals(r.uid()));
            rows.sort(Comparator.comparingDouble(p -> NoteRoutes.far(r.user, p)));
            return Reply.page("Points", NoteRoutes.picked(rows, "id", "latitude", "longitude", "customerid",
                    "customername", "pastename"), r.pageId(), 10);
        });
    }
}
