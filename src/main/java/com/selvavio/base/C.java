/*
 * Holds the avatar drawable table and server settings read once, at class initialization, from
 * settings.properties in this class's package. A missing or unreadable file throws from the static
 * block, so the first use of C fails with ExceptionInInitializerError and the class stays unusable
 * after that.
 */
package com.selvavio.base;

import com.selvavio.qianliyan.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 全局常量：头像资源与服务器设置。
 * Server and FTP addresses come from settings.properties beside this class, never from code.
 */
public final class C {

    /**
     * 头像资源，下标即服务器返回的头像编号（0 为默认头像）。
     */
    public static final int[] resourceNames = {
            R.drawable.m0, R.drawable.m1, R.drawable.m2, R.drawable.m3,
            R.drawable.m4, R.drawable.m5, R.drawable.m6, R.drawable.m7,
            R.drawable.m8, R.drawable.m9, R.drawable.m10, R.drawable.m11
    };

    /** 接口地址，请求路径接在其后，例如 SERVER_URL + "/index/login" */
    public static final String SERVER_URL;
    /** FTP 服务器 */
    public static final String FTP_HOST;
    public static final int FTP_PORT;
    public static final String FTP_USER;
    public static final String FTP_PASSWORD;

    static {
        Properties p = new Properties();
        // A relative name, looked up in the com/selvavio/base resource folder.
        InputStream in = C.class.getResourceAsStream("settings.properties");
        if (in == null) {
            throw new IllegalStateException("settings.properties not found beside " + C.class.getName());
        }
        try {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read settings.properties", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        // Missing keys leave these fields null.
        SERVER_URL = p.getProperty("server.url");
        FTP_HOST = p.getProperty("ftp.host");
        // ftp.port is required; surrounding spaces are trimmed, so " 21 " gives 21, and a missing
        // key throws NullPointerException.
        FTP_PORT = Integer.parseInt(p.getProperty("ftp.port").trim());
        FTP_USER = p.getProperty("ftp.user");
        FTP_PASSWORD = p.getProperty("ftp.password");
    }

    private C() {
    }
}
