/*
 * Robolectric tests for the column, subscription, short-post and barrage-wall screens, run against
 * the in-process StubServer. Each test seeds data with api() calls, logs in as one user with
 * loginAs and builds an activity. It then waits with await, awaitToast or awaitStarted for the
 * asynchronous loads, toasts and started intents, and asserts on views and on StubServer.DB rows.
 * The small helpers create users and columns and read list rows, texts and background resource
 * ids. pagesOverPauseAndRestart checks that paging holds over lifecycle changes, and several tests
 * advance the main looper clock to step the barrage rotation.
 */
package com.selvavio.qianliyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.selvavio.base.C;
import com.selvavio.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Columns, following, my column, short posts and the barrage wall, with two users. */
public class ColumnsPostsTest extends AppTestBase {

    /**
     * Every user in these tests is registered with this password, so loginAs can switch between
     * them without tracking passwords.
     */
    private static final String PASS = "secret1";

    /** Registers a customer and returns a fresh session id for setup calls. */
    private static String[] user(String phone, String nickname) throws Exception {
        // register returns the customer id, and a separate login supplies the "sid" needed by
        // later api calls; callers use index 0 as the id and index 1 as the session.
        String id = register(phone, PASS, nickname);
        return new String[]{id, login(phone, PASS).getString("sid")};
    }

    private static String column(String sid, String name) throws Exception {
        api("/columns/columnsCreate", "sid", sid, "name", name, "content", "简介");
        // The new column is found again by its name, so each test gives its columns distinct
        // names; reusing a name could return another column's id.
        return StubServer.DB.first("columns", c -> c.get("columname").equals(name)).get("id");
    }

    private static View row(ListView list, int pos) {
        // Passing a null convertView makes the adapter inflate and bind a new row, so assertions
        // see the bound data even for positions the ListView has not laid out.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int face(View v, int id) {
        // Returns the resource id that the background drawable was created from, read through its
        // Robolectric shadow; tests compare it with the C.resourceNames entry at the index passed
        // as faceId to /face/faceCreate.
        return shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void globeListsAndPagesColumnsFollowsAndEnters() throws Exception {
        String[] owner = user("13800000001", "甲");
        api("/face/faceCreate", "sid", owner[1], "faceId", "5");
        column(owner[1], "甲的专栏");
        // Ten more users with one column each; the phones run from 13800000012 to 13800000021,
        // which keeps them clear of the owner's number. Together with the owner's and 丙's columns
        // this makes 12 columns.
        for (int i = 2; i <= 11; i++) column(user("138000000" + (10 + i), "u" + i)[1], "专栏" + i);
        String[] viewer = user("13900000001", "乙");
        // The viewer follows only 丙's column, which is created last, so it lands at position 11 of
        // the full list and is the only row under the follow tab.
        api("/subscribe/subscribeCreate", "sid", viewer[1], "columnsId", column(user("13900000002", "丙")[1], "丙的专栏"));

        loginAs("13900000001", PASS);
        UiGlobe ui = Robolectric.buildActivity(UiGlobe.class).setup().get();
        ListView list = ui.findViewById(R.id.list_view);
        // The first page holds 10 of the 12 columns, starting with the first one created. Its
        // owner set faceId 5, and the second column's owner set none, which is checked against
        // index 0.
        await(() -> list.getAdapter().getCount() == 10);
        assertEquals("甲的专栏", text(row(list, 0), R.id.tpl_list_column_text_name));
        assertEquals(C.resourceNames[5], face(row(list, 0), R.id.tpl_list_column_image_face));
        assertEquals(C.resourceNames[0], face(row(list, 1), R.id.tpl_list_column_image_face));
        // One more page brings the count to 12. With nothing left to load the column button stops
        // being clickable.
        ui.findViewById(R.id.column).performClick();
        await(() -> list.getAdapter().getCount() == 12);
        assertFalse(ui.findViewById(R.id.column).isClickable());
        // Position 11 is 丙's column, and its id must arrive as the "columnId" extra of UiColumn.
        list.performItemClick(null, 11, 11);
        Intent open = awaitStarted(ui, UiColumn.class);
        assertEquals(StubServer.DB.first("columns", c -> c.get("columname").equals("丙的专栏")).get("id"),
                open.getStringExtra("columnId"));

        ui.findViewById(R.id.follow).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("丙的专栏", text(row(list, 0), R.id.tpl_list_column_text_name));

        Button enter = ui.findViewById(R.id.enter);
        // The viewer owns no column, so the button waits for the globe_add text and leads to
        // UiApply. The owner below has one, so the text is globe_in and the button leads to
        // UiSubscribe.
        await(() -> string(R.string.globe_add).equals(enter.getText().toString()));
        enter.performClick();
        awaitStarted(ui, UiApply.class);

        loginAs("13800000001", PASS);
        UiGlobe mine = Robolectric.buildActivity(UiGlobe.class).setup().get();
        Button myEnter = mine.findViewById(R.id.enter);
        await(() -> string(R.string.globe_in).equals(myEnter.getText().toString()));
        myEnter.performClick();
        awaitStarted(mine, UiSubscribe.class);
    }

    @Test
    public void applyRefusesEmptyAndLongNamesThenCreatesColumn() throws Exception {
        String id = user("13800000001", "甲")[0];
        loginAs("13800000001", PASS);
        UiApply ui = Robolectric.buildActivity(UiApply.class).setup().get();
        // Agreeing hides the clause and reveals the application form.
        ui.findViewById(R.id.agree).performClick();
        assertEquals(View.GONE, ui.findViewById(R.id.clause).getVisibility());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.apply).getVisibility());
        EditText name = ui.findViewById(R.id.name);
        ((EditText) ui.findViewById(R.id.content)).setText("每天一段街景");
        // The description is filled but the name is empty, so the request is refused with
        // apply_null.
        ui.findViewById(R.id.shenqing).performClick();
        awaitToast(string(R.string.apply_null));
        // A ten-character name is refused with apply_full, while the six-character name below is
        // accepted; the empty table shows neither refusal reached the server.
        name.setText("一二三四五六七八九十");
        ui.findViewById(R.id.shenqing).performClick();
        awaitToast(string(R.string.apply_full));
        assertTrue(StubServer.DB.table("columns").isEmpty());

