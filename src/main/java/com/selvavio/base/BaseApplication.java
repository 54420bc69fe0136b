/*
 * Initialises the Baidu map SDK with the application context when the app process starts.
 */
package com.selvavio.base;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class BaseApplication extends Application {

	@Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(getApplicationContext());
    }
	
}
