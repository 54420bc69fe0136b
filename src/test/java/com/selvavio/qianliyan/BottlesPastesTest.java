/*
 * Drives the bottle and paste screens end to end under Robolectric. Screens talk to StubServer
 * over HTTP and FTP, clips are the VIDEO bytes, and results are read back from its DB and FTP
 * folders. Each test starts with two registered users, a and b, with permissions granted and every
 * MediaPlayer the app creates collected in players. CameraShadows replaces the camera device and
 * capture session, and reflection helpers reach BaiduMap's markers and click handlers. Waiting
 * uses await, which only runs due tasks, or awaitTime, which also moves the looper clock.
 */
package com.selvavio.qianliyan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.util.Size;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.selvavio.base.BaseUi;
import com.selvavio.stub.Row;
import com.selvavio.stub.StubServer;

import org.apache.ftpserver.FtpServer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drift bottles (shake, throw) and pastes (record the intro, points, watch and befriend). */
@Config(shadows = {CameraShadows.CameraDevice.class, CameraShadows.CaptureSession.class})
public class BottlesPastesTest extends AppTestBase {

    // This is the content of every clip. Tests compare downloaded and uploaded files with it byte
    // for byte, and awaitLoadedAfterwards treats a file of this length as fully downloaded.
    private static final byte[] VIDEO = "a short clip".getBytes();
    // Filled by the create listener in creation order, so last() is the newest player and size()
    // counts how many players the app made.
    private final List<MediaPlayer> players = new ArrayList<>();
    // Holds the customer ids of the two users, and one session of a's that is used for direct API
    // calls made as a.
    private String a, sidA, b;

    @Before
    public void twoUsersAndDevice() throws Exception {
        a = register("13800000001", "secret1", "小红");
        sidA = login("13800000001", "secret1").getString("sid");
        b = register("13800000002", "secret2", "小明");
        // Granted up front, because recordScreen and the play tests wait for the permission
        // screens to start the next screen.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every data source reports a 60000 ms duration with no preparation delay, which is long
        // enough that a clip is still playing after the 3 s checked later. Tests that need a clip
        // that cannot be opened replace this provider with one returning null.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
    }

