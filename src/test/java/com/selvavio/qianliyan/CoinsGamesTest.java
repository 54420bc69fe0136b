/*
 * Exercises the coin, freeze, thaw and hamster-game screens against an in-process stub server,
 * with up to three registered users. Each test seeds server state through direct API calls and
 * then logs one user in. It then drives an activity with Robolectric, taps list rows and buttons,
 * and checks toasts, view state and the rows stored in the stub database. The static helpers share
 * one pattern: act, then settle so that queued replies and UI work finish before anything is
 * asserted.
 */
package com.selvavio.qianliyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.selvavio.stub.Row;
import com.selvavio.stub.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Coin lists, stealing, freezing, freeze lists and thawing, the hamster game; two users A and B. */
public class CoinsGamesTest extends AppTestBase {

    private static final String A = "13800000001", B = "13800000002", C = "13800000003", PASS = "secret1";

    /** Registers a customer at the given position (none when lat is null); returns {id, sid}. */
    private static String[] user(String phone, String nickname, String lat, String lng) throws Exception {
        api("/customer/customerCreate", "phnumber", phone, "password", PASS, "nickname", nickname);
        org.json.JSONObject c = login(phone, PASS);
        String[] u = {c.getString("id"), c.getString("sid")};
        if (lat != null) api("/latlng/latlngCreate", "sid", u[1], "latitude", lat, "longitude", lng);
        return u;
    }

    /**
     * Each call adds 3 coins, so times=2 gives 6, enough for a 5-coin thaw with 1 left over.
     */
    private static void coins(String[] u, int times) throws Exception { // 3 coins a call
        for (int i = 0; i < times; i++) api("/customer/upIntegration", "sid", u[1]);
    }

    /**
     * Reads the server-side row directly, so assertions see stored balances and counters rather
     * than what the screen shows.
     */
    private static Row customer(String[] u) {
        return StubServer.DB.find("customer", u[0]);
    }

