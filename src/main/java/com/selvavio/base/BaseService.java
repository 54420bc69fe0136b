package com.selvavio.base;

import android.content.Context;
import android.content.Intent;

/**
 * 启动和停止后台服务。
 */
public class BaseService {

    /** start(context, service, oldVersion, newVersion) 放入 Intent 的当前版本号 */
    public static final String EXTRA_OLD = "oldVersion";
    /** start(context, service, oldVersion, newVersion) 放入 Intent 的服务器最新版本号 */
    public static final String EXTRA_NEW = "newVersion";

    /**
     * 启动服务
     */
    public static void start(Context context, Class<?> service) {
        context.startService(new Intent(context, service));
    }

    /**
     * 启动服务并传入版本号（更新服务用），服务从 EXTRA_OLD / EXTRA_NEW 读取
     */
    public static void start(Context context, Class<?> service, String oldVersion, String newVersion) {
        Intent intent = new Intent(context, service);
        intent.putExtra(EXTRA_OLD, oldVersion);
        intent.putExtra(EXTRA_NEW, newVersion);
        context.startService(intent);
    }

    /**
     * 停止服务
     */
    public static void stop(Context context, Class<?> service) {
        context.stopService(new Intent(context, service));
    }
}