    @Test
    public void shakeWithNoBottleFailsThenFishesOneThatDownloadsAndPlays() throws Exception {
        // The app's user is b, who fishes a's bottle.
        loginAs("13800000002", "secret2");
        SensorManager sensors = app().getSystemService(SensorManager.class);
        // Without an accelerometer, ShakeListener's getDefaultSensor returns null and nothing is
        // registered, so shake would reach no listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        UiShake ui = Robolectric.buildActivity(UiShake.class).setup().get();
        shake(sensors);
        idle(2000);
        awaitToast(string(R.string.shake_fail));

        String name = onFtp(a, a + "_1.mp4");
        // Registered directly as a, so the next shake finds exactly one bottle, whose clip is
        // already on FTP.
        api("/floater/floaterCreate", "sid", sidA, "floaterName", name);
        shake(sensors);
        TextView host = ui.findViewById(R.id.name);
        // awaitTime lets delayed posts fire while the test waits for the bottle view.
        awaitTime(() -> ui.findViewById(R.id.floater).getVisibility() == View.VISIBLE);
        assertEquals("漂流瓶的主人：小红", host.getText().toString());

        ui.findViewById(R.id.change).performClick();
        surface(ui, R.id.surfaceView, true);
        awaitTime(() -> !players.isEmpty() && last().isPlaying());
        // The clip was downloaded into Qianliyan/Videos under the same name it has on FTP.
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(videos(), name).toPath()));

        ui.findViewById(R.id.show_stop).performClick();
        assertTrue(ui.findViewById(R.id.show_play).isShown());
        // Counted before resuming, so the check below proves that play builds a new player rather
        // than reusing the stopped one.
        int played = players.size();
        ui.findViewById(R.id.show_play).performClick();
        assertTrue(players.size() > played && last().isPlaying());

        // In each round the test taps shake and shakes the device again, and a bottle must show
        // every time even though only one exists on the server.
        ui.findViewById(R.id.show_again).performClick();
        for (int i = 0; i < 4; i++) { // the fourth fetches the list again
            ui.findViewById(R.id.shake).performClick();
            shake(sensors);
            awaitTime(() -> ui.findViewById(R.id.floater).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void recordedBottleIsThrownToFtpAndListedWithItsOwner() throws Exception {
        // a records, so the upload lands in a's FTP folder.
        loginAs("13800000001", "secret1");
        // From screen 3, RecordPermission opens UiFloater.
        UiFloater ui = recordScreen("3", UiFloater.class, R.id.floater_texture);
        ui.findViewById(R.id.record_btn).performClick();
        // recorded must run between the two taps: the first tap starts the recorder whose output
        // file it writes, and the second stops it before the confirm dialog.
        File clip = recorded(ui);
        ui.findViewById(R.id.record_btn).performClick();
        confirm();
        awaitToast(string(R.string.floater_success));

        // The upload keeps the recorded file's name.
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(StubServer.ftpRoot, "qianliyan/" + a + "/" + clip.getName()).toPath()));
        // Page 1 of the server's list joins the owner's id and nickname to the bottle.
        JSONObject f = api("/floater/floaterList", "pageId", "1").getJSONObject("result")
                .getJSONArray("Floater").getJSONObject(0);
        assertEquals(clip.getName(), f.getString("name"));
        assertEquals(a, f.getString("customerid"));
        assertEquals("小红", f.getString("customername"));
    }

    @Test
    public void recordedIntroIsUploadedAndOpensPastePoints() throws Exception {
        loginAs("13800000001", "secret1");
        // From screen 2, RecordPermission opens UiZhantie.
        UiZhantie ui = recordScreen("2", UiZhantie.class, R.id.texture);
        ui.findViewById(R.id.record).performClick();
        File clip = recorded(ui);
        idle(15000); // the 15 s clip ends by itself and asks to upload
        confirm();

        Intent paste = awaitStarted(ui, UiPaste.class);
        // UiPaste receives the uploaded clip's name.
        assertEquals(clip.getName(), paste.getStringExtra("pasteName"));
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(StubServer.ftpRoot, "qianliyan/" + a + "/" + clip.getName()).toPath()));
        // The server saved the clip as a's intro.
        assertEquals(clip.getName(), StubServer.DB.first("pastes", p -> p.get("customerid").equals(a)).get("pastename"));

        // a later visit, and the way back from another user's intro, hand on this saved intro
        UiZhantie later = recordScreen("2", UiZhantie.class, R.id.texture);
        // On a new visit with a saved intro, the paste button hands that intro on.
        later.findViewById(R.id.paste).performClick();
        assertEquals(clip.getName(), awaitStarted(later, UiPaste.class).getStringExtra("pasteName"));
        // b's intro is watched as another user's, while a is still logged in.
        Intent watch = new Intent(app(), UiUser.class).putExtra("userId", b).putExtra("userName", "小明")
                .putExtra("pasteName", onFtp(b, b + "_3.mp4"));
        UiUser user = Robolectric.buildActivity(UiUser.class, watch).setup().get();
        surface(user, R.id.surfaceView, true);
        awaitTime(() -> !players.isEmpty() && last().isPlaying());
        // Back from UiUser opens UiPaste with a's own saved intro, not the one just watched.
        user.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(clip.getName(), awaitStarted(user, UiPaste.class).getStringExtra("pasteName"));
    }

    @Test
    public void pointRefusedNearerThan15KmCreatedFartherAndSeenByOthersWithin5Km() throws Exception {
        // a sits at 39.90, 116.40, and b is about 22 km north at 40.10, 116.41.
        locate(a, 39.90, 116.40);
        locate(b, 40.10, 116.41);
        loginAs("13800000001", "secret1");
        String name = a + "_1.mp4";
        UiPaste mine = Robolectric.buildActivity(UiPaste.class, new Intent().putExtra("pasteName", name)).setup().get();
        // Opened with a clip name, UiPaste first shows its paste_chuangjian toast.
        awaitToast(string(R.string.paste_chuangjian));
        BaiduMap map = map(mine);
        // A point is tried by tapping the map and then the type 0 marker, and the distance from
        // a's position decides the answer.
        await(() -> marker(map, "0") != null);
        tap(map, "clickMap", new LatLng(39.95, 116.40)); // about 5.6 km away
        tap(map, "clickMarker", marker(map, "0"));
        // A point 5.6 km away is refused.
        awaitToast(string(R.string.paste_jinliao));
        tap(map, "clickMap", new LatLng(40.10, 116.40)); // about 22 km away
        tap(map, "clickMarker", marker(map, "0"));
        // A point 22 km away is accepted once the dialog is confirmed.
        confirm();
        awaitToast(string(R.string.paste_chenggong));
        // The point is stored for a with the clip name and the tapped latitude.
        Row point = StubServer.DB.first("points", p -> p.get("customerid").equals(a));
        assertEquals(name, point.get("pastename"));
        assertEquals(40.10, point.dbl("latitude"), 1e-9);
        // mines shows a's own points as type 1 markers.
        mine.findViewById(R.id.mines).performClick();
        await(() -> marker(map, "1") != null);
        assertEquals(40.10, marker(map, "1").getPosition().latitude, 1e-9);

        // A second point of a's, at 39.5, is about 67 km from b at 40.10.
        api("/points/pointsCreate", "sid", sidA, "pasteName", name, "latitude", "39.5", "longitude", "116.4");
        loginAs("13800000002", "secret2");
        // b opens UiPaste with an empty clip name, only to look at points.
        UiPaste others = Robolectric.buildActivity(UiPaste.class, new Intent().putExtra("pasteName", "")).setup().get();
        BaiduMap near = map(others);
        await(() -> marker(near, "0") != null);
        // others shows other users' points as type 2 markers; here these are a's two points.
        others.findViewById(R.id.others).performClick();
        await(() -> markers(near, "2").size() == 2);
        tap(near, "clickMarker", markers(near, "2").get(1)); // 67 km away: not playable
        awaitToast(string(R.string.paste_yuanliao));
        // The near point, under 1 km from b, opens PlayPermission after confirming, passing fromUi
        // 100 and a's id, nickname and clip.
        tap(near, "clickMarker", markers(near, "2").get(0));
        confirm();
        Intent play = awaitStarted(others, PlayPermission.class);
        assertEquals("100", play.getStringExtra("fromUi"));
        assertEquals(a, play.getStringExtra("userId"));
        assertEquals("小红", play.getStringExtra("userName"));
        assertEquals(name, play.getStringExtra("pasteName"));
    }

    @Test
    public void pastePlaysThroughOnceStartedAndFriendRequestIsSent() throws Exception {
        loginAs("13800000002", "secret2");
        // a's clip is on FTP, and b watches it as another user.
        String name = onFtp(a, a + "_2.mp4");
        Intent i = new Intent(app(), PlayPermission.class).putExtra("fromUi", "100").putExtra("userId", a)
                .putExtra("userName", "小红").putExtra("pasteName", name);
        PlayPermission permission = Robolectric.buildActivity(PlayPermission.class, i).setup().get();
        // UiUser is built from the intent that PlayPermission started.
        UiUser ui = Robolectric.buildActivity(UiUser.class, awaitStarted(permission, UiUser.class)).setup().get();
        surface(ui, R.id.surfaceView, true);
        awaitTime(() -> !players.isEmpty() && last().isPlaying());
        MediaPlayer playing = last();
        int created = players.size();
        // Three seconds later the same player is still playing past 3000 ms and no other player
        // was created, so playback was not restarted.
        idle(3000);
        assertSame(playing, last());
        assertEquals(created, players.size());
        assertTrue(playing.isPlaying() && playing.getCurrentPosition() >= 3000);

        // An empty request is refused with user_bukong. The second try types text into the
        // dialog's EditText before confirming.
        ui.findViewById(R.id.apply).performClick();
        confirm();
        awaitToast(string(R.string.user_bukong));
        ui.findViewById(R.id.apply).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("认识一下");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !StubServer.DB.table("apply").isEmpty());
        Row apply = StubServer.DB.table("apply").get(0);
        // The request row goes from b (fromeid) to a (toid).
        assertEquals(b, apply.get("fromeid"));
        assertEquals(a, apply.get("toid"));
        assertEquals("认识一下", apply.get("content"));
    }

    @Test
    public void pasteAndUserButtonsTappedBeforeTheirRepliesDoNotCrash() throws Exception {
        loginAs("13800000002", "secret2");
        // This is the executor the screens send requests through, taken from BaseUi.
        ExecutorService tasks = ReflectionHelpers.getStaticField(BaseUi.class, "TASKS");
        CountDownLatch replies = new CountDownLatch(1);
        // This task blocks until the finally block counts down, and every tap below happens while
        // it is held.
        tasks.submit(() -> { replies.await(); return null; });
        try {
            UiPaste paste = Robolectric.buildActivity(UiPaste.class, new Intent().putExtra("pasteName", "")).setup().get();
            paste.findViewById(R.id.others).performClick();
            tap(map(paste), "clickMap", new LatLng(40.0, 116.4));
            paste.findViewById(R.id.mines).performClick();
            Intent watch = new Intent(app(), UiUser.class).putExtra("userId", a).putExtra("userName", "小红")
                    .putExtra("pasteName", onFtp(a, a + "_1.mp4"));
            Robolectric.buildActivity(UiUser.class, watch).setup().get().findViewById(R.id.apply).performClick();
            // The friend dialog's title uses the nickname from the intent without waiting for any
            // reply.
            assertEquals("添加小红为好友？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            // Released even when an assertion fails, so the executor is not left blocked for later
            // tests.
            replies.countDown();
        }
        // Lets the held requests and their replies finish before the next test resets the server.
        settle();
    }

    @Test
    public void userPasteLeftWhileLoadingStaysShutAndPlaysWithOnePlayerOrReportsABadClip() throws Exception {
        loginAs("13800000002", "secret2");
        String name = onFtp(a, a + "_4.mp4");
        Intent watch = new Intent(app(), UiUser.class).putExtra("userId", a).putExtra("userName", "小红").putExtra("pasteName", name);
        // finish followed by pause, stop and destroy leaves the screen while its clip is still
        // downloading.
        ActivityController<UiUser> left = Robolectric.buildActivity(UiUser.class, watch).setup();
        left.get().finish();
        left.pause().stop().destroy();
        // The download still completes, but no player may be created for the closed screen.
        awaitLoadedAfterwards(name);
        assertTrue(players.isEmpty());
        // Deleted so that the home-key run has to download the clip again.
        new File(videos(), name).delete();
        ActivityController<UiUser> home = Robolectric.buildActivity(UiUser.class, watch).setup();
        // In the home-key run the screen is paused and stopped during the download, but not
        // finished.
        leaveByHomeKeyWhileLoading(home, name);

        // The clip is back on the device from the home-key run, and after the first tap on play
        // only the newest player may be live.
        UiUser ui = Robolectric.buildActivity(UiUser.class, watch).setup().get();
        ui.findViewById(R.id.play).performClick();
        assertOnlyLastPlayerLive();
        ui.findViewById(R.id.play).performClick();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> null); // the clip cannot be opened
        // With the provider returning null, the next play reports play_loadfail.
        ui.findViewById(R.id.play).performClick();
        awaitToast(string(R.string.play_loadfail));
    }

    @Test
    public void bottleLeftWhileLoadingStaysShutAndPlaysWithOnePlayerOrReportsABadClip() throws Exception {
        // The bottle is a's, placed on FTP and registered on the server, and b fishes it.
        String name = onFtp(a, a + "_5.mp4");
        api("/floater/floaterCreate", "sid", sidA, "floaterName", name);
        loginAs("13800000002", "secret2");
        SensorManager sensors = app().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<UiShake> left = Robolectric.buildActivity(UiShake.class).setup();
        // openBottle shakes, waits for the bottle and opens it.
        openBottle(left.get(), sensors);
        left.get().finish();
        left.pause().stop().destroy();
        awaitLoadedAfterwards(name);
        assertTrue(players.isEmpty());
        new File(videos(), name).delete();
        ActivityController<UiShake> home = Robolectric.buildActivity(UiShake.class).setup();
        openBottle(home.get(), sensors);
        leaveByHomeKeyWhileLoading(home, name);

        UiShake ui = Robolectric.buildActivity(UiShake.class).setup().get();
        openBottle(ui, sensors);
        ui.findViewById(R.id.show_play).performClick();
        // These are the same checks as for UiUser, with show_stop between the taps and
        // shake_loadfail as the failure toast.
        assertOnlyLastPlayerLive();
        ui.findViewById(R.id.show_stop).performClick();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> null); // the clip cannot be opened
        ui.findViewById(R.id.show_play).performClick();
        awaitToast(string(R.string.shake_loadfail));
    }

    @Test
    public void pastePointsStartAgainInMyModeAndAnUnreadablePositionIsTooFar() throws Exception {
        // a at 39.90 has a point at 40.10, and b has one at 39.91, about 1 km from a.
        locate(a, 39.90, 116.40);
        api("/points/pointsCreate", "sid", sidA, "pasteName", a + "_1.mp4", "latitude", "40.10", "longitude", "116.40");
        String sidB = login("13800000002", "secret2").getString("sid");
        api("/points/pointsCreate", "sid", sidB, "pasteName", b + "_1.mp4", "latitude", "39.91", "longitude", "116.40");
        loginAs("13800000001", "secret1");
        // UiPaste starts in the mode that shows a's points as type 1 markers.
        ActivityController<UiPaste> c = Robolectric.buildActivity(UiPaste.class, new Intent().putExtra("pasteName", "")).setup();
        BaiduMap map = map(c.get());
        await(() -> marker(map, "1") != null);
        c.get().findViewById(R.id.others).performClick();
        await(() -> marker(map, "2") != null);
        // Coming back through restart must return to that mode: a single point of a's, no other
        // users' points, and the others button drawn in black.
        c.pause().stop().restart().resume();
        settle();
        assertEquals(1, markers(map, "1").size());
        assertTrue(markers(map, "2").isEmpty());
        assertEquals(app().getColor(R.color.black), ((TextView) c.get().findViewById(R.id.others)).getCurrentTextColor());

        StubServer.DB.find("customer", a).set("latitude", ""); // the server gives no readable position
        UiPaste fresh = Robolectric.buildActivity(UiPaste.class, new Intent().putExtra("pasteName", "")).setup().get();
        settle();
        fresh.findViewById(R.id.others).performClick();
        BaiduMap near = map(fresh);
        await(() -> marker(near, "2") != null);
        // b's point is only about 1 km from a's old position, yet with no readable position for a
        // it is answered as too far.
        tap(near, "clickMarker", marker(near, "2"));
        awaitToast(string(R.string.paste_yuanliao));
    }

    @Test
    public void oneCameraRecordsBottleAndIntroAgainAfterLeavingMidClip() throws Exception {
        loginAs("13800000001", "secret1");
        // Only camera 0 exists here, because recordScreen adds its two cameras only when none are
        // registered.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        shadowOf(app().getSystemService(CameraManager.class)).addCamera("0", front);
        Instrumentation host = new Instrumentation();

        UiFloater bottle = recordScreen("3", UiFloater.class, R.id.floater_texture);
        bottle.findViewById(R.id.record_btn).performClick();
        // Paused right after recording starts. After resume and idle(0), the screen must record
        // and upload a new clip as usual.
        host.callActivityOnPause(bottle);
        idle(46000); // away for longer than the clip may last
        host.callActivityOnResume(bottle);
        idle(0);
        bottle.findViewById(R.id.record_btn).performClick();
        File clip = recorded(bottle);
        bottle.findViewById(R.id.record_btn).performClick();
        confirm();
        awaitToast(string(R.string.floater_success));
        // The single bottle row is the clip recorded after resuming.
        assertEquals(clip.getName(), StubServer.DB.first("floater", f -> true).get("name"));

        UiZhantie intro = recordScreen("2", UiZhantie.class, R.id.texture);
        intro.findViewById(R.id.record).performClick();
        host.callActivityOnPause(intro);
        // Sixteen seconds away outlasts the 15 s intro clip.
        idle(16000);
        host.callActivityOnResume(intro);
        idle(0);
        intro.findViewById(R.id.record).performClick();
        clip = recorded(intro);
        idle(15000);
        confirm();
        assertEquals(clip.getName(), awaitStarted(intro, UiPaste.class).getStringExtra("pasteName"));
    }

    @Test
    public void failedUploadOrRegistrationLetsBottleAndIntroBeRecordedAgain() throws Exception {
        loginAs("13800000001", "secret1");
        UiFloater bottle = recordScreen("3", UiFloater.class, R.id.floater_texture);
        UiZhantie intro = recordScreen("2", UiZhantie.class, R.id.texture);
        // The FTP server and the HTTP route table inside StubServer are reached by reflection, so
        // that each can be broken for one pass.
        FtpServer ftp = ReflectionHelpers.getStaticField(StubServer.class, "ftp");
        Map<String, StubServer.Handler> routes = ReflectionHelpers.getStaticField(StubServer.class, "ROUTES");
        StubServer.Handler bottleCreate = routes.get("/floater/floaterCreate"), introCreate = routes.get("/pastes/pasteCreate");
        // In the first pass FTP is suspended so uploads fail. In the second pass both create
        // routes answer null so registration fails.
        for (boolean ftpDown : new boolean[] {true, false}) {
            if (ftpDown) {
                ftp.suspend();
            } else {
                routes.put("/floater/floaterCreate", r -> null);
                routes.put("/pastes/pasteCreate", r -> null);
            }
            try {
                bottle.findViewById(R.id.record_btn).performClick();
                recorded(bottle);
                bottle.findViewById(R.id.record_btn).performClick();
                confirm();
                intro.findViewById(R.id.record).performClick();
                recorded(intro);
                idle(15000);
                confirm();
                // After either failure, all three record buttons must be clickable again.
                await(() -> bottle.findViewById(R.id.record_btn).isClickable() && bottle.findViewById(R.id.shake_btn).isClickable()
                        && intro.findViewById(R.id.record).isClickable());
            } finally {
                // Restored even when a pass fails, so later passes and tests see a working server.
                ftp.resume();
                routes.put("/floater/floaterCreate", bottleCreate);
                routes.put("/pastes/pasteCreate", introCreate);
            }
            // After the failure, each screen's prompt must read floater_toast and zhantie_tishi.
            assertEquals(string(R.string.floater_toast), ((TextView) bottle.findViewById(R.id.toast_text)).getText().toString());
            assertEquals(string(R.string.zhantie_tishi), ((TextView) intro.findViewById(R.id.toast)).getText().toString());
        }
    }

    @Test
    public void recordPressedBeforeTheCameraIsOpenStartsNothing() throws Exception {
        loginAs("13800000001", "secret1");
        // Built directly rather than through recordScreen, so no preview texture is ever given and
        // the record taps come before any camera is open.
        UiFloater bottle = Robolectric.buildActivity(UiFloater.class).setup().get();
        bottle.findViewById(R.id.record_btn).performClick();
        UiZhantie intro = Robolectric.buildActivity(UiZhantie.class).setup().get();
        intro.findViewById(R.id.record).performClick();
        idle(46000);
        // The log views are still showing after 46 s of looper time, so no recording began.
        assertEquals(View.VISIBLE, bottle.findViewById(R.id.floater_log).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.zhantie_log).getVisibility());
    }

    // ---- device and screen helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle(long ms) {
        // idleFor runs the main-looper tasks due within ms, moving the looper clock and
        // SystemClock forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Like await, but lets the main looper's clock run on so that delayed posts fire. */
    private static void awaitTime(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock by 100 ms, but the 10 s limit is wall-clock time, so
        // the looper clock can move much further than 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(10);
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    private MediaPlayer last() {
        // Throws if no player exists yet, so callers check that players is not empty first.
        return players.get(players.size() - 1);
    }

    /** Two readings 100 ms apart with a jump of 40 m/s² on x: a shake. */
    private static void shake(SensorManager sensors) {
        // The timestamp stays at 1. The 100 ms gap that ShakeListener measures comes from
        // idle(100) advancing SystemClock, so its speed is 40 / 100 * 10000 = 4000, which is at
        // least 3000.
        Sensor s = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float x : new float[] {0, 40}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(s).setValues(new float[] {x, 0, 9.8f}).setTimestamp(1).build());
            idle(100);
        }
    }

    private static File videos() {
        // The app's downloaded clips are checked and deleted here.
        return new File(Environment.getExternalStorageDirectory(), "Qianliyan/Videos");
    }

    /** Puts a clip on the FTP server in its owner's folder and returns its name. */
    private static String onFtp(String owner, String name) throws Exception {
        // Uses the same owner-folder layout that the upload assertions read.
        File f = new File(StubServer.ftpRoot, "qianliyan/" + owner + "/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), VIDEO);
        return name;
    }

    private static void locate(String id, double lat, double lng) {
        // Sets the customer's position in the server's table, which the distance checks above
        // depend on.
        StubServer.DB.find("customer", id).set("latitude", lat).set("longitude", lng);
    }

    /** Clicks the positive button of the dialog on screen. */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens a record screen through RecordPermission with two cameras and a ready preview texture. */
    private static <T extends Activity> T recordScreen(String fromUi, Class<T> screen, int textureId) throws Exception {
        CameraManager cameras = app().getSystemService(CameraManager.class);
        // Cameras are added only when none exist, so a test that registered its own camera first
        // keeps just that one.
        if (cameras.getCameraIdList().length == 0) {
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
            shadowOf(cameras).addCamera("0", c);
            shadowOf(cameras).addCamera("1", c);
        }
        Intent i = new Intent(app(), RecordPermission.class).putExtra("fromUi", fromUi);
        RecordPermission permission = Robolectric.buildActivity(RecordPermission.class, i).setup().get();
        T ui = Robolectric.buildActivity(screen, awaitStarted(permission, screen)).setup().get();
        TextureView texture = ui.findViewById(textureId);
        // The listener is called by hand with a new SurfaceTexture, because nothing draws the
        // TextureView here. idle(0) then runs whatever the screen posted in response.
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 480);
        idle(0);
        return ui;
    }

    /** The shadow recorder writes nothing: puts the clip at its output file. */
    private static File recorded(Activity ui) throws Exception {
        // mMediaRecorder is read by reflection, and its shadow reports the output path the app
        // set.
        File clip = new File(shadowOf((MediaRecorder) field(ui, "mMediaRecorder")).getOutputPath());
        Files.write(clip.toPath(), VIDEO);
        return clip;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared there.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static BaiduMap map(Activity ui) {
        return ((MapView) ui.findViewById(R.id.id_mapView)).getMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(BaiduMap map, String type) {
        List<Marker> out = new ArrayList<>();
        try {
            // markers is BaiduMap's internal list, and typeId in each marker's extra info
            // separates the kinds 0, 1 and 2 used above. Markers without extra info are skipped.
            for (Marker m : (List<Marker>) field(map, "markers")) {
                if (m.getExtraInfo() != null && type.equals(m.getExtraInfo().getString("typeId"))) out.add(m);
            }
        } catch (Exception e) {
            // A reflection failure fails the test instead of looking like an empty list.
            throw new AssertionError(e);
        }
        return out;
    }

    private static Marker marker(BaiduMap map, String type) {
        List<Marker> m = markers(map, type);
        // Returns null rather than throwing, so that await can poll until a marker appears.
        return m.isEmpty() ? null : m.get(0);
    }

    /** Calls the map's click listeners as a tap on the map ("clickMap") or a marker ("clickMarker") would. */
    private static void tap(BaiduMap map, String how, Object what) throws Exception {
        assertNotNull(what);
        // The method is found by the argument's exact runtime class: LatLng for clickMap and
        // Marker for clickMarker. idle(0) then runs the work the handler posted.
        Method m = BaiduMap.class.getDeclaredMethod(how, what.getClass());
        m.setAccessible(true);
        m.invoke(map, what);
        idle(0);
    }

    /** Waits until the clip is on the device, then lets the download's delayed follow-up run. */
    private static void awaitLoadedAfterwards(String name) throws InterruptedException {
        File clip = new File(videos(), name);
        // A length equal to VIDEO means the whole clip is written. The 300 ms of real time and 2 s
        // of looper time then let the work after the download run.
        await(() -> clip.length() == VIDEO.length);
        Thread.sleep(300);
        idle(2000);
    }

    /** Leaves the screen by the home key while its clip loads: nothing plays until it and its surface are back. */
    private void leaveByHomeKeyWhileLoading(ActivityController<? extends Activity> home, String name) throws InterruptedException {
        surface(home.get(), R.id.surfaceView, true);
        home.pause().stop();                                   // the surface goes, the screen stays
        surface(home.get(), R.id.surfaceView, false);
        // The download finishes while there is no surface, so no player may exist yet.
        awaitLoadedAfterwards(name);
        assertTrue(players.isEmpty());
        home.restart().resume();
        surface(home.get(), R.id.surfaceView, true);
        // Playback begins only after restart, resume and a new surface.
        awaitTime(() -> !players.isEmpty() && last().isPlaying());
        home.pause().stop().destroy();
    }

    /** Every player but the last one is released, and the last one plays. */
    private void assertOnlyLastPlayerLive() {
        for (MediaPlayer p : players.subList(0, players.size() - 1)) {
            // END is the state of a released player.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
        }
        assertTrue(last().isPlaying());
    }

    private static void openBottle(UiShake ui, SensorManager sensors) throws InterruptedException {
        shake(sensors);
        awaitTime(() -> ui.findViewById(R.id.floater).getVisibility() == View.VISIBLE);
        // change opens the bottle now on screen.
        ui.findViewById(R.id.change).performClick();
    }
}