    /**
     * Builds a fresh row view from the adapter and clicks it. The returned view therefore shows
     * the adapter's data for that row, which is what the text checks compare against.
     */
    private static View tap(Activity ui, int row) throws Exception {
        ListView list = ui.findViewById(R.id.list_view);
        View v = list.getAdapter().getView(row, null, list);
        list.performItemClick(v, row, row);
        settle();
        return v;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Settling after the click lets the request and its reply finish before the caller asserts.
     */
    private static void click(Activity ui, int id) throws Exception {
        ui.findViewById(id).performClick();
        settle();
    }

    /**
     * Returns whichever dialog was shown last, so it must be called right after the click that
     * opens the dialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void jingbiShowsBalanceAndListsThenBefriendsAndFreezesTheThiefUnlessFrozen() throws Exception {
        // B earns 3 coins and rewards A with 2. B steals from A and A steals from B, so A's reward
        // list and steal list each have B as their first row.
        String[] a = user(A, "甲", null, null), b = user(B, "乙", null, null);
        coins(b, 1);
        api("/coins/rewardCoins", "sid", b[1], "toId", a[0], "number", "2");
        api("/coins/touBi", "sid", b[1], "customerId", a[0]);
        api("/coins/touBi", "sid", a[1], "customerId", b[0]);
        loginAs(A, PASS);

        UiJingbi ui = Robolectric.buildActivity(UiJingbi.class).setup().get();
        settle();
        assertEquals("金币总额：2枚", ((TextView) ui.findViewById(R.id.yue)).getText().toString());
        // Tapping a reward row opens the panel whose friend button sends a friend request to that
        // row's user.
        View row = tap(ui, 0);
        assertEquals("乙", text(row, R.id.tpl_list_coin_text_name));
        assertEquals("打赏金币：2", text(row, R.id.tpl_list_coin_text_number));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.hao_you).getVisibility());
        click(ui, R.id.hao_you);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("交个朋友");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(string(R.string.jinbi_success));
        // The friend request is stored with B's id as target and the typed text as content.
        Row apply = StubServer.DB.table("apply").get(0);
        assertEquals(b[0], apply.get("toid"));
        assertEquals("交个朋友", apply.get("content"));

        ui = Robolectric.buildActivity(UiJingbi.class).setup().get();
        settle(); // the reward list's reply lands before the steal list clears it, as for the first screen
        // Switches to the steal tab, where the freeze button uses one of A's freeze charges on the
        // thief: frozenlevel drops to 2 and B's frozen count becomes 1.
        click(ui, R.id.steal);
        row = tap(ui, 0);
        assertEquals("盗取金币：1", text(row, R.id.tpl_list_coin_text_number));
        click(ui, R.id.bing_dong);
        awaitToast("冰冻成功，消耗一个冰冻值！");
        assertEquals(2, customer(a).num("frozenlevel"));
        assertEquals(1, customer(b).num("frozen"));

        // B, now frozen, is refused when freezing the one who stole from him.
        loginAs(B, PASS);
        UiJingbi other = Robolectric.buildActivity(UiJingbi.class).setup().get();
        click(other, R.id.steal);
        tap(other, 0);
        click(other, R.id.bing_dong);
        assertTrue(dialog().isShowing());
        // The refused freeze leaves exactly one freeze record, the one A made.
        assertEquals(1, StubServer.DB.table("frozen").size());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the refusal dialog opens the freeze screen.
        awaitStarted(other, UiBingdong.class);
    }

    @Test
    public void stealingFreezesAPoorTargetThenMovesCoinsUntilNoChanceIsLeft() throws Exception {
        // Both users get nearby positions so that B can be found from A's search screen.
        String[] a = user(A, "甲", "39.90", "116.40"), b = user(B, "乙", "39.91", "116.41");
        loginAs(A, PASS);
        UiSearch search = Robolectric.buildActivity(UiSearch.class).setup().get();
        settle();
        click(search, R.id.game);
        click(search, R.id.steal);
        // B has no coins, so the steal adds a freeze instead and leaves A with 3 steal chances.
        awaitToast("由于金币不足，乙已被你增加一重冰封");
        assertEquals(1, customer(b).num("frozen"));
        assertEquals(3, customer(a).num("times"));

        // B pays his way out of the freeze, so he shows on A's thaw list, where A steals from him.
        coins(b, 3);
        String thawId = api("/frozen/bingList", "sid", b[1], "pageId", "1").getJSONObject("result")
                .getJSONArray("Frozen").getJSONObject(0).getString("id");
        api("/frozen/jieDong", "sid", b[1], "thawId", thawId);
        UiBingdong ui = Robolectric.buildActivity(UiBingdong.class).setup().get();
        settle();
        assertEquals("乙", text(tap(ui, 0), R.id.tpl_list_frozen_text_name));
        // Each steal moves one coin and uses one chance, so the toasts count 2, 1 and 0 remaining.
        // B ends with 4 - 3 = 1 and A with the 5-coin payment plus 3.
        for (int left = 2; left >= 0; left--) {
            click(ui, R.id.dao_bi);
            awaitToast("当前还剩" + left + "次盗币资格");
        }
        assertEquals(1, customer(b).num("integration"));
        assertEquals(5 + 3, customer(a).num("integration"));
        // With no chances left, the click only shows the refill message and B's balance stays at
        // 1.
        click(ui, R.id.dao_bi);
        awaitToast(string(R.string.bingdong_buchong));
        assertEquals(1, customer(b).num("integration"));
    }

    @Test
    public void freezingFromSearchUsesAChargeOnce() throws Exception {
        String[] a = user(A, "甲", "39.90", "116.40"), b = user(B, "乙", "39.91", "116.41");
        loginAs(A, PASS);
        UiSearch ui = Robolectric.buildActivity(UiSearch.class).setup().get();
        settle();
        click(ui, R.id.game);
        // Freezing from search costs A one charge, from 3 to 2.
        click(ui, R.id.frozen);
        awaitToast("成功冰冻乙，消耗一个冰冻值！");
        assertEquals(2, customer(a).num("frozenlevel"));
        assertEquals(1, customer(b).num("frozen"));
        // A second freeze of the same user is refused, and the table keeps a single record.
        click(ui, R.id.frozen);
        awaitToast("乙已被你冰封，无法启动此次冰冻！");
        assertEquals(1, StubServer.DB.table("frozen").size());
    }

    @Test
    public void bingdongListsWhoFrozeMeAndThawsForFiveCoinsWhenAffordable() throws Exception {
        String[] a = user(A, "甲", null, null), b = user(B, "乙", null, null);
        api("/frozen/bingDong", "sid", b[1], "customerId", a[0]);
        loginAs(A, PASS);
        UiBingdong ui = Robolectric.buildActivity(UiBingdong.class).setup().get();
        settle();
        // This tab lists who froze A, and the panel's thaw button appears when a row is tapped.
        click(ui, R.id.gong_ji);
        assertEquals("乙", text(tap(ui, 0), R.id.tpl_list_frozen_text_name));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.jie_dong).getVisibility());
        click(ui, R.id.jie_dong);
        // A has 0 coins, so the thaw is refused with the low-balance message.
        awaitToast(string(R.string.bingdong_little));

        // With 6 coins and a refreshed balance, the thaw goes through: A pays 5 and keeps 1, B
        // receives 5, and A's frozen count returns to 0.
        coins(a, 2);
        click(ui, R.id.shua_xin);
        click(ui, R.id.jie_dong);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("成功从乙的冰冻中解冻出来");
        assertEquals(1, customer(a).num("integration"));
        assertEquals(5, customer(b).num("integration"));
        assertEquals(0, customer(a).num("frozen"));
        settle();
        // The thawed freeze leaves the list, so the adapter becomes empty.
        assertEquals(0, ((ListView) ui.findViewById(R.id.list_view)).getAdapter().getCount());
        // B's paid-thaw list records A as the thawed user.
        JSONArray paid = api("/frozen/jieList", "sid", b[1], "pageId", "1").getJSONObject("result").getJSONArray("Frozen");
        assertEquals(a[0], paid.getJSONObject(0).getString("tofrozen"));
    }

    /** The hamster markers now on the map (the stand-in shows each as an image child of the MapView). */
    private static List<View> hamsters(MapView map) {
        // Counts only visible image children of the map view, so hidden markers are not counted.
        List<View> found = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            View v = map.getChildAt(i);
            if (v instanceof ImageView && v.getVisibility() == View.VISIBLE) found.add(v);
        }
        return found;
    }

