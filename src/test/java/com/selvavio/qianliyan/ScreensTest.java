/*
 * Opens every activity the manifest declares, logged in, with one intent carrying every extra any
 * screen reads. The test fails if a screen throws during setup or while running its first queued
 * work. Failures are collected rather than thrown, so one run reports every broken screen.
 * Permissions are granted up front so the permission screens pass straight on instead of stopping
 * at a dialog.
 */
package com.selvavio.qianliyan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every screen of the manifest opens, logged in, without a missing resource. */
public class ScreensTest extends AppTestBase {

    @Test
    public void everyScreenOpens() throws Exception {
        // Two users: the second is the profile, chat partner and video owner the extras point at.
        String me = register("13800000001", "secret1", "小明");
        String other = register("13800000002", "secret2", "小红");
        loginAs("13800000001", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS);
        // GET_ACTIVITIES fills activities with every activity in the app's manifest.
        ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : screens) {
            // UiShare reads the device's contacts: ChatFriendsTest opens it with a contacts provider.
            if (info.name.equals(UiShare.class.getName())) continue;
            // One intent serves all screens, since each reads only the extras it needs; the video
            // names follow the owner-id_number.mp4 form used elsewhere in the tests.
            Intent intent = new Intent().setClassName(info.packageName, info.name)
                    .putExtra("fromUi", "2").putExtra("userId", other).putExtra("userName", "小红")
                    .putExtra("customerId", other).putExtra("inModel", "1").putExtra("id", "1")
                    .putExtra("latitude", "39.9").putExtra("longitude", "116.4").putExtra("uptime", "2024-05-01 12:30")
                    .putExtra("content", "x").putExtra("videoName", other + "_1.mp4").putExtra("videoId", "1")
                    .putExtra("columnsId", "1").putExtra("pasteName", other + "_1.mp4");
            try {
                // asSubclass throws if a manifest name is not an Activity, and that is reported
                // like any other failure.
                Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
                // Idling the main looper runs posted work, so errors thrown after setup still
                // surface inside this try.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                a.finish();
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        // The message lists each failed screen on its own line.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
