// Stand-in for the Baidu map SDK (com.baidu.mapapi): own code, written from the app's calls.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Records the application context. Nothing is fetched over the network.
 */
public class SDKInitializer {

    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }

    /** Context given to initialize, or null before that (used by the stand-in itself). */
    public static Context getContext() {
        return context;
    }
}
