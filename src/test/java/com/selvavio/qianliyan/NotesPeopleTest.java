/*
 * Robolectric tests for the map-based search, around and person screens, run against StubServer.
 * Users are registered and their customer rows patched directly with coordinates, face, search and
 * integration values; notes of each kind are inserted straight into the DB tables named after
 * them. Helpers open a screen and let pending loads settle, tap only clickable views, and collect
 * a map's marker views by the "typeId" in each Marker's extra info, reading other extra-info
 * values from them. They also tap the map at a given point and confirm the latest AlertDialog.
 * Tests assert on those markers, on toasts, on started intents and on the resulting DB rows.
 */
package com.selvavio.qianliyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.selvavio.base.C;
import com.selvavio.stub.Row;
import com.selvavio.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Newest users, address search, my notes, new notes, reminders, notes around me, another user's space. */
public class NotesPeopleTest extends AppTestBase {

    /**
     * Customer ids of the three users; threeUsers fills them and logs in as the first.
     */
    private String me, bob, cat;

    /** Me and Bob about 700 m apart in Beijing, Cat in Shanghai, all visible; I am the app's user. */
    private void threeUsers() throws Exception {
        me = user("13800000001", "我", 39.90, 116.40);
        bob = user("13800000002", "Bob", 39.905, 116.405);
        cat = user("13800000003", "Cat", 31.23, 121.47);
        loginAs("13800000001", "secret1");
    }

    private static String user(String phone, String nick, double lat, double lng) throws Exception {
        String id = register(phone, "secret1", nick);
        // register takes no position, so the coordinates are written onto the customer row
        // afterwards; set returns the row, which lets the calls chain.
        row(id).set("latitude", lat).set("longitude", lng);
        return id;
    }

    private static Row row(String customerId) {
        return StubServer.DB.find("customer", customerId);
    }

