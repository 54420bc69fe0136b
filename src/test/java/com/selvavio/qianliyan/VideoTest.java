/*
 * Tests recording with the old camera API (UiRecord) and camera2 (UiRecordd), upload to the stub
 * FTP and the video table, the map screens that list videos, playback with download, tipping
 * coins, footprints and answering a request. The @Before method sets up a fake device: the needed
 * permissions, camera "0" with two output sizes, and a media player that reports 45000 ms for any
 * source. Helpers reach into the screens' private fields with ReflectionHelpers to wait on capture
 * sessions, start positions, recorders and players. record() writes CLIP where the shadow recorder
 * leaves no file. Delayed steps on the main looper are driven by awaitTicking or idleFor.
 */
package com.selvavio.qianliyan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import com.selvavio.stub.Row;
import com.selvavio.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Record and upload, the video map, play, tip, footprints, answer a "want to see". */
@Config(shadows = {CameraShadows.CameraDevice.class, CameraShadows.CaptureSession.class})
public class VideoTest extends AppTestBase {

    // Compared byte for byte with the FTP copy and with local downloads, so any upload or download
    // step that alters the content fails.
    private static final byte[] CLIP = "fake mp4 bytes of a recorded clip".getBytes();

    @Before
    public void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Two PRIVATE output sizes, 1280x720 offered first and 640x480 second; recordOnCamera2
        // checks that the 4:3 size is chosen, not the first one.
        shadowOf(cc).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder
                .newBuilder().addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720))
                .addOutputSize(ImageFormat.PRIVATE, new Size(640, 480)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", cc);
        // MediaInfo(45000, 0) gives every source a 45-second duration and no preparation delay.
        // One test later replaces the provider to make a file unplayable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(45000, 0));
    }

    // Arguments are key, value pairs; a trailing key without a value is dropped because the loop
    // needs k + 1 inside the array. Example: extras(UiPlay.class, "fromUi", "1") yields one extra,
    // fromUi=1.
    private static Intent extras(Class<?> to, String... kv) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), to);
        for (int k = 0; k + 1 < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        return i;
    }

    /** Presses the positive button of the dialog on screen. */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Like await, but lets the main looper's clock run, for the screens' delayed steps. */
    private static void awaitTicking(BooleanSupplier condition) {
        // Each poll first advances the main looper's clock by 200 ms, so postDelayed work such as
        // auto-play can fire while the condition is awaited.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** Starts recording, puts the clip the device would write at the recorder's path, stops and confirms the upload. */
    private static void record(Activity ui, int button, String recorderField) {
        // The first click starts recording. The recorder is then read from the named private
        // field, since the two screens keep it under different names.
        ui.findViewById(button).performClick();
        MediaRecorder rec = ReflectionHelpers.getField(ui, recorderField);
        try {
            // The shadow recorder writes no file, so CLIP is put at its output path, and the
            // upload then sends these bytes.
            Files.write(new File(shadowOf(rec).getOutputPath()).toPath(), CLIP);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The second click stops recording and opens the upload dialog, which confirm() accepts.
        ui.findViewById(button).performClick();
        confirm();
    }

    /** RecordPermission -> UiRecordd with its preview up and its position known, then one recording uploaded. */
    private static UiRecordd recordd(Intent permissionIntent) {
        RecordPermission p = Robolectric.buildActivity(RecordPermission.class, permissionIntent).setup().get();
        // awaitStarted returns the intent the permission screen started, so UiRecordd gets exactly
        // the extras forwarded to it.
        UiRecordd ui = Robolectric.buildActivity(UiRecordd.class, awaitStarted(p, UiRecordd.class)).setup().get();
        TextureView tv = ui.findViewById(R.id.texture);
        // No real surface exists under Robolectric: a SurfaceTexture is attached and the listener
        // is called by hand at 640x480, which lets the screen open the camera and its preview.
        SurfaceTexture st = new SurfaceTexture(0);
        tv.setSurfaceTexture(st);
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 480);
        // Both the capture session and the start position must be present; the early-tap tests
        // below show that a record tap does nothing before them.
        await(() -> ReflectionHelpers.getField(ui, "mVideoCaptureSession") != null
                && ReflectionHelpers.getField(ui, "startLat") != null);
        record(ui, R.id.record_btn, "mMediaRecorder");
        return ui;
    }

    /** The one stored video, checked against the FTP file and /video/videoList. */
    private static Row uploaded(String ownerId) throws Exception {
        // Exactly one video row must exist, so a test that uploaded twice would fail here.
        assertEquals(1, StubServer.DB.table("video").size());
        Row v = StubServer.DB.table("video").get(0);
        assertEquals(ownerId, v.get("customerid"));
        // The FTP copy lives at qianliyan/<owner id>/<video name> and must hold CLIP unchanged.
        assertArrayEquals(CLIP, Files.readAllBytes(ftpFile(ownerId, v.get("videoname")).toPath()));
        // Page 1 of the video list must show this video first.
        assertEquals(v.get("videoname"), api("/video/videoList", "pageId", "1").getJSONObject("result")
                .getJSONArray("Video").getJSONObject(0).getString("videoname"));
        return v;
    }

    private static File ftpFile(String ownerId, String name) {
        return new File(StubServer.ftpRoot, "qianliyan/" + ownerId + "/" + name);
    }

    /** A video already on the FTP server and in the table. */
    private static Row video(String ownerId, int n, String lat, String lng) throws IOException {
        // Names take the form owner_number.mp4; adding n to nanoTime keeps names apart when
        // several are made in a fast loop.
        String name = ownerId + "_" + (System.nanoTime() + n) + ".mp4";
        ftpFile(ownerId, name).getParentFile().mkdirs();
        Files.write(ftpFile(ownerId, name).toPath(), CLIP);
        // requestid is empty and play starts at 0, as for a plain upload; insert returns the row,
        // whose id the tests pass on.
        return StubServer.DB.insert("video", new Row("customerid", ownerId, "videoname", name, "latitude", lat,
                "longitude", lng, "requestid", "", "play", "0"));
    }

    private static Row customer(String id) {
        return StubServer.DB.find("customer", id);
    }

    // Reads the map's private markers list; the tests check both its size and its order.
    private static List<Marker> markers(Activity ui, int mapId) {
        return ReflectionHelpers.getField(((MapView) ui.findViewById(mapId)).getMap(), "markers");
    }

    // A marker tap is simulated by clicking the marker's private view field.
    private static void tap(Marker m) {
        ((View) ReflectionHelpers.getField(m, "view")).performClick();
    }

    /** PlayPermission -> UiPlay; waits until the video is on external storage and playing. */
    private static UiPlay play(Intent permissionIntent) {
        PlayPermission p = Robolectric.buildActivity(PlayPermission.class, permissionIntent).setup().get();
        UiPlay ui = Robolectric.buildActivity(UiPlay.class, awaitStarted(p, UiPlay.class)).setup().get();
        surface(ui, R.id.surfaceView, true);
        // Auto-play is delayed, so the clock is advanced while waiting for the player.
        awaitTicking(() -> playing(ui));
        return ui;
    }

    private static boolean playing(UiPlay ui) {
        // The field is null before playback starts and after a file fails to play.
        MediaPlayer mp = ReflectionHelpers.getField(ui, "mediaPlayer");
        return mp != null && mp.isPlaying();
    }

    private static String shown(Activity ui, int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    @Test
    public void recordOnCamera2UploadsToFtpAndCreatesVideo() throws Exception {
        String id = register("13800000001", "secret1", "小明");
        loginAs("13800000001", "secret1");
        UiRecordd ui = recordd(extras(RecordPermission.class, "fromUi", "0"));
        MediaRecorder rec = ReflectionHelpers.getField(ui, "mMediaRecorder");
        assertEquals(640, shadowOf(rec).getVideoWidth());     // the 4:3 size, not the first one offered
        awaitToast(ui.getString(R.string.recordd_success1));
        // A recording not made for a request stores an empty requestid.
        assertEquals("", uploaded(id).get("requestid"));
        // After the upload the screen moves on to LocationPermission.
        awaitStarted(ui, LocationPermission.class);
    }

    @Test
    public void recordOnOldCameraUploadsToFtpAndCreatesVideo() throws Exception {
        String id = register("13800000001", "secret1", "小明");
        loginAs("13800000001", "secret1");
        // UiRecord is built directly, without RecordPermission in front of it.
        UiRecord ui = Robolectric.buildActivity(UiRecord.class, extras(UiRecord.class, "fromUi", "0")).setup().get();
        surface(ui, R.id.surfaceview, true);
        // Recording waits for the start position, so it is awaited before the first tap.
        await(() -> ReflectionHelpers.getField(ui, "startLat") != null);
        record(ui, R.id.btnStartStop, "mRecorder");
        awaitToast(ui.getString(R.string.recordd_success1));
        uploaded(id);
        awaitStarted(ui, LocationPermission.class);
    }

    @Test
    public void permissionScreensForwardByFromUiAndRefusalLeaves() {
        // Each row pairs a fromUi value with the screen RecordPermission forwards to; requestId
        // must pass through unchanged.
        String[][] routes = {{"1", "UiRecordd"}, {"2", "UiZhantie"}, {"3", "UiFloater"}};
        for (String[] r : routes) {
            RecordPermission p = Robolectric.buildActivity(RecordPermission.class,
                    extras(RecordPermission.class, "fromUi", r[0], "requestId", "7")).setup().get();
            Intent next = shadowOf(p).getNextStartedActivity();
            assertEquals("com.selvavio.qianliyan." + r[1], next.getComponent().getClassName());
            assertEquals("7", next.getStringExtra("requestId"));
        }
        // PlayPermission routes by fromUi the same way: 0 and 100 go to the two named screens, and
        // 2 goes to UiPlay.
        String[][] plays = {{"0", "UiShake"}, {"100", "UiUser"}, {"2", "UiPlay"}};
        for (String[] r : plays) {
            PlayPermission p = Robolectric.buildActivity(PlayPermission.class,
                    extras(PlayPermission.class, "fromUi", r[0])).setup().get();
            assertEquals("com.selvavio.qianliyan." + r[1], shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        }
        // With the microphone refused, RecordPermission forwards nothing and shows its refusal
        // dialog, whose negative button finishes the screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        RecordPermission p = Robolectric.buildActivity(RecordPermission.class,
                extras(RecordPermission.class, "fromUi", "0")).setup().get();
        assertNull(shadowOf(p).getNextStartedActivity());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(p::isFinishing);
    }

    @Test
    public void secondUserSeesVideosOnMapDownloadsAndEachPlayCounts() throws Exception {
        String a = register("13800000001", "secret1", "小明");
        // Two videos by the first user; v2 is inserted second.
        video(a, 1, "39.9", "116.4");
        Row v2 = video(a, 2, "31.2", "121.5");
        String b = register("13800000002", "secret2", "小红");
        // The second user browses, so the videos belong to someone else.
        loginAs("13800000002", "secret2");
        UiVideos map = Robolectric.buildActivity(UiVideos.class).setup().get();
        await(() -> markers(map, R.id.id_mapView).size() == 2);
        map.findViewById(R.id.update).performClick();     // page 2 is empty: back to page 1
        await(() -> markers(map, R.id.id_mapView).size() == 2);
        Marker m = markers(map, R.id.id_mapView).get(0);
        // The video inserted second is the first marker, and its id travels in the marker's extra
        // info.
        assertEquals(v2.get("id"), m.getExtraInfo().getString("videoId"));
        tap(m);
        // Tapping the marker loads the uploader's profile, and the video button needs that name.
        await(() -> "小明".equals(ReflectionHelpers.getField(map, "userName")));
        map.findViewById(R.id.video).performClick();
        // The video button asks before playing; confirming goes through PlayPermission with fromUi
        // 1.
        confirm();
        Intent toPlay = awaitStarted(map, PlayPermission.class);
        assertEquals("1", toPlay.getStringExtra("fromUi"));

        UiPlay ui = play(toPlay);
        // The download is kept on external storage under Qianliyan/Videos with the server's file
        // name.
        File local = new File(Environment.getExternalStorageDirectory(), "Qianliyan/Videos/" + v2.get("videoname"));
        assertArrayEquals(CLIP, Files.readAllBytes(local.toPath()));
        // The play counter text reads 1 after the first play. Stopping and playing again counts a
        // second play, which the row's play column records as 2.
        await(() -> "播放：1".equals(shown(ui, R.id.play_text)));
        ui.findViewById(R.id.btnStopVideo).performClick();
        assertFalse(playing(ui));
        ui.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(playing(ui));
        await(() -> "播放：2".equals(shown(ui, R.id.play_text)));
        assertEquals("2", StubServer.DB.find("video", v2.get("id")).get("play"));
    }

    @Test
    public void tipMovesCoinsAndMoreThanBalanceIsRefused() throws Exception {
        String a = register("13800000001", "secret1", "小明");
        Row v = video(a, 1, "39.9", "116.4");
        String b = register("13800000002", "secret2", "小红");
        // The tipper starts with 3 coins and the uploader with none.
        customer(b).set("integration", "3");
        loginAs("13800000002", "secret2");
        File local = new File(Environment.getExternalStorageDirectory(), "Qianliyan/Videos/" + v.get("videoname"));
        local.getParentFile().mkdirs();
        // The clip is already on external storage, so UiPlay needs no download.
        Files.write(local.toPath(), CLIP);
        UiPlay ui = Robolectric.buildActivity(UiPlay.class, extras(UiPlay.class, "fromUi", "1", "userId", a,
                "videoId", v.get("id"), "videoName", v.get("videoname"), "upTime", v.get("uptime"))).setup().get();
        settle(); // the uploader's profile answers before the panel asks for the balance (both are 1056)
        ui.findViewById(R.id.coins).performClick();
        ui.findViewById(R.id.coins).performClick();       // the second tap opens the panel and loads the balance
        await(() -> ReflectionHelpers.getField(ui, "integration") != null && ReflectionHelpers.getField(ui, "userName") != null);
        // Button two tips 2 coins: the tipper goes from 3 - 2 = 1 and the uploader from 0 + 2 = 2,
        // and one coins row is written.
        ui.findViewById(R.id.two).performClick();
        confirm();
        awaitToast(ui.getString(R.string.play_rewardsuccess));
        assertEquals("1", customer(b).get("integration"));
        assertEquals("2", customer(a).get("integration"));
        // The screen's cached balance must fall to 1 before the next tap is judged.
        await(() -> Integer.valueOf(1).equals(ReflectionHelpers.getField(ui, "integration")));
        // Tipping 2 again exceeds the balance of 1: a refusal toast, no change on either side, and
        // still one coins row.
        ui.findViewById(R.id.two).performClick();
        awaitToast("金币数量不足2，无法进行打赏！");
        assertEquals("2", customer(a).get("integration"));
        assertEquals(1, StubServer.DB.table("coins").size());
    }

    @Test
    public void footShowsOnlyOwnVideosPageByPageAndPlaysOne() throws Exception {
        String a = register("13800000001", "secret1", "小明");
        // Eleven own videos at distinct longitudes plus one by another user; a page holds 10
        // markers.
        for (int i = 0; i < 11; i++) video(a, i, "39.9", "116." + i);
        String b = register("13800000002", "secret2", "小红");
        video(b, 0, "31.2", "121.5");
        loginAs("13800000001", "secret1");
        UiFoot ui = Robolectric.buildActivity(UiFoot.class).setup().get();
        await(() -> markers(ui, R.id.id_mapView).size() == 10);
        ui.findViewById(R.id.update).performClick();
        await(() -> markers(ui, R.id.id_mapView).size() == 1);
        Marker last = markers(ui, R.id.id_mapView).get(0);
        // The lone marker on page 2 is video 1, the first inserted, so the list runs newest first.
        assertEquals(StubServer.DB.find("video", "1").get("videoname"), last.getExtraInfo().getString("videoName"));
        ui.findViewById(R.id.update).performClick();      // past the end: page 1 again
        await(() -> markers(ui, R.id.id_mapView).size() == 10);
        // Every marker belongs to the logged-in user, so the other user's video never shows.
        for (Marker m : markers(ui, R.id.id_mapView)) assertTrue(m.getExtraInfo().getString("videoName").startsWith(a + "_"));
        tap(markers(ui, R.id.id_mapView).get(0));
        confirm();
        Intent toPlay = awaitStarted(ui, PlayPermission.class);
        // Playing from the footprints passes fromUi 12, the owner, and the newest own video's id,
        // 11.
        assertEquals("12", toPlay.getStringExtra("fromUi"));
        assertEquals(a, toPlay.getStringExtra("userId"));
        assertEquals("11", toPlay.getStringExtra("videoId"));
    }

    @Test
    public void wantToSeeAnsweredWithVideoShowsOnOwnersSearchAndPlays() throws Exception {
        String owner = register("13800000001", "secret1", "小明");
        // The owner gets 1 coin and a position before creating the request.
        customer(owner).set("integration", "1").set("latitude", "39.9").set("longitude", "116.4");
        // The request is created with the owner's own session, a short distance from where the
        // replier is placed.
        api("/request/requestCreate", "sid", login("13800000001", "secret1").getString("sid"),
                "latitude", "39.9003", "longitude", "116.4", "content", "看看天安门");
        Row q = StubServer.DB.table("request").get(0);
        String me = register("13800000002", "secret2", "小红");
        customer(me).set("latitude", "39.9").set("longitude", "116.4");
        loginAs("13800000002", "secret2");

        // UiLiaoliao is opened as a reply to that request: fromUi 3, with the request's id, text,
        // time and position as extras.
        UiLiaoliao chat = Robolectric.buildActivity(UiLiaoliao.class, extras(UiLiaoliao.class, "fromUi", "3",
                "inModel", "1", "userId", owner, "userName", "小明", "id", q.get("id"), "content", q.get("content"),
                "uptime", q.get("uptime"), "latitude", q.get("latitude"), "longitude", q.get("longitude"))).setup().get();
        // Replying goes through RecordPermission, whose forwarded intent carries the request into
        // UiRecordd.
        chat.findViewById(R.id.reply).performClick();
        Intent toRecord = awaitStarted(chat, RecordPermission.class);
        UiRecordd rec = recordd(toRecord);
        // An answer gets its own success toast, recordd_success2, instead of recordd_success1.
        awaitToast(rec.getString(R.string.recordd_success2));
        Row v = uploaded(me);
        // The uploaded video is linked to the request, and the request row then reads status 1.
        assertEquals(q.get("id"), v.get("requestid"));
        assertEquals("1", q.get("status"));

        // Back as the owner, the search screen's request button loads requests, and the answered
        // one appears with typeId 3.
        loginAs("13800000001", "secret1");
        UiSearch search = Robolectric.buildActivity(UiSearch.class).setup().get();
        search.findViewById(R.id.search_request).performClick();
        await(() -> markers(search, R.id.id_bmapView).stream().anyMatch(m -> "3".equals(m.getExtraInfo().getString("typeId"))));
        Marker m = markers(search, R.id.id_bmapView).stream()
                .filter(x -> "3".equals(x.getExtraInfo().getString("typeId"))).findFirst().get();
        assertEquals(q.get("id"), m.getExtraInfo().getString("requestId"));
        tap(m);
        // The marker's dialog opens only after a server answer, so its showing state is polled.
        await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        confirm();
        UiPlay ui = play(awaitStarted(search, PlayPermission.class));
        // The file played is the replier's upload.
        assertEquals(v.get("videoname"), ReflectionHelpers.<File>getField(ui, "playFile").getName());
        await(() -> "播放：1".equals(shown(ui, R.id.play_text)));
    }

    @Test
    public void mapButtonsWaitForAVideoAndReturningShowsPageOneAfresh() throws Exception {
        String a = register("13800000001", "secret1", "小明");
        register("13800000002", "secret2", "小红");
        loginAs("13800000002", "secret2");
        ActivityController<UiVideos> c = Robolectric.buildActivity(UiVideos.class).setup();
        UiVideos map = c.get();
        // With no videos, the map shows the empty toast.
        awaitToast(map.getString(R.string.videos_empty));
        map.findViewById(R.id.video).performClick();      // no video yet: nothing to play or visit
        map.findViewById(R.id.space).performClick();
        // Neither button opened a dialog.
        assertNull(ShadowAlertDialog.getLatestDialog());
        // Eleven videos appear while the screen is open, so page 1 holds 10 and page 2 holds one.
        for (int i = 0; i < 11; i++) video(a, i, "39.9", "116." + i);
        // The next page after page 1 is page 2, whose single video is shown.
        map.findViewById(R.id.update).performClick();
        await(() -> markers(map, R.id.id_mapView).size() == 1);
        c.pause().stop().start().resume();                // back from another screen: page 1 alone
        await(() -> markers(map, R.id.id_mapView).size() == 10);
        map.findViewById(R.id.update).performClick();     // and the next page is page 2 again
        await(() -> markers(map, R.id.id_mapView).size() == 1);
    }

    @Test
    public void playReleasesTheOldPlayerSurvivesAnUnplayableFileAndCoinsWaitForTheBalance() throws Exception {
        String a = register("13800000001", "secret1", "小明");
        Row v = video(a, 1, "39.9", "116.4");
        register("13800000002", "secret2", "小红");
        loginAs("13800000002", "secret2");
        File local = new File(Environment.getExternalStorageDirectory(), "Qianliyan/Videos/" + v.get("videoname"));
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), CLIP);
        UiPlay ui = Robolectric.buildActivity(UiPlay.class, extras(UiPlay.class, "fromUi", "1", "userId", a,
                "videoId", v.get("id"), "videoName", v.get("videoname"), "upTime", v.get("uptime"))).setup().get();
        settle();
        ui.findViewById(R.id.coins).performClick();
        ui.findViewById(R.id.coins).performClick();
        ui.findViewById(R.id.one).performClick();         // before the balance has come back
        assertNull(ShadowAlertDialog.getLatestDialog());
        ui.findViewById(R.id.btnPlayVideo).performClick(); // a tap before the auto-play second is up
        // The player created by that early tap; the delayed auto-play must replace it.
        MediaPlayer first = ReflectionHelpers.getField(ui, "mediaPlayer");
        awaitTicking(() -> ReflectionHelpers.getField(ui, "mediaPlayer") != first);
        // The replaced player is released, reaching END, and the new one plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(playing(ui));
        ui.findViewById(R.id.btnStopVideo).performClick();
        ShadowMediaPlayer.setMediaInfoProvider(source -> null); // the cached file cannot be played
        ui.findViewById(R.id.btnPlayVideo).performClick();
        // A source that cannot be played leaves no player behind, and the play button can be
        // pressed again.
        assertNull(ReflectionHelpers.getField(ui, "mediaPlayer"));
        assertTrue(ui.findViewById(R.id.btnPlayVideo).isClickable());
    }

    @Test
    public void downloadEndingAfterThePlayScreenIsLeftStartsNoPlayer() throws Exception {
        String a = register("13800000001", "secret1", "小明");
        Row v = video(a, 1, "39.9", "116.4");
        register("13800000002", "secret2", "小红");
        loginAs("13800000002", "secret2");
        ActivityController<UiPlay> c = Robolectric.buildActivity(UiPlay.class, extras(UiPlay.class, "fromUi", "1",
                "userId", a, "videoId", v.get("id"), "videoName", v.get("videoname"), "upTime", v.get("uptime"))).setup();
        UiPlay ui = c.get();
        // Finishing and destroying at once leaves the download still running.
        ui.finish();
        c.pause().stop().destroy();
        Handler handler = ReflectionHelpers.getField(ui, "handler");
        // Waits until the step that follows the download is queued on the screen's handler.
        await(() -> handler.hasCallbacks(ReflectionHelpers.getField(ui, "runnable")));
        // Three seconds on the clock let that step run, and the destroyed screen must start no
        // player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ReflectionHelpers.getField(ui, "mediaPlayer"));

        // The cached file is removed so the second screen downloads again.
        new File(Environment.getExternalStorageDirectory(), "Qianliyan/Videos/" + v.get("videoname")).delete();
        ActivityController<UiPlay> home = Robolectric.buildActivity(UiPlay.class, extras(UiPlay.class, "fromUi", "1",
                "userId", a, "videoId", v.get("id"), "videoName", v.get("videoname"), "upTime", v.get("uptime"))).setup();
        UiPlay away = home.get();
        surface(away, R.id.surfaceView, true);
        home.pause().stop();                                   // the home key: the surface goes, the screen stays
        // The surface is destroyed while the screen is only stopped.
        surface(away, R.id.surfaceView, false);
        Handler awayHandler = ReflectionHelpers.getField(away, "handler");
        await(() -> awayHandler.hasCallbacks(ReflectionHelpers.getField(away, "runnable")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // No player starts while the surface is gone.
        assertNull(ReflectionHelpers.getField(away, "mediaPlayer"));
        home.restart().resume();
        surface(away, R.id.surfaceView, true);
        // After the return and a new surface, one second is enough for playback to begin, and the
        // loading view is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(playing(away));
        assertEquals(View.GONE, away.findViewById(R.id.loading).getVisibility());
    }

    /** Holds the app's requests (they run one at a time) until the returned latch is counted down. */
    private static java.util.concurrent.CountDownLatch holdRequests() {
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        // A task that blocks on the latch is queued on BaseUi's static TASKS executor, and since
        // requests run one at a time, every later request waits behind it. An interrupt just ends
        // the task.
        ReflectionHelpers.<java.util.concurrent.ExecutorService>getStaticField(com.selvavio.base.BaseUi.class, "TASKS")
                .execute(() -> { try { held.await(); } catch (InterruptedException e) { } });
        return held;
    }

    /** Makes the FTP upload to the user's folder fail (a file stands where the folder goes), or mends it. */
    private static void breakFtp(String ownerId, boolean broken) throws IOException {
        File dir = new File(StubServer.ftpRoot, "qianliyan/" + ownerId);
        dir.getParentFile().mkdirs();
        File[] left = dir.listFiles();                              // earlier tests' uploads
        if (left != null) for (File f : left) f.delete();
        // The folder's contents go first because File.delete fails on a non-empty directory.
        dir.delete();
        // A regular file at the folder's path takes the name the upload needs.
        if (broken) Files.write(dir.toPath(), CLIP);
    }

    /** Gives UiRecordd its preview surface and waits for a capture session other than the one it had. */
    private static void preview(UiRecordd ui) {
        // The current session is kept so the wait below notices a newly opened one.
        Object old = ReflectionHelpers.getField(ui, "mVideoCaptureSession");
        TextureView tv = ui.findViewById(R.id.texture);
        // A new texture is attached only when none is available; otherwise the existing one is
        // reused.
        if (!tv.isAvailable()) {
            SurfaceTexture st = new SurfaceTexture(0);
            tv.setSurfaceTexture(st);
            tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 480);
        }
        // Waiting for a different session also covers reopens after a camera switch or a return to
        // the screen.
        await(() -> ReflectionHelpers.getField(ui, "mVideoCaptureSession") != old);
    }

    @Test
    public void oldCameraRecordsNothingEarlyAndShowsFailedUploads() throws Exception {
        String id = register("13800000001", "secret1", "小明");
        loginAs("13800000001", "secret1");
        java.util.concurrent.CountDownLatch held = holdRequests();     // the start position has not arrived yet
        try {
            // A screen opened for a request with position 0.0, 0.0; a tap made before its start
            // position arrives records nothing.
            UiRecord near = Robolectric.buildActivity(UiRecord.class, extras(UiRecord.class, "fromUi", "1",
                    "latitude", "0.0", "longitude", "0.0", "requestId", "7")).setup().get();
            near.findViewById(R.id.btnStartStop).performClick();
            assertFalse(ReflectionHelpers.<Boolean>getField(near, "isRecording"));
            UiRecord ui = Robolectric.buildActivity(UiRecord.class, extras(UiRecord.class, "fromUi", "0")).setup().get();
            ui.findViewById(R.id.btnStartStop).performClick();    // no preview surface yet: the recorder cannot start
            // Two seconds pass on the clock, and the timer label must still show its initial text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(ReflectionHelpers.<Boolean>getField(ui, "isRecording"));
            assertEquals(ui.getString(R.string.record_shijian), shown(ui, R.id.time_text));
            surface(ui, R.id.surfaceview, true);
            // With the FTP folder blocked, the upload fails, the failure toast shows, and the
            // record button works again.
            breakFtp(id, true);
            record(ui, R.id.btnStartStop, "mRecorder");
            awaitToast(ui.getString(R.string.record_upfail));
            assertTrue(ui.findViewById(R.id.btnStartStop).isClickable());
            breakFtp(id, false);
            // Toasts are reset so the next wait cannot match the earlier failure toast.
            org.robolectric.shadows.ShadowToast.reset();
            record(ui, R.id.btnStartStop, "mRecorder");             // on the server, but no position to send
            awaitToast(ui.getString(R.string.record_upfail));
            assertTrue(ui.findViewById(R.id.btnStartStop).isClickable());
        } finally {
            // The latch is released in finally and settle drains the queued requests, so later
            // tests find the executor free.
            held.countDown();
            settle();
        }
    }

    @Test
    public void camera2RecordsNothingEarlyAndShowsFailedUploads() throws Exception {
        String id = register("13800000001", "secret1", "小明");
        loginAs("13800000001", "secret1");
        java.util.concurrent.CountDownLatch held = holdRequests();
        try {
            UiRecordd near = Robolectric.buildActivity(UiRecordd.class, extras(UiRecordd.class, "fromUi", "1",
                    "latitude", "0.0", "longitude", "0.0", "requestId", "7")).setup().get();
            // The near screen gets its preview but no start position, so the tap still records
            // nothing.
            preview(near);
            near.findViewById(R.id.record_btn).performClick();
            assertFalse(ReflectionHelpers.<Boolean>getField(near, "isRecording"));
            UiRecordd ui = Robolectric.buildActivity(UiRecordd.class, extras(UiRecordd.class, "fromUi", "0")).setup().get();
            preview(ui);
            breakFtp(id, true);
            record(ui, R.id.record_btn, "mMediaRecorder");
            awaitToast(ui.getString(R.string.recordd_fail));
            assertTrue(ui.findViewById(R.id.record_btn).isClickable());
            breakFtp(id, false);
            org.robolectric.shadows.ShadowToast.reset();
            record(ui, R.id.record_btn, "mMediaRecorder");          // on the server, but no position to send
            awaitToast(ui.getString(R.string.recordd_fail));
            // After the failed upload, the switch button can be pressed again as well.
            assertTrue(ui.findViewById(R.id.switch_btn).isClickable());
        } finally {
            held.countDown();
            settle();
        }
    }

    @Test
    public void camera2SwitchReleasesRecorderAndLeavingMidRecordingLetsItRecordAgain() throws Exception {
        String id = register("13800000001", "secret1", "小明");
        loginAs("13800000001", "secret1");
        CameraManager cm = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // A second camera with the same characteristics gives the switch button a camera to move
        // to.
        shadowOf(cm).addCamera("1", cm.getCameraCharacteristics("0"));
        org.robolectric.android.controller.ActivityController<UiRecordd> c = Robolectric.buildActivity(UiRecordd.class,
                extras(UiRecordd.class, "fromUi", "0")).setup();
        UiRecordd ui = c.get();
        preview(ui);
        MediaRecorder first = ReflectionHelpers.getField(ui, "mMediaRecorder");
        ui.findViewById(R.id.switch_btn).performClick();
        // Switching releases the first camera's recorder.
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
        // A new preview session must open on the other camera.
        preview(ui);
        // Recording starts, and the latest dialog is noted so that any new one appearing while
        // away would be seen.
        ui.findViewById(R.id.record_btn).performClick();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        c.pause().stop();                                           // home key while recording
        // Fifty seconds pass while the screen is stopped, and no dialog may open in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        org.junit.Assert.assertSame(before, ShadowDialog.getLatestDialog());
        c.restart().resume();
        // After the return, a new session opens and a full record and upload works.
        preview(ui);
        record(ui, R.id.record_btn, "mMediaRecorder");
        awaitToast(ui.getString(R.string.recordd_success1));
        ui.findViewById(R.id.record_btn).performClick();          // another clip, left with its upload dialog up
        MediaRecorder clip = ReflectionHelpers.getField(ui, "mMediaRecorder");
        // Writes CLIP where this second recorder saves, as record() would.
        Files.write(new File(shadowOf(clip).getOutputPath()).toPath(), CLIP);
        ui.findViewById(R.id.record_btn).performClick();
        // Leaving and returning with the upload dialog up must keep the recorded clip.
        c.pause().stop().restart().resume();
        confirm();                                                 // the recorded clip goes up, not a new empty one
        await(() -> StubServer.DB.table("video").size() == 2);
        // The second row's FTP file holds CLIP, so the kept clip was sent, not an empty file.
        assertArrayEquals(CLIP, Files.readAllBytes(ftpFile(id, StubServer.DB.table("video").get(1).get("videoname")).toPath()));
    }
}
