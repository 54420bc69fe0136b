/*
 * Stand-in for the app's backend (not part of the app): paths of one area:
 * videos (/video/*) and their play counts (/plays/*).
 */
package com.selvavio.stub;

import static com.selvavio.stub.StubServer.route;
import static com.selvavio.stub.StubServer.userRoute;

import java.util.ArrayList;
import java.util.List;

public class VideoRoutes {

    private static final String[] FIELDS = {"id", "customerid", "videoname", "latitude", "longitude", "uptime"};

    static void register() {
        // 10000 = 回答了一个未回答的请求；14001 = 已存，不属于任何请求
        userRoute("/video/videoCreate", r -> {
            if (r.p("name").isEmpty()) return Reply.fail("14002", "no file name");
            Row v = r.db.insert("video", new Row("customerid", r.uid(), "videoname", r.p("name"),
                    "latitude", coord(r.p("latitude")), "longitude", coord(r.p("longitude")), "requestid", "", "play", "0"));
            Row q = r.db.find("request", r.p("requestId")); // "", "null": no such id
            if (q == null || !"0".equals(q.get("status"))) return Reply.fail(Reply.NONE, "stored, no request");
            q.set("videoid", v.get("id")).set("status", "1");
            v.set("requestid", q.get("id"));
            return Reply.ok();
        });
        route("/video/videoGet", r -> {
            Row q = r.db.find("request", r.p("requestId"));
            return video(q == null ? null : r.db.find("video", q.get("videoid")));
        });
        route("/video/videoView", r -> video(r.db.find("video", r.p("videoId"))));
        route("/video/videoList", r -> videos(r, r.db.newest("video", v -> true)));
        userRoute("/video/minesVideos", r -> videos(r, r.db.newest("video", v -> v.get("customerid").equals(r.uid()))));
        route("/video/othersVideos", r -> videos(r, r.db.newest("video", v -> v.get("customerid").equals(r.p("customerId")))));

        route("/plays/playsView", r -> {
            Row v = r.db.find("video", r.p("videoId"));
            return Reply.object("Plays", v == null ? null : new Row().set("play", v.num("play")));
        });
        route("/plays/updatePlays", r -> {
            Row v = r.db.find("video", r.p("videoId"));
            if (v == null) return Reply.fail(Reply.NONE, "no such video");
            v.set("play", v.num("play") + 1);
            return Reply.ok();
        });
    }

    private static String coord(String s) {
        return s.isEmpty() ? "0.0" : s;
    }

    private static Reply video(Row v) {
        return Reply.object("Video", v == null ? null : v.pick(FIELDS));
    }

    private static Reply videos(Req r, List<Row> found) {
        List<Row> rows = new ArrayList<>();
        for (Row v : found) rows.add(v.pick(FIELDS));
        return Reply.page("Video", rows, r.pageId(), 10);
    }
}