    private static String note(String kind, String owner, double lat, double lng, String content) {
        // The kind names the table, so one helper makes requests, asks, places and know notes.
        // Coordinates are stored as strings, with an empty touserid, status "0" and an empty
        // videoid; the inserted row's id is returned.
        return StubServer.DB.insert(kind, new Row("customerid", owner, "latitude", "" + lat, "longitude", "" + lng,
                "content", content, "touserid", "", "status", "0", "videoid", "")).get("id");
    }

    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        T ui = Robolectric.buildActivity(screen).setup().get();
        // Settling after setup lets the screen's first server loads finish before the test
        // inspects it.
        settle();
        return ui;
    }

    /** Taps a button as a person would: only a clickable one reacts. */
    private static void tap(Activity ui, int id) throws Exception {
        View v = ui.findViewById(id);
        // performClick calls the listener even when the view is not clickable, so this assertion
        // is what makes a disabled button fail the test.
        assertTrue(v.isClickable());
        v.performClick();
        settle();
    }

    /** The marker views of that type on the screen's map, in the order they were added. */
    private static List<View> pins(Activity ui, int mapId, String typeId) {
        ViewGroup map = ui.findViewById(mapId);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Marker views carry their Marker as the tag; other children of the map are skipped by
            // the instanceof check.
            Object m = map.getChildAt(i).getTag();
            if (m instanceof Marker && typeId.equals(((Marker) m).getExtraInfo().getString("typeId")))
                out.add(map.getChildAt(i));
        }
        return out;
    }

    private static List<String> values(List<View> pins, String key) {
        List<String> out = new ArrayList<>();
        for (View p : pins) out.add(((Marker) p.getTag()).getExtraInfo().getString(key));
        return out;
    }

    private static View pin(Activity ui, int mapId, String typeId, String key, String value) {
        List<View> all = pins(ui, mapId, typeId);
        // If no marker has the value, indexOf gives -1 and get(-1) throws, so a missing marker
        // fails the test at once.
        return all.get(values(all, key).indexOf(value));
    }

    private static void click(View pin) throws Exception {
        pin.performClick();
        settle();
    }

    /** Pans the map to the point and taps the map there. */
    private static void tapMap(Activity ui, int mapId, double lat, double lng) throws Exception {
        MapView map = ui.findViewById(mapId);
        // The map is centred on the point first, so a down and up at the view's centre, both
        // stamped with the same time, tap exactly there.
        map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng)));
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            map.onTouchEvent(MotionEvent.obtain(t, t, action, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        settle();
    }

    /** Types the text into the latest dialog's field (if given) and presses its positive button. */
    private static void confirm(String text) throws Exception {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Pass null for dialogs without a text field; otherwise the dialog's view is expected to
        // be the EditText itself.
        if (text != null) ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static String text(Activity ui, int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    @Test
    public void searchShowsVisibleUsersAsFacesAndPickingOneOpensTheRightChat() throws Exception {
        threeUsers();
        // Bob's row gets face "3", which must appear as the userFace extra of his marker.
        row(bob).set("face", "3");
        String hidden = user("13800000004", "Dan", 39.91, 116.41);
        // A user with search set to "0" never appears among the face markers.
        row(hidden).set("search", "0");
        StubServer.DB.insert("friend", new Row("a", cat, "b", me));
        UiSearch ui = open(UiSearch.class);
        List<View> faces = pins(ui, R.id.id_bmapView, "1");
        // Cat's marker comes before Bob's; only the first two face markers are checked.
        assertEquals(Arrays.asList(cat, bob), values(faces, "userId").subList(0, 2));
        assertTrue(!values(faces, "userId").contains(hidden));
        assertEquals("3", ((Marker) pin(ui, R.id.id_bmapView, "1", "userId", bob).getTag()).getExtraInfo().getString("userFace"));

        click(pin(ui, R.id.id_bmapView, "1", "userId", bob));
        tap(ui, R.id.dialog);
        // Bob is not linked to me in the friend table, so confirming opens UiLiaoliao with his id
        // and name.
        confirm(null);
        Intent chat = awaitStarted(ui, UiLiaoliao.class);
        assertEquals(bob, chat.getStringExtra("userId"));
        assertEquals("Bob", chat.getStringExtra("userName"));

        // Cat is linked to me by the friend row, so the same steps open UiDuihua instead.
        click(pin(ui, R.id.id_bmapView, "1", "userId", cat));
        tap(ui, R.id.dialog);
        confirm(null);
        assertEquals(cat, awaitStarted(ui, UiDuihua.class).getStringExtra("userId"));
    }

    @Test
    public void addressSearchFailsForUnknownPlaceAndListsUsersNearestAKnownOne() throws Exception {
        threeUsers();
        UiSearch ui = open(UiSearch.class);
        tap(ui, R.id.searchs);
        ((EditText) ui.findViewById(R.id.city)).setText("北京");
        ((EditText) ui.findViewById(R.id.geocodekey)).setText("无名路");
        tap(ui, R.id.do_search);
        // An address the geocoder cannot resolve gives search_geofail.
        awaitToast(string(R.string.search_geofail));

        ((EditText) ui.findViewById(R.id.geocodekey)).setText("天安门");
        tap(ui, R.id.do_search);
        awaitToast(string(R.string.search_xinde));
        // For a resolved place the face markers list Bob, then Cat, and the place itself is shown
        // as a type "7" marker at latitude 39.9087.
        assertEquals(Arrays.asList(bob, cat), values(pins(ui, R.id.id_bmapView, "1"), "userId"));
        Marker place = (Marker) pins(ui, R.id.id_bmapView, "7").get(0).getTag();
        assertEquals(39.9087, place.getPosition().latitude, 1e-6);
    }

    @Test
    public void eachKindButtonShowsOnlyMyNotesOfThatKindPageByPage() throws Exception {
        threeUsers();
        // The arrays line up by index: kind, marker typeId and button; each marker's extra key is
        // the kind plus "Id".
        String[] kinds = {"request", "know", "ask", "place"}, types = {"2", "4", "5", "6"};
        int[] buttons = {R.id.search_request, R.id.search_connect, R.id.search_ask, R.id.search_place};
        List<String> mine = new ArrayList<>();
        for (String k : kinds) {
            mine.add(note(k, me, 40.5, 116.4, "我的" + k));
            // Bob's notes lie in the same area, but the screen shows only my own notes.
            note(k, bob, 40.6, 116.4, "Bob的" + k);
        }
        List<String> asks = new ArrayList<>();
        // Ten later asks, each added at the front, so the list runs newest first and matches the
        // marker order.
        for (int i = 0; i < 10; i++) asks.add(0, note("ask", me, 40.7, 116.4 + i / 100.0, "问" + i));
        UiSearch ui = open(UiSearch.class);
        for (int i = 0; i < 4; i++) {
            tap(ui, buttons[i]);
            List<String> shown = values(pins(ui, R.id.id_bmapView, types[i]), kinds[i] + "Id");
            assertEquals(i == 2 ? asks : Arrays.asList(mine.get(i)), shown);
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, ui.findViewById(R.id.xin).getVisibility());
            if (i == 2) {
                // new_get shows the remaining, oldest ask and hides xin.
                tap(ui, R.id.new_get);
                assertEquals(Arrays.asList(mine.get(2)), values(pins(ui, R.id.id_bmapView, "5"), "askId"));
                assertEquals(View.GONE, ui.findViewById(R.id.xin).getVisibility());
            }
        }
        // Switching to the last kind clears the ask markers.
        assertTrue(pins(ui, R.id.id_bmapView, "5").isEmpty());
    }

    @Test
    public void noteAtMapPointIsRefusedNearbyCreatedFarAwayForACoinAndRefusedWithoutCoins() throws Exception {
        threeUsers();
        row(me).set("integration", 1);
        UiSearch ui = open(UiSearch.class);
        tap(ui, R.id.search_place);
        // The place button adds a type "0" add marker. Tapping it while it sits beside me is
        // refused with search_nearby.
        View add = pins(ui, R.id.id_bmapView, "0").get(0);
        click(add);
        awaitToast(string(R.string.search_nearby));

        // Tapping the map far away moves the add marker to that point.
        tapMap(ui, R.id.id_bmapView, 39.0, 117.2);
        assertEquals(39.0, ((Marker) add.getTag()).getPosition().latitude, 1e-9);
        row(me).set("integration", 0); // spent meanwhile: the server refuses
        click(add);
        confirm("去天津");
        // The screen still holds the coin count of 1 it loaded on open, so it sends the note, but
        // the server refuses it and no place row is written.
        awaitToast(string(R.string.search_placefail));
        assertTrue(StubServer.DB.table("place").isEmpty());

        row(me).set("integration", 1);
        click(add);
        confirm("去天津");
        // With one coin the note is stored at the tapped point with its text, and the coin count
        // drops to "0".
        awaitToast(string(R.string.search_chenggong));
        Row made = StubServer.DB.table("place").get(0);
        assertEquals(Arrays.asList(me, "39.0", "117.2", "去天津"),
                Arrays.asList(made.get("customerid"), made.get("latitude"), made.get("longitude"), made.get("content")));
        assertEquals("0", row(me).get("integration"));
        tapMap(ui, R.id.id_bmapView, 39.0, 117.2); // the reload put the marker back beside me
        click(add);
        // Now the screen has reloaded the count of 0, so it refuses with search_buduo, and the
        // table keeps its single row.
        awaitToast(string(R.string.search_buduo));
        assertEquals(1, StubServer.DB.table("place").size());
    }

    @Test
    public void noteSentToAUserReachesThatUsersAround() throws Exception {
        threeUsers();
        row(me).set("integration", 1);
        UiSearch ui = open(UiSearch.class);
        tap(ui, R.id.search_request);
        // Tapping Cat's face while on the request kind opens a dialog whose text becomes a request
        // addressed to Cat.
        click(pin(ui, R.id.id_bmapView, "1", "userId", cat));
        confirm("拍一下外滩");
        awaitToast(string(R.string.search_chenggong));
        Row sent = StubServer.DB.table("request").get(0);
        assertEquals(cat, sent.get("touserid"));

        loginAs("13800000003", "secret1");
        UiAround around = open(UiAround.class);
        tap(around, R.id.kan_kan);
        // Logged in as Cat, the around screen shows the request as a type "2" marker, keyed
        // requestIds, carrying the sender and the text.
        View got = pin(around, R.id.id_bmapView, "2", "requestIds", sent.get("id"));
        assertEquals(me, ((Marker) got.getTag()).getExtraInfo().getString("requestUser"));
        assertEquals("拍一下外滩", ((Marker) got.getTag()).getExtraInfo().getString("requestContent"));
    }

    @Test
    public void aroundListsNearNotesByKindStepsAcrossASwitchAndRepliesOnlyNearby() throws Exception {
        threeUsers();
        // Asks at growing distances from me; the Shanghai ask is too far to be listed, so only a1,
        // a2 and a3 show, nearest first.
        String a1 = note("ask", bob, 39.903, 116.40, "近问");
        String a2 = note("ask", bob, 39.93, 116.40, "中问");
        String a3 = note("ask", bob, 39.95, 116.40, "远问");
        note("ask", bob, 31.23, 121.47, "上海问");
        String p1 = note("place", bob, 39.902, 116.40, "近处");
        UiAround ui = open(UiAround.class);

        tap(ui, R.id.kan_kan);
        assertEquals(View.VISIBLE, ui.findViewById(R.id.log).getVisibility());
        assertTrue(!ui.findViewById(R.id.qie_huan).isClickable());

        tap(ui, R.id.wen_ti);
        assertEquals(Arrays.asList(a1, a2, a3), values(pins(ui, R.id.id_bmapView, "4"), "askIds"));
        tap(ui, R.id.qie_huan);
        // Two switches select a3, the farthest ask, so replying is refused with around_yuanliao.
        tap(ui, R.id.qie_huan);
        tap(ui, R.id.ying_da);
        awaitToast(string(R.string.around_yuanliao));

        tap(ui, R.id.lai_zhe);
        assertEquals(Arrays.asList(p1), values(pins(ui, R.id.id_bmapView, "5"), "placeIds"));
        // The position reached on the ask tab is carried over to the place tab.
        tap(ui, R.id.qie_huan); // position 3 of a list of 1: wraps to the first
        tap(ui, R.id.ying_da);
        confirm(null);
        Intent reply = awaitStarted(ui, UiLiaoliao.class);
        // Replying to the near place opens UiLiaoliao with fromUi "3", inModel "4" and the note's
        // id, text, author and latitude.
        assertEquals(Arrays.asList("3", "4", p1, "近处", bob, "Bob", "39.902"),
                Arrays.asList(reply.getStringExtra("fromUi"), reply.getStringExtra("inModel"),
                        reply.getStringExtra("id"), reply.getStringExtra("content"), reply.getStringExtra("userId"),
                        reply.getStringExtra("userName"), reply.getStringExtra("latitude")));
    }

    @Test
    public void personShowsProfileEvaluationsPagedTabsPlaySubscribeAndChat() throws Exception {
        threeUsers();
        row(bob).set("face", "4");
        StubServer.DB.insert("autograph", new Row("customerid", bob, "content", "爱跑步"));
        // The label text splits at the full-width comma into two labels, so the third label view
        // is hidden.
        StubServer.DB.insert("label", new Row("customerid", bob, "content", "篮球，音乐"));
        // Two recommendations and one trust row produce 推荐人数：2名 and 可信任度：1分.
        for (String from : new String[] {me, cat}) StubServer.DB.insert("referee", new Row("fromid", from, "toid", bob));
        StubServer.DB.insert("trust", new Row("fromid", cat, "toid", bob));
        // Eleven evaluations: the first page shows 10, and geng_xin replaces it with the single
        // remaining one before disabling itself.
        for (int i = 0; i < 11; i++) StubServer.DB.insert("evaluate", new Row("fromid", cat, "toid", bob, "content", "评" + i));
        String video = StubServer.DB.insert("video", new Row("customerid", bob, "videoname", bob + "_1.mp4",
                "latitude", "39.8", "longitude", "116.3", "play", "0")).get("id");
        String[] kinds = {"request", "ask", "place"};
        List<String> notes = new ArrayList<>();
        for (String k : kinds) notes.add(note(k, bob, 40.0, 116.5, "Bob的" + k));
        String column = StubServer.DB.insert("columns", new Row("customerid", bob, "columname", "Bob台")).get("id");
        // A chat row between me and Bob about his ask makes the chat button open UiLiaoliao with
        // that topic and topic id.
        StubServer.DB.insert("chat", new Row("a", bob, "b", me, "mold", me + "." + bob, "topic", "ask", "topicid", notes.get(1)));

        Intent in = new Intent().putExtra("userId", bob).putExtra("userName", "Bob");
        ActivityController<UiPerson> c = Robolectric.buildActivity(UiPerson.class, in).setup();
        UiPerson ui = c.get();
        settle();
        assertEquals(C.resourceNames[4], shadowOf(ui.findViewById(R.id.face).getBackground()).getCreatedFromResId());
        assertEquals("爱跑步", text(ui, R.id.personality));
        assertEquals(Arrays.asList("篮球", "音乐", View.GONE), Arrays.asList(text(ui, R.id.one), text(ui, R.id.two),
                ui.findViewById(R.id.three).getVisibility()));
        assertEquals("推荐人数：2名", text(ui, R.id.tuijian));
        assertEquals("可信任度：1分", text(ui, R.id.xinren));
        ListView list = ui.findViewById(R.id.list_view);
        assertEquals(10, list.getAdapter().getCount());
        tap(ui, R.id.geng_xin);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(!ui.findViewById(R.id.geng_xin).isClickable());

        int[] tabs = {R.id.xiang_kan, R.id.xiang_wen, R.id.xiang_qu};
        for (int i = 0; i < 3; i++) {
            tap(ui, tabs[i]);
            // The tabs show Bob's request, ask and place notes as markers of type 2, 3 and 4.
            assertEquals(Arrays.asList(notes.get(i)), values(pins(ui, R.id.id_mapView, "" + (i + 2)), kinds[i] + "Id"));
        }
        tap(ui, R.id.shi_ji);
        // The shi_ji tab clears the place markers and shows Bob's video as a type "1" marker;
        // confirming it starts PlayPermission with fromUi "11".
        assertTrue(pins(ui, R.id.id_mapView, "4").isEmpty());
        click(pin(ui, R.id.id_mapView, "1", "videoId", video));
        confirm(null);
        Intent play = awaitStarted(ui, PlayPermission.class);
        assertEquals(Arrays.asList("11", bob + "_1.mp4", bob), Arrays.asList(play.getStringExtra("fromUi"),
                play.getStringExtra("videoName"), play.getStringExtra("userId")));

        assertEquals(string(R.string.person_add), text(ui, R.id.ding_yue));
        // Bob's single column is the one subscribed to; the second tap unsubscribes and empties
        // the table.
        tap(ui, R.id.ding_yue);
        awaitToast(string(R.string.person_success1));
        assertEquals(column, StubServer.DB.table("subscribe").get(0).get("columnsid"));
        tap(ui, R.id.ding_yue);
        awaitToast(string(R.string.person_success2));
        assertTrue(StubServer.DB.table("subscribe").isEmpty());

        tap(ui, R.id.liao_liao);
        Intent chat = awaitStarted(ui, UiLiaoliao.class);
        assertEquals(Arrays.asList("11", "ask", notes.get(1)), Arrays.asList(chat.getStringExtra("fromUi"),
                chat.getStringExtra("chatTopic"), chat.getStringExtra("topicId")));
        StubServer.DB.insert("friend", new Row("a", me, "b", bob));
        // After the friend row is added, a restart reloads Bob's relation to me, so the chat
        // button opens UiDuihua instead.
        c.pause().stop().restart();
        settle();
        tap(ui, R.id.liao_liao);
        assertEquals(bob, awaitStarted(ui, UiDuihua.class).getStringExtra("userId"));
    }

    @Test
    public void searchMapTappedBeforeMyDataArrivesStillGetsTheAddMarker() throws Exception {
        threeUsers();
        final UiSearch ui;
        synchronized (StubServer.DB) { // the server answers only after the tap
            ui = Robolectric.buildActivity(UiSearch.class).setup().get();
            MapView map = ui.findViewById(R.id.id_bmapView);
            long t = SystemClock.uptimeMillis();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                map.onTouchEvent(MotionEvent.obtain(t, t, action, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        }
        settle();
        // The tap comes before my data loads, but the screen still ends up with exactly one add
        // marker.
        assertEquals(1, pins(ui, R.id.id_bmapView, "0").size());
    }

    @Test
    public void personEvaluationsSurvivePauseAndAFailedPageAndRefreshReturnsAfterAnEmptyMapTab() throws Exception {
        threeUsers();
        for (int i = 0; i < 20; i++) StubServer.DB.insert("evaluate", new Row("fromid", cat, "toid", bob, "content", "评" + i));
        Intent in = new Intent().putExtra("userId", bob).putExtra("userName", "Bob");
        ActivityController<UiPerson> c = Robolectric.buildActivity(UiPerson.class, in).setup();
        UiPerson ui = c.get();
        settle();
        ListView list = ui.findViewById(R.id.list_view);
        // A plain pause and resume keeps the first 10 of the 20 evaluations.
        c.pause().resume();
        assertEquals(10, list.getAdapter().getCount());
        tap(ui, R.id.xiang_kan); // Bob has no requests: refresh is greyed out
        assertTrue(!ui.findViewById(R.id.geng_xin).isClickable());
        // Returning to the evaluation tab makes refresh clickable again.
        tap(ui, R.id.ping_jian);
        tap(ui, R.id.geng_xin); // page 2, full
        tap(ui, R.id.geng_xin); // page 3 does not exist: page 2 stays shown
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(!ui.findViewById(R.id.geng_xin).isClickable());
    }
}
