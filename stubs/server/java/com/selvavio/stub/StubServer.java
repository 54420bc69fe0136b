/*
 * Stand-in for the app's backend and its FTP server (not part of the app). The real backend
 * cannot be had: this small HTTP server does the work of every path the app calls, keeping its
 * data in memory, and embeds Apache FtpServer for the video files. The addresses are read from
 * the app's own settings (com/selvavio/base/settings.properties), which point at this machine.
 * Start by hand: see README.md; tests call StubServer.start().
 */
package com.selvavio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /** A path's work. */
    public interface Handler {
        Reply handle(Req r);
    }

    public static final Db DB = new Db();
    /** sid -> customer id of the logged-in sessions. */
    public static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final java.util.Set<String> USER_ROUTES = new java.util.HashSet<>();
    public static final Properties SETTINGS = new Properties();
    /** The FTP server's folder: /qianliyan/<customerId>/<file> lives below it. */
    public static File ftpRoot;

    private static HttpServer http;
    private static FtpServer ftp;

    /** Registers a path that needs no logged-in user. */
    public static void route(String path, Handler h) {
        ROUTES.put(path, h);
    }

    /** Registers a path that answers only for a logged-in user. */
    public static void userRoute(String path, Handler h) {
        ROUTES.put(path, h);
        USER_ROUTES.add(path);
    }

    /** Opens a session for the customer and returns its sid. */
    public static String openSession(Row customer) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(sid, customer.get("id"));
        return sid;
    }

    public static synchronized void start() throws Exception {
        if (http != null) return;
        try (InputStream in = StubServer.class.getResourceAsStream("/com/selvavio/base/settings.properties")) {
            SETTINGS.load(in);
        }
        Routes.registerAll();
        URI url = URI.create(SETTINGS.getProperty("server.url"));
        http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 50);
        http.createContext("/", StubServer::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();

        ftpRoot = new File(System.getProperty("stub.ftp.dir", "target/stub-ftp")).getAbsoluteFile();
        new File(ftpRoot, "qianliyan").mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(SETTINGS.getProperty("ftp.host"));
        listener.setPort(Integer.parseInt(SETTINGS.getProperty("ftp.port")));
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(SETTINGS.getProperty("ftp.user"));
        user.setPassword(SETTINGS.getProperty("ftp.password"));
        user.setHomeDirectory(ftpRoot.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (ftp != null) ftp.stop();
        http = null;
        ftp = null;
    }

    /** Forgets every stored record and session (between tests). */
    public static void reset() {
        DB.clear();
        SESSIONS.clear();
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            params.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            String path = ex.getRequestURI().getPath();
            String uid = SESSIONS.get(params.getOrDefault("sid", ""));
            Row user = uid == null ? null : DB.find("customer", uid);
            Handler h = ROUTES.get(path);
            if (h == null) {
                reply = Reply.fail("14004", "no such path");
            } else if (user == null && USER_ROUTES.contains(path)) {
                reply = Reply.fail("14009", "not logged in");
            } else {
                synchronized (DB) {
                    reply = h.handle(new Req(params, user, DB));
                }
            }
        } catch (RuntimeException e) {
            reply = Reply.fail("15000", String.valueOf(e));
        }
        byte[] body = reply.toJson().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on " + SETTINGS.getProperty("server.url") + ", FTP on port "
                + SETTINGS.getProperty("ftp.port") + " at " + ftpRoot + " (Ctrl-C stops)");
        Thread.currentThread().join();
    }
}
