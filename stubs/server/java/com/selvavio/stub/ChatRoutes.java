/*
 * Stand-in for the app's backend (not part of the app): messages (/talk/*), conversation records
 * and friendships (/chat/*) and friend requests (/apply/*).
 * Tables: talk (fromid, toid, mold, message), chat (a, b, mold, topic, topicid), friend (a, b),
 * apply (fromeid, toid, content, status).
 */
package com.selvavio.stub;

import static com.selvavio.stub.StubServer.route;
import static com.selvavio.stub.StubServer.userRoute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatRoutes {

    /** Topic names in the order of the codes "1".."6" sent by /chat/chatCreate. */
    static final List<String> TOPICS = Arrays.asList("user", "video", "request", "know", "ask", "place");

    static void register() {
        userRoute("/talk/talkCreate", r -> {
            String text = r.p("message");
            if (!inKey(r.p("mold"), r.uid()) || r.customer(r.p("toId")) == null || text.isEmpty()
                    || text.length() > 300)
                return Reply.fail("14002", "cannot send");
            r.db.insert("talk", new Row("fromid", r.uid(), "toid", r.p("toId"), "mold", r.p("mold"), "message", text));
            return Reply.ok();
        });
        userRoute("/talk/talkInit", r -> {
            List<Row> all = talks(r, 0);
            return all.isEmpty() ? Reply.fail(Reply.NONE, "no message")
                    : Reply.list("Talk", all.subList(Math.max(0, all.size() - 10), all.size()));
        });
        userRoute("/talk/talkList", r -> Reply.page("Talk", talks(r, 0), r.pageId(), 10));
        userRoute("/talk/talkUpdate", r -> {
            List<Row> news = talks(r, num(r.p("lastId")));
            return news.isEmpty() ? Reply.fail(Reply.NONE, "nothing new") : Reply.list("Talk", news);
        });

        userRoute("/chat/chatCreate", r -> {
            String topic = topicName(r.p("topic"));
            if (topic == null || r.customer(r.p("targetId")) == null
                    || !r.p("chatMold").equals(key(r.uid(), r.p("targetId"))))
                return Reply.fail("14002", "bad conversation");
            record(r, topic);
            return Reply.ok();
        });
        userRoute("/chat/chatList", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row c : r.db.newest("chat", c -> c.get("a").equals(r.uid()) || c.get("b").equals(r.uid()))) {
                Row o = r.customer(c.get("a").equals(r.uid()) ? c.get("b") : c.get("a"));
                rows.add(new Row("id", c.get("id"), "targetid", o.get("id"), "mold", o.get("nickname"),
                        "friend", o.get("online"), "uptime", Routes.face(o), "topic", c.get("topic"),
                        "topicid", c.get("topicid")));
            }
            return Reply.page("Chat", rows, r.pageId(), 10);
        });
        route("/chat/chatView", r -> {
            Row c = r.db.first("chat", x -> x.get("mold").equals(r.p("model")));
            return c == null ? Reply.fail(Reply.NONE, "no conversation")
                    : Reply.object("Chat", c.pick("id", "topic", "topicid"));
        });
        userRoute("/chat/chatFriend", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row f : r.db.newest("friend", f -> f.get("a").equals(r.uid()) || f.get("b").equals(r.uid()))) {
                Row o = r.customer(f.get("a").equals(r.uid()) ? f.get("b") : f.get("a"));
                rows.add(new Row("id", o.get("id"), "nickname", o.get("nickname"), "integration", Routes.face(o),
                        "online", o.get("online")));
            }
            return Reply.page("Customer", rows, r.pageId(), 10);
        });
        userRoute("/chat/isFriend", r -> friends(r.db, r.uid(), r.p("customerId")) ? Reply.ok()
                : Reply.fail(Reply.NONE, "not friends"));
        userRoute("/chat/deleteFriend", r -> {
            String[] ids = r.p("mold").split("\\.");
            return ids.length == 2 && inKey(r.p("mold"), r.uid()) && r.db.remove("friend", f -> pair(f, ids[0], ids[1]))
                    ? Reply.ok() : Reply.fail("14002", "not friends");
        });
        userRoute("/chat/makeFriend", r -> {
            Row t = r.customer(r.p("targetId"));
            String topic = topicName(r.p("topic"));
            if (t == null || topic == null || t.get("id").equals(r.uid()) || friends(r.db, r.uid(), t.get("id"))
                    || !r.p("chatMold").equals(key(r.uid(), t.get("id"))))
                return Reply.fail("14002", "cannot make friends");
            befriend(r.db, r.uid(), t.get("id"));
            record(r, topic);
            if (t.num("integration") > 2) { // the app promises 3 coins from a target that has them
                t.set("integration", t.num("integration") - 3);
                r.user.set("integration", r.user.num("integration") + 3);
            }
            return Reply.ok();
        });
        userRoute("/chat/chatApply", r -> {
            Row a = r.db.first("apply", x -> x.get("id").equals(r.p("applyId")) && x.get("toid").equals(r.uid())
                    && x.get("status").equals("0"));
            if (a == null) return Reply.fail("14002", "no such request");
            if (!friends(r.db, r.uid(), a.get("fromeid"))) befriend(r.db, r.uid(), a.get("fromeid"));
            a.set("status", "1");
            return Reply.ok();
        });

        userRoute("/apply/applyCreate", r -> {
            String to = r.p("toId");
            if (r.customer(to) == null || to.equals(r.uid()) || friends(r.db, r.uid(), to)
                    || r.db.first("apply", a -> a.get("fromeid").equals(r.uid()) && a.get("toid").equals(to)
                            && a.get("status").equals("0")) != null)
                return Reply.fail("14002", "cannot ask");
            r.db.insert("apply", new Row("fromeid", r.uid(), "toid", to, "content", r.p("content"), "status", "0"));
            return Reply.ok();
        });
        userRoute("/apply/applyGet", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row a : r.db.newest("apply", a -> a.get("toid").equals(r.uid()) && a.get("status").equals("0"))) {
                Row o = r.customer(a.get("fromeid"));
                rows.add(new Row("id", a.get("id"), "fromeid", o.get("id"), "nickname", o.get("nickname"),
                        "content", a.get("content"), "status", Routes.face(o), "uptime", a.get("uptime")));
            }
            return Reply.page("Apply", rows, r.pageId(), 10);
        });
    }

    /** The room key "<smaller>.<larger>" of two customer ids. */
    static String key(String x, String y) {
        long a = num(x), b = num(y);
        return Math.min(a, b) + "." + Math.max(a, b);
    }

    static boolean inKey(String mold, String id) {
        return Arrays.asList(mold.split("\\.")).contains(id);
    }

    static boolean pair(Row f, String x, String y) {
        return f.get("a").equals(x) && f.get("b").equals(y) || f.get("a").equals(y) && f.get("b").equals(x);
    }

    /** Whether the two customers are friends (table "friend": one row a, b per friendship). */
    static boolean friends(Db db, String x, String y) {
        return db.first("friend", f -> pair(f, x, y)) != null;
    }

    static void befriend(Db db, String x, String y) {
        db.insert("friend", new Row("a", x, "b", y));
    }

    /** "1".."6" or a name -> the topic name; null when neither. */
    static String topicName(String t) {
        long code = num(t);
        return code >= 1 && code <= TOPICS.size() ? TOPICS.get((int) code - 1) : TOPICS.contains(t) ? t : null;
    }

    /** Creates the conversation record of the user and targetId under chatMold unless it exists. */
    static void record(Req r, String topic) {
        if (r.db.first("chat", c -> c.get("mold").equals(r.p("chatMold"))) == null)
            r.db.insert("chat", new Row("a", r.uid(), "b", r.p("targetId"), "mold", r.p("chatMold"), "topic", topic,
                    "topicid", r.p("topicId")));
    }

    /** The room's messages with ids above after, oldest first; mold = "<sender's face>x<receiver's face>". */
    static List<Row> talks(Req r, long after) {
        List<Row> rows = new ArrayList<>();
        for (Row t : r.db.where("talk", t -> t.get("mold").equals(r.p("mold")) && num(t.get("id")) > after))
            rows.add(new Row("id", t.get("id"), "fromid", t.get("fromid"), "message", t.get("message"), "mold",
                    Routes.face(r.customer(t.get("fromid"))) + "x" + Routes.face(r.customer(t.get("toid")))));
        return rows;
    }

    static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
