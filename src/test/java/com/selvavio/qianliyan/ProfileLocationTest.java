/*
 * Robolectric tests drive the profile screens, the update download, the location permission and
 * map picker, and the location, notice and level services against StubServer. They check both what
 * the screens show and what lands in the stub's tables. Almost every test first calls me(), which
 * fills the sid and id fields that later API calls and table lookups need. Screens are built with
 * Robolectric and operated through clicks and dialog buttons. Server answers arrive
 * asynchronously, so results are polled with await and awaitToast rather than asserted at once.
 */
package com.selvavio.qianliyan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.selvavio.base.BaseAuth;
import com.selvavio.base.BaseService;
import com.selvavio.base.C;
import com.selvavio.service.LevelService;
import com.selvavio.service.LocationService;
import com.selvavio.service.NoticeServices;
import com.selvavio.service.UpdateService;
import com.selvavio.stub.StubServer;
import com.selvavio.util.UpdateVersion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The profile (UiMine, UiMood, update) and the location (location permission, UiLocation, UiQuanxian, services). */
public class ProfileLocationTest extends AppTestBase {

    /**
     * Both stay null until me() runs. sid authorizes the set-up API calls, and id is both the key
     * of this user's customer row in StubServer.DB and the userId extra passed to UiPerson.
     */
    private String sid, id;

    /** Registers and logs in the app's user; keeps its sid for setup calls. */
    private void me() throws Exception {
        // register returns the new customer's id, which the customer table also uses as that row's
        // key.
        id = register("13800000001", "secret1", "小明");
        sid = loginAs("13800000001", "secret1").getSid();
    }

    /**
     * setup() runs create, start and resume, so the returned screen has already sent its profile
     * requests. Each call makes a new instance, which is how tests show a value was stored on the
     * server and not only displayed.
     */
    private static UiMine mine() {
        return Robolectric.buildActivity(UiMine.class).setup().get();
    }