    @Test
    public void dishuPlaysTheLevelAfterTheSavedOnePaysForItAndRepeatsALevelLostOnTime() throws Exception {
        String[] a = user(A, "甲", "39.90", "116.40");
        user(B, "乙", "31.23", "121.47");
        // Saved progress of level 2 with score 10 makes the next game level 3.
        api("/hamster/hamsterCreate", "sid", a[1], "pass", "2", "score", "10");
        loginAs(A, PASS);
        UiDishu ui = Robolectric.buildActivity(UiDishu.class).setup().get();
        settle();
        Button start = ui.findViewById(R.id.start);
        assertEquals("开始第3关", start.getText().toString());
        click(ui, R.id.start);
        MapView map = ui.findViewById(R.id.id_mapView);
        BaiduMap baidu = map.getMap();
        List<View> markers = hamsters(map);
        // The markers for level n match customer list page n, here page 3.
        JSONArray level = api("/customer/customerList", "pageId", "3").getJSONObject("result").getJSONArray("Customer");
        assertEquals(level.length(), markers.size());
        markers.get(0).performClick();
        // While the map is still zoomed out at its start zoom, a marker click only shows a hint.
        awaitToast(string(R.string.hamster_tishi)); // zoomed out at the start
        // At zoom 15 each hit centres the map 0.0005 degrees north-east of that customer's
        // position.
        baidu.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).performClick();
            LatLng at = baidu.getMapStatus().target;
            assertEquals(level.getJSONObject(i).getDouble("latitude") + 0.0005, at.latitude, 1e-9);
            assertEquals(level.getJSONObject(i).getDouble("longitude") + 0.0005, at.longitude, 1e-9);
        }
        settle();
        // Clearing every marker saves level 3 and sets integration to the saved score 10 plus 15.
        assertEquals(3, StubServer.DB.first("hamster", h -> h.get("customerid").equals(a[0])).num("pass"));
        assertEquals(10 + 15, customer(a).num("integration"));
        assertEquals("开始第4关", start.getText().toString());

        click(ui, R.id.start);
        assertEquals(View.GONE, start.getVisibility());
        // Idling past level 4's time limit loses the level and shows the start button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
        awaitToast(string(R.string.hamster_shibai));
        assertEquals(View.VISIBLE, start.getVisibility());
        click(ui, R.id.start);
        // A lost level is replayed rather than skipped, so the saved level stays 3.
        awaitToast("开始第4关游戏");
        assertEquals(3, StubServer.DB.first("hamster", h -> h.get("customerid").equals(a[0])).num("pass"));
    }

    @Test
    public void jingbiChecksEachTappedThiefAndARestartShowsTheRewardTab() throws Exception {
        // B rewards A and steals from A, C also steals from A, and A has already frozen C.
        String[] a = user(A, "甲", null, null), b = user(B, "乙", null, null), c = user(C, "丙", null, null);
        coins(b, 1);
        api("/coins/rewardCoins", "sid", b[1], "toId", a[0], "number", "2");
        api("/coins/touBi", "sid", b[1], "customerId", a[0]);
        api("/coins/touBi", "sid", c[1], "customerId", a[0]);
        api("/frozen/bingDong", "sid", a[1], "customerId", c[0]);
        loginAs(A, PASS);
        ActivityController<UiJingbi> run = Robolectric.buildActivity(UiJingbi.class).setup();
        UiJingbi ui = run.get();
        settle();
        click(ui, R.id.steal);
        // C heads the steal list, and tapping that row reports C as already frozen.
        assertEquals("丙", text(tap(ui, 0), R.id.tpl_list_coin_text_name));
        awaitToast("丙已被你冰冻，不能重复冰冻");
        // The freeze button is disabled for a frozen thief and enabled again when a thief who is
        // not frozen is tapped, so each tap re-checks its row.
        assertFalse(ui.findViewById(R.id.bing_dong).isClickable());
        tap(ui, 1); // 乙, with the panel still open
        assertTrue(ui.findViewById(R.id.bing_dong).isClickable());

        // A full stop and restart returns to the reward tab: the friend button shows and the steal
        // tab's text is black.
        run.pause().stop().restart().start().resume();
        settle();
        tap(ui, 0);
        assertEquals(View.VISIBLE, ui.findViewById(R.id.hao_you).getVisibility());
        assertEquals(ui.getResources().getColor(R.color.black), ((Button) ui.findViewById(R.id.steal)).getCurrentTextColor());
    }

    @Test
    public void bingdongKeepsRowsOverAPauseChecksEachTappedUserAndRestartsOnTheThawList() throws Exception {
        String[] a = user(A, "甲", null, null), b = user(B, "乙", null, null), c = user(C, "丙", null, null);
        // A freezes each of B and C. Each gets 6 coins and pays 5 to thaw, leaving 1, and then B
        // alone is frozen again.
        for (String[] u : new String[][] {b, c}) { // both pay A to thaw, then 乙 is frozen again
            api("/frozen/bingDong", "sid", a[1], "customerId", u[0]);
            coins(u, 2);
            String thawId = api("/frozen/bingList", "sid", u[1], "pageId", "1").getJSONObject("result")
                    .getJSONArray("Frozen").getJSONObject(0).getString("id");
            api("/frozen/jieDong", "sid", u[1], "thawId", thawId);
        }
        api("/frozen/bingDong", "sid", a[1], "customerId", b[0]);
        loginAs(A, PASS);
        ActivityController<UiBingdong> run = Robolectric.buildActivity(UiBingdong.class).setup();
        UiBingdong ui = run.get();
        settle();
        run.pause().resume().pause().resume(); // the second pause keeps the rows too
        // Two pause and resume cycles keep both rows without a reload.
        assertEquals(2, ((ListView) ui.findViewById(R.id.list_view)).getAdapter().getCount());
        assertEquals("乙", text(tap(ui, 1), R.id.tpl_list_frozen_text_name));
        tap(ui, 0); // 丙, not frozen, with the panel still open
        click(ui, R.id.shua_xin);
        // The theft succeeds with 2 chances left. The latest toast is checked directly, so any
        // later toast from the balance reply would fail the test.
        click(ui, R.id.dao_bi); // after a refresh, the balance reply the theft asks for stays quiet
        assertEquals("当前还剩2次盗币资格", ShadowToast.getTextOfLatestToast());

        click(ui, R.id.gong_ji);
        // After the attack tab, a restart comes back on the thaw list: steal is shown, thaw is
        // hidden and the record tab's text is gray.
        run.pause().stop().restart().start().resume();
        settle();
        tap(ui, 0);
        assertEquals(View.VISIBLE, ui.findViewById(R.id.dao_bi).getVisibility());
        assertEquals(View.GONE, ui.findViewById(R.id.jie_dong).getVisibility());
        assertEquals(ui.getResources().getColor(R.color.gray), ((Button) ui.findViewById(R.id.ji_lu)).getCurrentTextColor());
    }

    /**
     * Zooms to 15 first, because hits while zoomed out only show a hint.
     */
    private static void hitAll(UiDishu ui) {
        MapView map = ui.findViewById(R.id.id_mapView);
        map.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(15));
        for (View marker : hamsters(map)) marker.performClick();
    }

    @Test
    public void dishuCountsOnAfterARestartAndOffersANewGameAfterTheLastLevel() throws Exception {
        String[] a = user(A, "甲", "39.90", "116.40");
        user(B, "乙", "31.23", "121.47");
        // Saved level 8 with score 40 makes the next game level 9.
        api("/hamster/hamsterCreate", "sid", a[1], "pass", "8", "score", "40");
        loginAs(A, PASS);
        ActivityController<UiDishu> run = Robolectric.buildActivity(UiDishu.class).setup();
        UiDishu ui = run.get();
        settle();
        Button start = ui.findViewById(R.id.start);
        click(ui, R.id.start); // level 9: 20 seconds
        // The restart in the middle of a game keeps the level timer running, so 21 seconds still
        // loses it.
        run.pause().stop().restart().start().resume();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.VISIBLE, start.getVisibility());
        awaitToast(string(R.string.hamster_shibai));
        click(ui, R.id.start);
        awaitToast("开始第9关游戏");
        hitAll(ui);
        settle();
        assertEquals("开始第10关", start.getText().toString());
        // Clearing level 10 ends the game with a congratulations toast and shows the start button
        // again for a new game.
        click(ui, R.id.start);
        hitAll(ui);
        awaitToast(string(R.string.hamster_gongxi));
        assertEquals(View.VISIBLE, start.getVisibility());
    }
}
