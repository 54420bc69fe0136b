/*
 * Tracks every activity registered with it and finishes them all in one call.
 */
package com.selvavio.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 退出管理：记下打开过的Activity，退出时逐一关闭
 */
public class AppExit {

	private static AppExit instance;
	/**
	 * Keeps the activities in insertion order and holds strong references to them until exit()
	 * runs.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private AppExit() {
	}

	/**
	 * 单例
	 */
	public static synchronized AppExit getInstance() {
		if (instance == null) {
			instance = new AppExit();
		}
		return instance;
	}

	/**
	 * 添加Activity
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有添加过的Activity并清空列表
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Emptied after finishing, so a second exit() finishes nothing.
		activityList.clear();
	}
}