        name.setText("街景九字以内");
        ui.findViewById(R.id.shenqing).performClick();
        awaitToast(string(R.string.apply_success));
        awaitStarted(ui, UiGlobe.class);
        // The created column belongs to the logged-in customer, whose id register returned.
        assertEquals(id, StubServer.DB.first("columns", c -> c.get("columname").equals("街景九字以内")).get("customerid"));
    }

    @Test
    public void secondColumnIsRefusedAndEmptyListsShowTheirNotices() throws Exception {
        String[] owner = user("13800000001", "甲");
        String columnId = column(owner[1], "甲的专栏");
        loginAs("13800000001", PASS);
        UiApply apply = Robolectric.buildActivity(UiApply.class).setup().get();
        ((EditText) apply.findViewById(R.id.name)).setText("第二个专栏");
        ((EditText) apply.findViewById(R.id.content)).setText("简介");
        // The owner already has a column, so a second application is refused with apply_fail and
        // the table still holds one row.
        apply.findViewById(R.id.shenqing).performClick();
        awaitToast(string(R.string.apply_fail));
        assertEquals(1, StubServer.DB.table("columns").size());

        Intent start = new Intent().putExtra("userId", owner[0]).putExtra("columnId", columnId);
        // The column has no videos, so the screen toasts column_null, shows the log notice and
        // disables the next button.
        UiColumn column = Robolectric.buildActivity(UiColumn.class, start).setup().get();
        awaitToast(string(R.string.column_null));
        assertEquals(View.VISIBLE, column.findViewById(R.id.log).getVisibility());
        assertFalse(column.findViewById(R.id.next).isClickable());

        UiGlobe globe = Robolectric.buildActivity(UiGlobe.class).setup().get();
        await(() -> ((ListView) globe.findViewById(R.id.list_view)).getAdapter().getCount() == 1);
        // The owner follows nothing, so the follow tab empties the list and shows the
        // globe_dingyue notice.
        globe.findViewById(R.id.follow).performClick();
        TextView notice = globe.findViewById(R.id.log_text);
        await(() -> string(R.string.globe_dingyue).equals(notice.getText().toString()));
        assertEquals(View.VISIBLE, globe.findViewById(R.id.log).getVisibility());
        assertEquals(0, ((ListView) globe.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void otherUserSubscribesUnsubscribesAndPlaysColumnVideo() throws Exception {
        String[] owner = user("13800000001", "甲");
        String columnId = column(owner[1], "甲的专栏");
        // The only video in this test's DB belongs to the owner, and its name is built from the
        // owner's id.
        api("/video/videoCreate", "sid", owner[1], "name", owner[0] + "_1.mp4", "latitude", "39.9", "longitude", "116.4");
        user("13900000001", "乙");
        loginAs("13900000001", PASS);
        Intent start = new Intent().putExtra("userId", owner[0]).putExtra("columnId", columnId);
        UiColumn ui = Robolectric.buildActivity(UiColumn.class, start).setup().get();
        TextView count = ui.findViewById(R.id.subscribe);
        Button add = ui.findViewById(R.id.add);
        ListView list = ui.findViewById(R.id.list_view);
        // Count text, video row and button text load asynchronously, so all three are waited for
        // together before any of them is asserted.
        await(() -> "订阅：0".equals(count.getText().toString()) && list.getAdapter().getCount() == 1
                && string(R.string.column_add).equals(add.getText().toString()));
        assertEquals("专栏作者：甲", ((TextView) ui.findViewById(R.id.name)).getText().toString());

        // The first tap subscribes (column_success1, count 1, button switches to column_delete);
        // the second unsubscribes (column_success2, count 0) and leaves the subscribe table empty.
        add.performClick();
        awaitToast(string(R.string.column_success1));
        await(() -> "订阅：1".equals(count.getText().toString()));
        assertEquals(string(R.string.column_delete), add.getText().toString());
        add.performClick();
        awaitToast(string(R.string.column_success2));
        await(() -> "订阅：0".equals(count.getText().toString()));
        assertTrue(StubServer.DB.table("subscribe").isEmpty());

        // The play button in the row starts PlayPermission with the video's id and file name; the
        // test expects "1" for this single video.
        row(list, 0).findViewById(R.id.tpl_list_video_button_play).performClick();
        Intent play = awaitStarted(ui, PlayPermission.class);
        assertEquals("1", play.getStringExtra("videoId"));
        assertEquals(owner[0] + "_1.mp4", play.getStringExtra("videoName"));
    }

    @Test
    public void myColumnShowsCountsAndSubscribers() throws Exception {
        String[] owner = user("13800000001", "甲");
        String columnId = column(owner[1], "甲的专栏");
        api("/video/videoCreate", "sid", owner[1], "name", owner[0] + "_1.mp4");
        // Three play updates on video 1 make the owner's play count read 播放：3.
        for (int i = 0; i < 3; i++) api("/plays/updatePlays", "videoId", "1");
        String[] fan = user("13900000001", "乙");
        api("/face/faceCreate", "sid", fan[1], "faceId", "4");
        // The fan sets faceId 4 and subscribes, so the owner sees one subscriber row showing that
        // face and the fan's nickname.
        api("/subscribe/subscribeCreate", "sid", fan[1], "columnsId", columnId);

        loginAs("13800000001", PASS);
        UiSubscribe ui = Robolectric.buildActivity(UiSubscribe.class).setup().get();
        ListView list = ui.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 1
                && "播放：3".equals(((TextView) ui.findViewById(R.id.play)).getText().toString()));
        assertEquals("订阅：1", ((TextView) ui.findViewById(R.id.subscribe)).getText().toString());
        View fanRow = row(list, 0);
        assertEquals("乙", text(fanRow, R.id.tpl_list_subscribe_text_name));
        assertEquals("在线", text(fanRow, R.id.tpl_list_subscribe_text_online));
        assertEquals(C.resourceNames[4], face(fanRow, R.id.tpl_list_subscribe_image_face));
        // With a single subscriber there is no further page, so xia_ye is hidden.
        assertEquals(View.GONE, ui.findViewById(R.id.xia_ye).getVisibility());
        list.performItemClick(null, 0, 0);
        assertEquals(fan[0], awaitStarted(ui, UiPerson.class).getStringExtra("userId"));
    }

    @Test
    public void shuoshuoRefusesBadPostsPostsPagesAndOpensAuthor() throws Exception {
        String[] other = user("13900000001", "乙");
        // Eleven posts by the other user, created in order, so 旧说说11 is the newest.
        for (int i = 1; i <= 11; i++) api("/article/articleCreate", "sid", other[1], "content", "旧说说" + i);
        String me = user("13800000001", "甲")[0];
        loginAs("13800000001", PASS);
        UiShuoshuo ui = Robolectric.buildActivity(UiShuoshuo.class).setup().get();
        ListView list = ui.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 10);
        // The first page shows the 10 newest posts with the newest on top; the row text carries
        // the 说说： prefix.
        assertEquals("说说：旧说说11", text(row(list, 0), R.id.tpl_list_article_content));

        ui.findViewById(R.id.write).performClick();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.shuxie).getVisibility());
        EditText content = ui.findViewById(R.id.content);
        // Whitespace-only content is refused with shuoshuo_bukong.
        content.setText("   ");
        ui.findViewById(R.id.send).performClick();
        awaitToast(string(R.string.shuoshuo_bukong));
        // A 141-character text, built by filling a char array of NULs and replacing each with one
        // character, is refused with shuoshuo_duoliao; the table still holds the 11 seeded posts.
        content.setText(new String(new char[141]).replace('\0', '字'));
        ui.findViewById(R.id.send).performClick();
        awaitToast(string(R.string.shuoshuo_duoliao));
        assertEquals(11, StubServer.DB.table("article").size());

        content.setText("新说说");
        ui.findViewById(R.id.send).performClick();
        awaitToast(string(R.string.shuoshuo_chenggong));
        // After a successful post the list reloads page one: still 10 rows, with the new post on
        // top, and the writing panel shuxie closes.
        await(() -> list.getAdapter().getCount() == 10 && "说说：新说说".equals(text(row(list, 0), R.id.tpl_list_article_content)));
        assertEquals(View.GONE, ui.findViewById(R.id.shuxie).getVisibility());
        // The new post is the twelfth article row, with id "12", and belongs to the logged-in
        // user.
        assertEquals(me, StubServer.DB.find("article", "12").get("customerid"));

        // Page two adds the two remaining posts for 12 rows in all, and the next button is then
        // hidden.
        ui.findViewById(R.id.next).performClick();
        await(() -> list.getAdapter().getCount() == 12);
        assertEquals(View.GONE, ui.findViewById(R.id.next).getVisibility());
        // Row 0 is the user's own post, so tapping it only toasts shuoshuo_ziji. Row 11 is the
        // oldest post and opens UiPerson with its author's id and nickname.
        list.performItemClick(null, 0, 0);
        awaitToast(string(R.string.shuoshuo_ziji));
        list.performItemClick(null, 11, 11);
        Intent person = awaitStarted(ui, UiPerson.class);
        assertEquals(other[0], person.getStringExtra("userId"));
        assertEquals("乙", person.getStringExtra("userName"));
    }

    @Test
    public void barrageWallShowsNewestSendsAndLocatesSender() throws Exception {
        String[] other = user("13900000001", "乙");
        // The sender's location is stored so the barrage wall can later centre the map on it.
        api("/latlng/latlngCreate", "sid", other[1], "latitude", "31.23", "longitude", "121.47");
        api("/barrage/barrageCreate", "sid", other[1], "content", "早");
        api("/barrage/barrageCreate", "sid", other[1], "content", "晚");
        user("13800000001", "甲");
        loginAs("13800000001", PASS);
        UiShuashua ui = Robolectric.buildActivity(UiShuashua.class).setup().get();
        TextView one = ui.findViewById(R.id.one), two = ui.findViewById(R.id.two);
        // Slot one holds the newest barrage (晚) and slot two the older one; with only two barrages
        // the third slot is hidden.
        await(() -> "晚".equals(one.getText().toString()));
        assertEquals("早", two.getText().toString());
        assertEquals(View.GONE, ui.findViewById(R.id.three).getVisibility());

        EditText content = ui.findViewById(R.id.content);
        // Sending with an empty field is refused with brush_fail.
        ui.findViewById(R.id.send).performClick();
        awaitToast(string(R.string.brush_fail));
        // Twenty-one characters are refused with danmu_duoliao, and the table still holds the two
        // seeded rows.
        content.setText("一二三四五六七八九十一二三四五六七八九十一");
        ui.findViewById(R.id.send).performClick();
        awaitToast(string(R.string.danmu_duoliao));
        assertEquals(2, StubServer.DB.table("barrage").size());
        content.setText("大家好");
        ui.findViewById(R.id.send).performClick();
        awaitToast(string(R.string.brush_success));
        // A sent barrage takes slot one and the previous newest moves down to slot two.
        await(() -> "大家好".equals(one.getText().toString()));
        assertEquals("晚", two.getText().toString());
        content.setText("再见");
        ui.findViewById(R.id.send).performClick();
        await(() -> "再见".equals(one.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // one tick: each slot one step on
        // Newest first the list is 再见, 大家好, 晚, 早. After one tick, 再见 moves down to slot two and
        // slot one wraps round to the oldest entry, 早.
        assertEquals("早", one.getText().toString());
        assertEquals("再见", two.getText().toString());

        // Slot two now shows the user's own barrage, so tapping it only toasts brush_self.
        two.performClick();
        awaitToast(string(R.string.brush_self));
        // Slot one shows the other user's barrage. Tapping it hides the pu_bu list and adds a
        // marker view as the map's first child, with the map centred on the stored latitude 31.23.
        one.performClick();
        MapView map = ui.findViewById(R.id.id_mapView);
        await(() -> map.getChildAt(0) instanceof ImageView);
        assertEquals(31.23, map.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(View.GONE, ui.findViewById(R.id.pu_bu).getVisibility());
        map.getChildAt(0).performClick();
        awaitToast("“乙”当前所在的位置");
        // The space button asks for confirmation, and the positive button opens UiPerson for the
        // barrage's sender.
        ui.findViewById(R.id.space).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(other[0], awaitStarted(ui, UiPerson.class).getStringExtra("userId"));
    }

    /** Pages on, pauses and resumes twice (rows kept), then leaves and comes back: page 1, and "next" gives page 2 again. */
    private static void pagesOverPauseAndRestart(ActivityController<? extends Activity> c, int next, int all) {
        // next is the id of the paging button and all is the row count expected after one extra
        // page.
        ListView list = c.get().findViewById(R.id.list_view);
        View nextButton = c.get().findViewById(next);
        // The first page shows 10 rows before paging begins.
        await(() -> list.getAdapter().getCount() == 10);
        nextButton.performClick();
        await(() -> list.getAdapter().getCount() == all);
        c.pause().resume().pause().resume(); // the second pause keeps the rows too
        assertEquals(all, list.getAdapter().getCount());
        // A full stop and restart reloads from page one, re-enabling the paging button. The last
        // tap must then yield page two again, not a third page.
        c.pause().stop().restart().resume();
        await(() -> list.getAdapter().getCount() == 10);
        assertTrue(nextButton.isClickable() && nextButton.getVisibility() == View.VISIBLE);
        nextButton.performClick();
        await(() -> list.getAdapter().getCount() == all);
    }

    @Test
    public void columnPostsAndSubscribersKeepRowsOverPauseAndPageAgainAfterReturn() throws Exception {
        String[] owner = user("13800000001", "甲");
        String columnId = column(owner[1], "甲的专栏");
        // Eleven videos, posts and subscribers give each of the three screens a full first page
        // plus one more row. The fans' phones run from 13900000011 to 13900000021.
        for (int i = 1; i <= 11; i++) {
            api("/video/videoCreate", "sid", owner[1], "name", owner[0] + "_" + i + ".mp4");
            api("/article/articleCreate", "sid", owner[1], "content", "说说" + i);
            api("/subscribe/subscribeCreate", "sid", user("139000000" + (10 + i), "粉" + i)[1], "columnsId", columnId);
        }
        loginAs("13800000001", PASS);
        Intent start = new Intent().putExtra("userId", owner[0]).putExtra("columnId", columnId);
        pagesOverPauseAndRestart(Robolectric.buildActivity(UiColumn.class, start).setup(), R.id.next, 11);
        pagesOverPauseAndRestart(Robolectric.buildActivity(UiShuoshuo.class).setup(), R.id.next, 11);
        // UiSubscribe pages with xia_ye rather than next.
        pagesOverPauseAndRestart(Robolectric.buildActivity(UiSubscribe.class).setup(), R.id.xia_ye, 11);
    }

    @Test
    public void globeKeepsRowsOverPauseAndComesBackOnColumnsPageOne() throws Exception {
        // Twelve columns by twelve owners; 专栏1 is created first.
        for (int i = 1; i <= 12; i++) column(user("138000000" + (10 + i), "u" + i)[1], "专栏" + i);
        api("/subscribe/subscribeCreate", "sid", user("13900000001", "乙")[1], "columnsId",
                StubServer.DB.first("columns", c -> c.get("columname").equals("专栏1")).get("id"));
        loginAs("13900000001", PASS);
        ActivityController<UiGlobe> c = Robolectric.buildActivity(UiGlobe.class).setup();
        // On the globe the column button does the paging, and the full list holds 12 rows.
        pagesOverPauseAndRestart(c, R.id.column, 12);
        ListView list = c.get().findViewById(R.id.list_view);
        c.pause().resume();
        // After a plain pause and resume the 12 rows are kept, so position 11 still resolves to
        // 专栏12, the last column created.
        list.performItemClick(null, 11, 11);
        assertEquals(StubServer.DB.first("columns", x -> x.get("columname").equals("专栏12")).get("id"),
                awaitStarted(c.get(), UiColumn.class).getStringExtra("columnId"));

        Button follow = c.get().findViewById(R.id.follow);
        // 乙 follows only 专栏1, so the follow tab shows one row.
        follow.performClick();
        await(() -> list.getAdapter().getCount() == 1);
        // Coming back after a stop resets the screen to the columns tab, page one: 10 rows, the
        // button reads globe_follow, and paging reaches 12 again.
        c.pause().stop().restart().resume();
        await(() -> list.getAdapter().getCount() == 10);
        assertEquals(string(R.string.globe_follow), follow.getText().toString());
        c.get().findViewById(R.id.column).performClick();
        await(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void barrageWallGoesOnAfterRefusedSendsAndPausesAndStopsAtDestroy() throws Exception {
        String[] other = user("13900000001", "乙");
        api("/latlng/latlngCreate", "sid", other[1], "latitude", "31.23", "longitude", "121.47");
        for (int i = 1; i <= 5; i++) api("/barrage/barrageCreate", "sid", other[1], "content", "弹幕" + i);
        user("13800000001", "甲");
        loginAs("13800000001", PASS);
        ActivityController<UiShuashua> c = Robolectric.buildActivity(UiShuashua.class).setup();
        UiShuashua ui = c.get();
        TextView one = ui.findViewById(R.id.one);
        await(() -> "弹幕5".equals(one.getText().toString()));
        ((EditText) ui.findViewById(R.id.content)).setText("一二三四五六七八九十一二三四五六七八九十一");
        ui.findViewById(R.id.send).performClick();
        // The barrage is added on the server after the first load, so it can appear only once the
        // wall reloads page one.
        api("/barrage/barrageCreate", "sid", other[1], "content", "新的");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(72)); // a whole cycle: the next page, then page 1 again
        await(() -> "新的".equals(one.getText().toString()));

        // Picking the top barrage hides the pu_bu list.
        one.performClick();
        await(() -> ui.findViewById(R.id.pu_bu).getVisibility() == View.GONE);
        ui.findViewById(R.id.send).performClick(); // long text refused
        assertEquals(View.VISIBLE, ui.findViewById(R.id.sault).getVisibility());
        ((EditText) ui.findViewById(R.id.content)).setText("");
        ui.findViewById(R.id.send).performClick(); // empty text refused by the server
        awaitToast(string(R.string.brush_fail));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.sault).getVisibility());
        // Tapping sault brings the list back.
        ui.findViewById(R.id.sault).performClick();
        await(() -> ui.findViewById(R.id.pu_bu).getVisibility() == View.VISIBLE);

        one.performClick(); // picks 乙: the list hides and the rotation stops
        settle();
        // A pause and resume after the pick shows the list again and restarts the rotation, so the
        // slot text changes within two seconds.
        c.pause().resume();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.pu_bu).getVisibility());
        String shown = one.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(shown, one.getText().toString());

        // Once the activity is destroyed the rotation stays still, so the text is unchanged after
        // two more seconds.
        c.pause().stop().destroy();
        shown = one.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, one.getText().toString());
    }

    @Test
    public void barrageWallPagesOnFromPageOneAfterReturn() throws Exception {
        String sid = user("13900000001", "乙")[1];
        for (int i = 1; i <= 15; i++) api("/barrage/barrageCreate", "sid", sid, "content", "弹幕" + i);
        loginAs("13900000001", PASS);
        ActivityController<UiShuashua> c = Robolectric.buildActivity(UiShuashua.class).setup();
        TextView one = c.get().findViewById(R.id.one);
        // Page one starts at 弹幕15. A page two that starts at 弹幕5 means 10 barrages per page, 弹幕15
        // down to 弹幕6.
        await(() -> "弹幕15".equals(one.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(72)); // a whole cycle: page 2
        await(() -> "弹幕5".equals(one.getText().toString()));
        // Returning after a stop starts again from page one, and a further cycle reaches page two
        // rather than an empty third page.
        c.pause().stop().restart().resume();
        await(() -> "弹幕15".equals(one.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(72));
        await(() -> "弹幕5".equals(one.getText().toString()));
    }
}