    /**
     * The id parameter shadows the id field, so here it is a view id. Callers poll this inside
     * await because the text changes only when an answer arrives.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares pixels, not drawable identity: the map library decodes C.resourceNames[face] into a
     * bitmap, and sameAs checks it against the one on screen, so face 5 matches only the picture
     * from the resource at index 5. Returns false while no drawable is set, so it can be polled
     * before the face loads.
     */
    private static boolean showsFace(UiMine ui, int face) {
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) ui.findViewById(R.id.face)).getDrawable();
        return shown != null && BitmapDescriptorFactory.fromResource(C.resourceNames[face]).getBitmap().sameAs(shown.getBitmap());
    }

    /** Types the text into the UiMine dialog's edit field and confirms. */
    private static void answer(UiMine ui, int button, String text) {
        // Each button opens its own input dialog, and the latest AlertDialog is taken to be that
        // dialog, so no other dialog may open between the click and the lookup.
        ui.findViewById(button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        // The positive button hands the text to the screen's checks; rejections appear only as
        // toasts, which callers wait for.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void mineShowsFaceSignatureAndMode() throws Exception {
        me();
        // Face, signature and search mode are stored through the API before UiMine exists, so the
        // screen must load all three from the server rather than from its own input.
        api("/face/faceCreate", "sid", sid, "faceId", "5");
        api("/autograph/autographCreate", "sid", sid, "content", "你好世界");
        // A search value of 0 is the mode labelled mine_yincang, the same pairing
        // modeSwitchFlipsVisibility checks.
        api("/customer/updateSearch", "sid", sid, "search", "0");
        UiMine ui = mine();
        await(() -> text(ui, R.id.personality).equals("你好世界") && showsFace(ui, 5)
                && text(ui, R.id.show).equals(string(R.string.mine_yincang)));
        // Guards showsFace itself: if it matched any bitmap, face 0 would pass too.
        assertTrue(!showsFace(ui, 0));
    }

    @Test
    public void signatureIsCheckedSavedAndShownAfterRestart() throws Exception {
        me();
        UiMine ui = mine();
        // A new user has no signature, so the placeholder text stays until one is saved.
        await(() -> text(ui, R.id.personality).equals(string(R.string.mine_biaoqian)));
        // Twenty-one characters, two runs of ten plus one, are refused with mine_full.
        answer(ui, R.id.qianming, "一二三四五六七八九十一二三四五六七八九十一");
        awaitToast(string(R.string.mine_full));
        answer(ui, R.id.qianming, "");
        awaitToast(string(R.string.mine_empty));
        // Neither refused input may reach the server, so the autograph table is still empty.
        assertTrue(StubServer.DB.table("autograph").isEmpty());
        // A valid signature is saved and shown in place at once, before any reload.
        answer(ui, R.id.qianming, "今天天气好");
        awaitToast(string(R.string.mine_success));
        assertEquals("今天天气好", text(ui, R.id.personality));
        // A second UiMine reads the signature back from the server, proving it was stored.
        UiMine again = mine();
        await(() -> text(again, R.id.personality).equals("今天天气好"));
    }

    @Test
    public void tagsAreCheckedSavedAndShownOnPerson() throws Exception {
        me();
        UiMine ui = mine();
        // Input made only of spaces counts as empty and gives mine_biaokong.
        answer(ui, R.id.biaoqian, "  ");
        awaitToast(string(R.string.mine_biaokong));
        // Seven tags split on the full-width comma are refused for their number with mine_biaoshu.
        answer(ui, R.id.biaoqian, "一，二，三，四，五，六，七");
        awaitToast(string(R.string.mine_biaoshu));
        // An empty tag between two commas, and on the next answer a six-character tag, both give
        // the same length toast, mine_biaozi.
        answer(ui, R.id.biaoqian, "旅行，，美食");
        awaitToast(string(R.string.mine_biaozi));
        answer(ui, R.id.biaoqian, "旅行，美食美食美食");
        awaitToast(string(R.string.mine_biaozi));
        // Two short tags pass and the success toast follows.
        answer(ui, R.id.biaoqian, "旅行，美食");
        awaitToast(string(R.string.mine_biaocheng));

        // UiPerson loads the tags for this user id from the server, so what it shows proves they
        // were stored: slot one holds the first tag and slot two the second.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UiPerson.class)
                .putExtra("userId", id).putExtra("userName", "小明");
        UiPerson person = Robolectric.buildActivity(UiPerson.class, open).setup().get();
        await(() -> text(person, R.id.one).equals("旅行") && text(person, R.id.two).equals("美食"));
        // The second slot is visible only because a second tag exists.
        assertEquals(View.VISIBLE, person.findViewById(R.id.two).getVisibility());
    }

    @Test
    public void modeSwitchFlipsVisibility() throws Exception {
        me();
        UiMine ui = mine();
        // A new customer starts in the visible mode.
        await(() -> text(ui, R.id.show).equals(string(R.string.mine_kejian)));
        // Each step lists the search value the customer row must then hold, the code
        // /customer/getSearch must return, and the label expected. The first step hides and the
        // second shows again, so the loop proves the switch works in both directions.
        Object[][] steps = {{"0", "14001", R.string.mine_yincang}, {"1", "10000", R.string.mine_kejian}};
        for (Object[] step : steps) {
            ui.findViewById(R.id.moshi).performClick();
            // The mode dialog asks for confirmation, and its positive button sends the change to
            // the server.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> text(ui, R.id.show).equals(string((Integer) step[2])));
            // Checked in the stub's table directly as well as through the API, so a label that
            // changes without a stored change fails.
            assertEquals(step[0], StubServer.DB.find("customer", id).get("search"));
            assertEquals(step[1], api("/customer/getSearch", "sid", sid).getString("code"));
        }
    }

    @Test
    public void faceChosenInMoodShowsOnMine() throws Exception {
        me();
        UiMine ui = mine();
        ui.findViewById(R.id.lianpu).performClick();
        // awaitStarted sees only the start intent; Robolectric does not launch the activity, so
        // UiMood is built by hand next.
        awaitStarted(ui, UiMood.class);
        UiMood mood = Robolectric.buildActivity(UiMood.class).setup().get();
        GridView grid = mood.findViewById(R.id.mood_grid);
        // performItemClick takes the child view, position and item id together, as a real tap
        // would hand them to the grid's listener.
        grid.performItemClick(grid.getChildAt(3), 3, grid.getItemIdAtPosition(3));
        awaitStarted(mood, UiMine.class);
        // Choosing a face both starts UiMine and finishes the picker.
        assertTrue(mood.isFinishing());
        // A fresh UiMine proves face 3 was saved on the server, not only passed back.
        UiMine back = mine();
        await(() -> showsFace(back, 3));
    }

    @Test
    public void newerPackageShowsUpdateRowAndIsDownloadedAndInstalled() throws Exception {
        me();
        // With no newer package on the stub FTP, the version check answers with a code other than
        // 10000.
        assertTrue(!"10000".equals(api("/customer/updateVersion").getString("code")));
        UiMine none = mine();
        // settle lets the version check finish, so the GONE check below is not read before the
        // answer.
        settle();
        assertEquals(View.GONE, none.findViewById(R.id.version).getVisibility());
        // An apk named for version 1.0.1 in the stub FTP folder is what makes a newer version
        // available.
        File pkg = new File(StubServer.ftpRoot, "qianliyan/apk/qianliyan_1.0.1.apk");
        byte[] bytes = "new package".getBytes("UTF-8");
        pkg.getParentFile().mkdirs();
        Files.write(pkg.toPath(), bytes);
        // The finally removes the package, so later tests see no update.
        try {
            UiMine ui = mine();
            await(() -> ui.findViewById(R.id.version).getVisibility() == View.VISIBLE);
            ui.findViewById(R.id.gengxin).performClick();
            // The update row starts UpdateService with the new version in EXTRA_NEW; Robolectric
            // only records that intent without running the service.
            Intent start = shadowOf(ui).getNextStartedService();
            assertEquals("1.0.1", start.getStringExtra(BaseService.EXTRA_NEW));
            // The service is built and started by hand with that same intent, which runs the
            // download.
            Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            // The installer is started from the application context, so it is polled on
            // ShadowApplication rather than on the screen.
            await(() -> app.peekNextStartedActivity() != null);
            Intent install = app.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The install intent views the file as an Android package through the app's
            // FileProvider authority.
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.selvavio.qianliyan.fileprovider", install.getData().getAuthority());
            // The file at UpdateVersion.apkFile holds exactly the bytes placed on the FTP server.
            assertArrayEquals(bytes, Files.readAllBytes(UpdateVersion.apkFile("1.0.1").toPath()));
        } finally {
            pkg.delete();
        }
    }

    @Test
    public void messagesButtonOpensConversations() throws Exception {
        me();
        UiMine ui = mine();
        ui.findViewById(R.id.liuyan).performClick();
        awaitStarted(ui, UiJiaoliu.class);
    }

    /**
     * Order matters: askLocation compares the requested array element by element with
     * assertArrayEquals.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Builds LocationPermission, presses the positive button of its explanation dialog and checks
     * that both location permissions were requested. The caller then feeds the result in by hand,
     * since Robolectric answers no permission request by itself.
     */
    private static Activity askLocation() {
        Activity ui = Robolectric.buildActivity(LocationPermission.class).setup().get();
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
        assertArrayEquals(LOCATION, shadowOf(ui).getLastRequestedPermission().requestedPermissions);
        return ui;
    }

    @Test
    public void locationPermissionGrantedOpensVideosRefusedOpensLocation() throws Exception {
        me();
        Activity refused = askLocation();
        int[] no = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Both entries denied, delivered with request code 321 straight to the callback the system
        // would call.
        refused.onRequestPermissionsResult(321, LOCATION, no);
        // Refused for good: the settings hint, whose cancel also leads to UiLocation.
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button2).performClick();
        awaitStarted(refused, UiLocation.class);

        Activity granted = askLocation();
        // Granted in the shadow first, so permission checks made after the callback agree with the
        // result passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        int[] yes = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        granted.onRequestPermissionsResult(321, LOCATION, yes);
        // A grant starts LocationService before moving on to UiVideos.
        assertEquals(LocationService.class.getName(), shadowOf(granted).getNextStartedService().getComponent().getClassName());
        awaitStarted(granted, UiVideos.class);

        // With the permission already held, the screen asks nothing and goes straight to UiVideos.
        Activity already = Robolectric.buildActivity(LocationPermission.class).setup().get();
        awaitStarted(already, UiVideos.class);
    }

    /**
     * Clicks the map's first child, which opens the confirm dialog; the positive button stores the
     * point, and the wait ends at the setsuccess toast.
     */
    private static void confirmMarker(MapView map) {
        map.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(string(R.string.location_setsuccess));
    }

    /**
     * Reads the stored latitude by customer id through customerView, which needs no sid; the value
     * arrives as a string and is parsed for a tolerance compare.
     */
    private double storedLatitude() throws Exception {
        return Double.parseDouble(api("/customer/customerView", "customerId", id)
                .getJSONObject("result").getJSONObject("Customer").getString("latitude"));
    }

    @Test
    public void locationSetByMapTapOrAddress() throws Exception {
        me();
        UiLocation ui = Robolectric.buildActivity(UiLocation.class).setup().get();
        MapView map = ui.findViewById(R.id.id_mapView);
        // A tap at the map's centre picks the point the map is centred on, so the stored latitude
        // can be compared with the map's target.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a tap for the map's gesture handling.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        confirmMarker(map);
        assertEquals(map.getMap().getMapStatus().target.latitude, storedLatitude(), 1e-6);

        ((EditText) ui.findViewById(R.id.city)).setText("火星");
        ((EditText) ui.findViewById(R.id.geocodekey)).setText("无名路");
        // An address that cannot be resolved shows geofail and moves nothing.
        ui.findViewById(R.id.do_search).performClick();
        awaitToast(string(R.string.location_geofail));
        ((EditText) ui.findViewById(R.id.city)).setText("北京");
        ((EditText) ui.findViewById(R.id.geocodekey)).setText("天安门");
        ui.findViewById(R.id.do_search).performClick();
        // The known address moves the map centre to the geocoded latitude 39.9087 before the
        // marker is confirmed, and that point replaces the earlier tap.
        await(() -> Math.abs(map.getMap().getMapStatus().target.latitude - 39.9087) < 1e-6);
        confirmMarker(map);
        assertEquals(39.9087, storedLatitude(), 1e-6);
    }

    @Test
    public void locationServiceSendsFixes() throws Exception {
        me();
        // Granted before the service starts, the same order LocationPermission follows before it
        // starts LocationService.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners the service registered on the
        // LocationManager.
        shadowOf(lm).simulateLocation(fix);
        // The coordinates reach the customer row as the same decimal strings, 31.2304 and
        // 121.4737.
        await(() -> "31.2304".equals(StubServer.DB.find("customer", id).get("latitude")));
        assertEquals("121.4737", StubServer.DB.find("customer", id).get("longitude"));
    }

    @Test
    public void quanxianStepsShowTheirTexts() {
        UiQuanxian ui = Robolectric.buildActivity(UiQuanxian.class).setup().get();
        // The two arrays are parallel: button i must toast text i.
        int[] buttons = {R.id.setup1, R.id.setup2, R.id.setup3, R.id.setup4, R.id.setup5, R.id.setup6, R.id.setup7};
        int[] texts = {R.string.quanxian_setup1, R.string.quanxian_setup2, R.string.quanxian_setup3,
                R.string.quanxian_setup4, R.string.quanxian_setup5, R.string.quanxian_setup6, R.string.quanxian_setup7};
        for (int i = 0; i < buttons.length; i++) {
            ui.findViewById(buttons[i]).performClick();
            awaitToast(string(texts[i]));
        }
    }

    @Test
    public void servicesNotifyRequestsAndKeepCustomerInStep() throws Exception {
        // A second user is registered first and sends this user a friend request, which
        // NoticeServices must turn into one notification.
        register("13800000002", "secret2", "小红");
        me();
        api("/apply/applyCreate", "sid", login("13800000002", "secret2").getString("sid"), "toId", id, "content", "加个好友");
        // upIntegration raises this user's integration on the server; LevelService must copy it
        // into BaseAuth's cached customer, which then reads 3.
        api("/customer/upIntegration", "sid", sid);
        // Only create() is called, so the services must start their work from onCreate.
        Robolectric.buildService(NoticeServices.class).create();
        Robolectric.buildService(LevelService.class).create();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).size() == 1 && "3".equals(BaseAuth.getCustomer().getIntegration()));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification opens UiShenqing, read back from the PendingIntent's saved intent.
        assertEquals(UiShenqing.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Refreshing the cached customer keeps the session id, so later requests stay logged in.
        assertEquals(sid, BaseAuth.getCustomer().getSid());
    }

    @Test
    public void modeTappedBeforeItsStateArrivesAsksToTryLater() throws Exception {
        me();
        final UiMine ui;
        synchronized (StubServer.DB) { // the server answers only after the tap
            ui = mine();
            ui.findViewById(R.id.moshi).performClick();
        }
        // A tap made without the mode state gives mine_yichang. Once the lock is released, the
        // delayed answer still fills in the visible label.
        awaitToast(string(R.string.mine_yichang));
        await(() -> text(ui, R.id.show).equals(string(R.string.mine_kejian)));
    }
}
