/*
 * Base Activity offering navigation, toasts, input checks, a lazily added progress spinner and a
 * form-POST client whose replies are parsed into BaseMessage. doTaskAsync copies the parameters
 * and queues the call on one shared daemon thread. There, request adds the session sid from
 * Customer, and post sends the form to C.SERVER_URL plus the path. The parsed message or the
 * failure goes back to the main thread through uiHandler, to onTaskComplete or onNetworkError.
 * Because TASKS is static, requests from every screen share that thread and run one at a time in
 * submission order. onCreate must run before settings is used.
 */
package com.selvavio.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selvavio.model.Customer;
import com.selvavio.util.AppExit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

/**
 * 所有页面的基类：页面跳转、提示、异步请求服务器（doTaskAsync -> onTaskComplete / onNetworkError）。
 * onCreate 不设置布局，由子类 setContentView。
 */
public class BaseUi extends Activity {

    /** 本地设置文件名（记住账号、密码等） */
    public static final String SETTINGS_NAME = "qianliyan";

    /**
     * Milliseconds, used for both connect and read; the read limit applies to each read, so a slow
     * reply can run past 15 s in total.
     */
    private static final int TIMEOUT = 15000;
    /**
     * The domain needs at least one dot after its first label, so a bare host after the @ fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Exactly 11 digits starting with 1; spaces, a + prefix or any other length fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /** 请求在一个后台线程上依次执行，回复按发出的顺序到达 */
    private static final ExecutorService TASKS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BaseUi-task");
            // Daemon, so the worker does not hold the process open.
            t.setDaemon(true);
            return t;
        }
    });
    /** 结果交回主线程 */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** 本地设置 */
    protected SharedPreferences settings;

    /**
     * Created by the first showLoadBar and reused; read and written only on the main thread.
     */
    private ProgressBar loadBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One private preferences file shared by every screen.
        settings = getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        // 添加到退出管理器
        AppExit.getInstance().addActivity(this);
    }

    /**
     * 跳转页面
     */
    public void forward(Class<?> classObj) {
        Intent intent = new Intent();
        intent.setClass(this, classObj);
        startActivity(intent);
    }

    /**
     * 跳转页面并传递参数
     */
    public void forward(Class<?> classObj, Bundle params) {
        Intent intent = new Intent();
        intent.setClass(this, classObj);
        if (params != null) {
            intent.putExtras(params);
        }
        startActivity(intent);
    }

    /**
     * 关闭当前页面
     */
    public void doFinish() {
        finish();
    }

    /**
     * 本地注销：清除登录状态和会话
     */
    public void doLogout() {
        BaseAuth.setLogin(false);
        // request adds sid only when getSid() is non-null.
        Customer.getInstance().setSid(null);
    }

    public Context getContext() {
        return this;
    }

    /**
     * 屏幕提示，可在任意线程调用
     */
    public void toast(final String msg) {
        // A Toast needs a thread with a Looper, so other threads post to the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseUi.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 字符长度（不去空格）
     */
    public int getLength(String text) {
        // Null counts as 0 and spaces count, so "  a " gives 4.
        return text == null ? 0 : text.length();
    }

    public boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * 11 位手机号，以 1 开头
     */
    public boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /**
     * 显示加载进度条，可在任意线程调用
     */
    public void showLoadBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadBar == null) {
                    loadBar = new ProgressBar(BaseUi.this);
                    // Added once over the subclass layout, centred; bringToFront keeps it above
                    // views added later.
                    addContentView(loadBar, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER));
                }
                loadBar.setVisibility(View.VISIBLE);
                loadBar.bringToFront();
            }
        });
    }

    /**
     * 隐藏加载进度条，可在任意线程调用
     */
    public void hideLoadBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding before any show does nothing.
                if (loadBar != null) {
                    loadBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 异步请求，无参数
     */
    public void doTaskAsync(int taskId, String path) {
        doTaskAsync(taskId, path, new HashMap<String, String>());
    }

    /**
     * 异步请求：后台线程 POST 到 C.SERVER_URL + path，结果在主线程交给
     * onTaskComplete(taskId, message)，网络或解析失败交给 onNetworkError(taskId)。
     */
    public void doTaskAsync(final int taskId, final String path, HashMap<String, String> params) {
        // Copied on the calling thread, so later changes to the caller's map do not reach the
        // queued request; null becomes an empty map.
        final HashMap<String, String> body = params == null
                ? new HashMap<String, String>() : new HashMap<String, String>(params);
        TASKS.execute(new Runnable() {
            @Override
            public void run() {
                BaseMessage message;
                try {
                    // Any failure lands in the catch, whether a connection error, a non-200 status
                    // or a reply BaseMessage cannot parse, so a malformed reply is reported as a
                    // network error.
                    message = request(path, body);
                } catch (Exception e) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onNetworkError(taskId);
                        }
                    });
                    // Returning keeps onTaskComplete from also running for this task.
                    return;
                }
                final BaseMessage reply = message;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The message arrives whatever its code, so handlers check getCode(),
                        // where "10000" means success.
                        onTaskComplete(taskId, reply);
                    }
                });
            }
        });
    }

    /**
     * 请求完成（主线程），子类按 taskId 处理
     */
    public void onTaskComplete(int taskId, BaseMessage message) {
    }

    /**
     * 网络错误（主线程）
     */
    public void onNetworkError(int taskId) {
        // Subclasses that override this take over hiding the spinner.
        hideLoadBar();
        toast("网络错误，请稍后再试");
    }

    /**
     * 同步请求（只在后台线程调用，后台服务也用它）：附带 sid，以表单方式 POST 到 C.SERVER_URL + path，
     * 返回解析后的消息；网络错误、非 200 或无法解析时抛出异常。
     */
    public static BaseMessage request(String path, Map<String, String> params) throws Exception {
        // Copied so the sid is not added to the caller's map; null params throw
        // NullPointerException here.
        HashMap<String, String> body = new HashMap<String, String>(params);
        String sid = Customer.getInstance().getSid();
        if (sid != null) {
            // Overwrites any sid the caller put in params.
            body.put("sid", sid);
        }
        return new BaseMessage(post(C.SERVER_URL + path, body));
    }

    /**
     * 表单方式 POST，返回响应文本；非 200 视为失败
     */
    private static String post(String url, Map<String, String> params) throws IOException {
        // The form body is built from UTF-8 URL-encoded pairs in HashMap order, not insertion
        // order; a null value is sent empty, and {"q":"a b"} becomes q=a+b.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        byte[] data = form.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sets Content-Length to the byte count written below, so the body is sent without
            // buffering; the two must match.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any other status, even 204, is a failure.
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                // Decoded as UTF-8 whatever charset the server declares.
                return buf.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs even when writing, the status check or reading throws.
            conn.disconnect();
        }
    }
}
