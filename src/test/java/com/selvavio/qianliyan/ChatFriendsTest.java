/*
 * Robolectric tests that drive the chat, friend, request, invite and recommendation screens
 * against StubServer, checking both what the screens show and the rows left in StubServer.DB.
 * Before each test twoUsers registers A and B. Each test then seeds server state with as(), logs
 * in through the UI, opens a screen with open(), and waits on await or shown for the replies that
 * arrive asynchronously. holdReplies keeps BaseUi's TASKS executor busy so a test can look at a
 * screen before its replies land. tick moves the main looper past one poll interval. Contacts and
 * RefusingSms replace the contacts provider and SMS sending for the invite tests.
 */
package com.selvavio.qianliyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.selvavio.base.BaseUi;
import com.selvavio.stub.Row;
import com.selvavio.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/** Chat with non-friends and friends, history, friends, conversations, requests, invites, recommendations. */
public class ChatFriendsTest extends AppTestBase {

    private static final String PA = "13800000001", PB = "13800000002", PW = "secret1";
    /**
     * a and b are the ids that register returns. key joins them as "a.b" (for ids 1 and 2 that is
     * "1.2") and is sent as the talk mold and chatMold for this pair.
     */
    private String a, b, key;

    /**
     * Runs before every test, so each test starts with A named 小明 and B named 小红, both using the
     * password PW.
     */
    @Before
    public void twoUsers() throws Exception {
        a = register(PA, PW, "小明");
        b = register(PB, PW, "小红");
        key = a + "." + b;
    }

    @Test
    public void messageToNonFriendReachesBothAndTheOthersConversations() throws Exception {
        loginAs(PA, PW);
        UiLiaoliao ui = open(UiLiaoliao.class, "fromUi", "2", "userId", b, "userName", "小红");
        EditText content = ui.findViewById(R.id.content);
        // A message of spaces only is refused, as is the 301-character one below; the talk table
        // stays empty, which shows neither reached the server.
        content.setText("   ");
        ui.findViewById(R.id.send).performClick();
        shown(string(R.string.liaoliao_neikong));
        // A char array starts as NUL characters, so the replace gives 301 copies of 字. That is one
        // more than the screen accepts, going by the toast and the empty talk table.
        content.setText(new String(new char[301]).replace('\0', '字'));
        ui.findViewById(R.id.send).performClick();
        shown(string(R.string.liaoliao_dayu));
        assertTrue(StubServer.DB.table("talk").isEmpty());

        content.setText("你好");
        ui.findViewById(R.id.send).performClick();
        ListView mine = list(ui);
        // The first message also creates the chat row, so the test waits for both the list row and
        // the table row.
        await(() -> count(mine) == 1 && StubServer.DB.table("chat").size() == 1);
        assertEquals(View.VISIBLE, row(mine, 0).findViewById(R.id.to).getVisibility());
        assertEquals("user", StubServer.DB.table("chat").get(0).get("topic"));

        // Logging in as B and opening the same pair from the other side must show A's text as a
        // received row. B's conversation list must then name A.
        loginAs(PB, PW);
        UiLiaoliao other = open(UiLiaoliao.class, "fromUi", "2", "userId", a, "userName", "小明");
        ListView theirs = list(other);
        await(() -> count(theirs) == 1);
        assertEquals("你好", text(row(theirs, 0), R.id.from_content));
        UiJiaoliu chats = open(UiJiaoliu.class);
        await(() -> count(list(chats)) == 1);
        assertEquals("小明", text(row(list(chats), 0), R.id.tpl_list_chat_text_name));
    }

    @Test
    public void conversationOpensWithItsTopicOnTheMap() throws Exception {
        // B gets one coin before posting the request. as() fails the test unless the server
        // answers 10000.
        user(b).set("integration", "1");
        as(PB, "/request/requestCreate", "latitude", "39.9", "longitude", "116.4", "content", "看看天安门");
        as(PA, "/talk/talkCreate", "toId", b, "mold", key, "message", "我在附近");
        // topic "3" with topicId "1" points the conversation at the request just created. The
        // intent checked below shows the screen turns this into chatTopic "request".
        as(PA, "/chat/chatCreate", "topic", "3", "topicId", "1", "targetId", b, "chatMold", key);
        loginAs(PB, PW);
        UiJiaoliu ui = open(UiJiaoliu.class);
        ListView lv = list(ui);
        await(() -> count(lv) == 1);
        assertEquals("在线", text(row(lv, 0), R.id.tpl_list_chat_text_online));
        click(lv, 0);
        Intent i = awaitStarted(ui, UiLiaoliao.class);
        assertEquals("request", i.getStringExtra("chatTopic"));
        // awaitStarted only returns the intent the screen started, so the target screen is built
        // by hand from that intent.
        UiLiaoliao chat = Robolectric.buildActivity(UiLiaoliao.class, i).setup().get();
        String uptime = StubServer.DB.find("request", "1").get("uptime");
        await(() -> markers(chat).size() == 1 && count(list(chat)) == 1);
        // The expected text takes uptime from the stored request row, so it matches whatever time
        // the server recorded.
        assertEquals("想看创建的时间:" + uptime, text(chat, R.id.content_text));
        assertEquals(39.9, centre(chat).latitude, 1e-9);
        markers(chat).get(0).performClick();
        shown("想看创建：" + uptime);
    }

    @Test
    public void friendRequestFromChatIsAcceptedInRequests() throws Exception {
        loginAs(PA, PW);
        UiLiaoliao ui = open(UiLiaoliao.class, "fromUi", "2", "userId", b, "userName", "小红");
        await(() -> ui.findViewById(R.id.tianjia).getVisibility() == View.VISIBLE);
        ui.findViewById(R.id.apply).performClick();
        // An empty reason is refused with a toast. Only the second apply, with text, succeeds and
        // relabels the button.
        confirm("");
        shown(string(R.string.liaoliao_shuru));
        ui.findViewById(R.id.apply).performClick();
        confirm("交个朋友吧");
        shown(string(R.string.liaoliao_success));
        assertEquals(string(R.string.liaoliao_yi), ((TextView) ui.findViewById(R.id.apply)).getText().toString());

        loginAs(PB, PW);
        UiShenqing sq = open(UiShenqing.class);
        ListView lv = list(sq);
        await(() -> count(lv) == 1);
        assertEquals("名称：小明", text(row(lv, 0), R.id.tpl_list_apply_name));
        click(lv, 0);
        // The dialog joins the applicant's name with the text A typed in the request.
        assertEquals("小明说：交个朋友吧", shadowOf(dialog()).getMessage().toString());
        confirm(null);
        shown("小明" + string(R.string.shenqing_success));
        assertEquals(1, StubServer.DB.table("friend").size());
        // After an accept, page 1 is loaded again and is now empty, so the empty-list toast
        // follows the success toast.
        shown(string(R.string.shengqing_meiyou)); // page 1 reloaded: nothing pending
    }

    @Test
    public void makeFriendFromAKnowNoteGivesThreeCoins() throws Exception {
        // B is seeded with 5 coins and ends with 1. Between posting the note and the friendship
        // made here, B's balance drops by 4 while A gains 3.
        user(b).set("integration", "5");
        as(PB, "/know/knowCreate", "latitude", "39.9", "longitude", "116.4", "content", "交朋友");
        loginAs(PA, PW);
        // fromUi "3" with inModel "2" opens the screen on B's note. The screen offers friendship
        // at once, and the chat is stored with topic "know".
        UiLiaoliao ui = open(UiLiaoliao.class, "fromUi", "3", "inModel", "2", "userId", b, "userName", "小红",
                "id", "1", "latitude", "39.9", "longitude", "116.4", "uptime", "t", "content", "交朋友");
        await(() -> dialog() != null);
        assertEquals("结交小红成为好友，即可获得3个金币", shadowOf(dialog()).getMessage().toString());
        confirm(null);
        shown(string(R.string.liaoliao_youcheng));
        assertEquals(View.GONE, ui.findViewById(R.id.tianjia).getVisibility());
        assertEquals("3", user(a).get("integration"));
        assertEquals("1", user(b).get("integration"));
        assertEquals("know", StubServer.DB.table("chat").get(0).get("topic"));
    }

    @Test
    public void wantToSeeReplyOpensRecordOnlyWithin100mOfItsSpot() throws Exception {
        user(b).set("integration", "1");
        as(PB, "/request/requestCreate", "latitude", "39.9", "longitude", "116.4", "content", "看看天安门");
        // 0.02 degrees of latitude is about 2.2 km, so B is far from the spot.
        as(PB, "/latlng/latlngCreate", "latitude", "39.92", "longitude", "116.4"); // poster stands 2 km away
        // 0.0003 degrees of latitude is about 0.0003 × 111 km, or 33 m, which is inside the 100 m
        // limit.
        as(PA, "/latlng/latlngCreate", "latitude", "39.9003", "longitude", "116.4"); // 33 m from the spot
        loginAs(PA, PW);
        UiLiaoliao ui = open(UiLiaoliao.class, "fromUi", "3", "inModel", "1", "userId", b, "userName", "小红",
                "id", "1", "latitude", "39.9", "longitude", "116.4", "uptime", "t", "content", "看看天安门");
        await(() -> markers(ui).size() == 2); // the spot and its poster
        assertEquals("小红的想看:看看天安门", text(ui, R.id.content_text));
        ui.findViewById(R.id.reply).performClick();
        // The record screen receives the request id and the spot's coordinates as string extras.
        Intent rec = awaitStarted(ui, RecordPermission.class);
        assertEquals("1", rec.getStringExtra("requestId"));
        assertEquals("39.9", rec.getStringExtra("latitude"));

        // A's newest position, 0.01 degrees or about 1.1 km from the spot, is the one the second
        // reply check uses. The reply is refused and nothing is started.
        as(PA, "/latlng/latlngCreate", "latitude", "39.91", "longitude", "116.4"); // 1.1 km
        ui.findViewById(R.id.reply).performClick();
        shown(string(R.string.liaoliao_yuanliao));
        assertNull(shadowOf(ui).getNextStartedActivity());
    }

    @Test
    public void friendsListEachOtherAndOpenTheFriendChat() throws Exception {
        befriend();
        // Each row holds the phone to log in with, the friend name that phone should see, and the
        // id the friend chat must be opened for.
        String[][] sides = {{PA, "小红", b}, {PB, "小明", a}};
        for (String[] side : sides) {
            loginAs(side[0], PW);
            UiHaoyou ui = open(UiHaoyou.class);
            await(() -> count(list(ui)) == 1);
            assertEquals(side[1], text(row(list(ui), 0), R.id.tpl_list_friend_text_name));
            click(list(ui), 0);
            Intent i = awaitStarted(ui, UiDuihua.class);
            assertEquals(side[2], i.getStringExtra("userId"));
        }
    }

    @Test
    public void friendChatShowsTalksOnlineStateAndFriendOnMap() throws Exception {
        UiDuihua ui = friendChat();
        ListView lv = list(ui);
        // Waits for B's message and for the online label together, since both come from separate
        // replies.
        await(() -> count(lv) == 1 && text(ui, R.id.online).equals("小红【在线】"));
        ((EditText) ui.findViewById(R.id.content)).setText("收到");
        ui.findViewById(R.id.write).performClick();
        await(() -> count(lv) == 2);
        // A's own message is row 1 and fills to_content, while B's earlier message stays row 0.
        assertEquals("收到", text(row(lv, 1), R.id.to_content));

        ui.findViewById(R.id.location).performClick();
        await(() -> markers(ui).size() == 1);
        assertEquals(View.VISIBLE, ui.findViewById(R.id.mapView).getVisibility());
        // friendChat puts B at 39.95 and A at 31.2, so a centre of 39.95 shows the map follows the
        // friend.
        assertEquals(39.95, centre(ui).latitude, 1e-9); // the friend's place, not one's own
    }

    @Test
    public void friendChatGivesCoinsWithinTheBalance() throws Exception {
        // With a balance of 1, giving 2 is refused and giving 1 moves A from 1 to 0 and B from 0
        // to 1.
        user(a).set("integration", "1");
        UiDuihua ui = friendChat();
        ui.findViewById(R.id.coins).performClick();
        // Lets the balance reply arrive before the coin buttons are used. The test at the bottom
        // covers taps made before it arrives.
        settle();
        ui.findViewById(R.id.two).performClick();
        shown("金币数量不足2个");
        ui.findViewById(R.id.one).performClick();
        assertEquals("转给小红金币：1个？", shadowOf(dialog()).getMessage().toString());
        confirm(null);
        shown(string(R.string.duihua_rewardsuccess));
        assertEquals("0", user(a).get("integration"));
        assertEquals("1", user(b).get("integration"));
    }

    @Test
    public void friendChatTrustsAndRecommendsOnlyOnce() throws Exception {
        UiDuihua ui = friendChat();
        // Lets quota and earlier trust/referee state arrive, so the second taps are refused as
        // repeats.
        settle();
        ui.findViewById(R.id.trust).performClick();
        confirm(null);
        shown("你可给予信任的额度余额：2分");
        ui.findViewById(R.id.trust).performClick();
        shown("你已给予过小红你的信任");
        ui.findViewById(R.id.referee).performClick();
        confirm(null);
        shown(string(R.string.duihua_tuicheng));
        ui.findViewById(R.id.referee).performClick();
        shown("你已推荐过小红");
        // One trust leaves A's quota stored as 2, the same as the toast. The trust and referee
        // tables each hold one row despite two taps each.
        assertEquals("2", user(a).get("quota"));
        assertEquals(1, StubServer.DB.table("trust").size());
        assertEquals(1, StubServer.DB.table("referee").size());
    }

    @Test
    public void friendChatEvaluatesThenDeletesTheFriend() throws Exception {
        UiDuihua ui = friendChat();
        ui.findViewById(R.id.evaluate).performClick();
        // An empty evaluation is refused. The second one is stored and later shown on B's profile
        // screen.
        confirm("");
        shown(string(R.string.duihua_weikong));
        ui.findViewById(R.id.evaluate).performClick();
        confirm("很靠谱");
        shown(string(R.string.duihua_pingcheng));
        ui.findViewById(R.id.person).performClick();
        UiPerson person = Robolectric.buildActivity(UiPerson.class, awaitStarted(ui, UiPerson.class)).setup().get();
        await(() -> count(list(person)) == 1);
        assertEquals("很靠谱", text(row(list(person), 0), R.id.tpl_list_evaluate_content));

        ui.findViewById(R.id.delete).performClick();
        confirm(null);
        shown("已删除好友小红");
        // Deleting returns to the friend list and removes the only friend row.
        awaitStarted(ui, UiHaoyou.class);
        assertTrue(StubServer.DB.table("friend").isEmpty());
    }

    @Test
    public void historyPagesTenAtATime() throws Exception {
        // Odd n are written by B to A, even n by A to B. So for A, message 1 is a received row
        // (from_content) and message 12 a sent one (to_content).
        for (int n = 1; n <= 12; n++) as(n % 2 == 0 ? PA : PB, "/talk/talkCreate", "toId", n % 2 == 0 ? b : a,
                "mold", key, "message", "第" + n + "条");
        loginAs(PA, PW);
        UiLists ui = open(UiLists.class, "userId", b, "userName", "小红");
        ListView lv = list(ui);
        // History loads 10 per page, so 12 messages take two pages, and the next-page button hides
        // after the second.
        await(() -> count(lv) == 10);
        assertEquals("第1条", text(row(lv, 0), R.id.from_content));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.xia_ye).getVisibility());
        ui.findViewById(R.id.xia_ye).performClick();
        await(() -> count(lv) == 12);
        assertEquals("第12条", text(row(lv, 11), R.id.to_content));
        assertEquals(View.GONE, ui.findViewById(R.id.xia_ye).getVisibility());
        // Lets the last replies finish before back is pressed.
        settle();
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The two users are not friends and the pair has only talk rows, so back opens UiLiaoliao
        // with topic "user" and B's id.
        Intent back = awaitStarted(ui, UiLiaoliao.class); // not friends, no recorded topic
        assertEquals("user", back.getStringExtra("chatTopic"));
        assertEquals(b, back.getStringExtra("topicId"));
    }

    @Test
    public void inviteContactsBySmsForThreeCoins() throws Exception {
        // Contacts.rows is static, so it is cleared before filling. 12345 is the number the screen
        // must refuse, shown by the share_invite toast.
        Contacts.rows.clear();
        Contacts.rows.add(new String[] {"1", "张三", "13800001111"});
        Contacts.rows.add(new String[] {"2", "李四", "12345"});
        // Registers the provider under the contacts authority, so the screen's contact queries
        // reach Contacts.query.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // Both permissions are granted, so SharePermission goes straight on to UiShare.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS);
        loginAs(PA, PW);
        UiHaoyou friends = open(UiHaoyou.class);
        shown(string(R.string.haoyou_meiyou));
        friends.findViewById(R.id.invite).performClick();
        Intent perm = awaitStarted(friends, SharePermission.class);
        SharePermission sp = Robolectric.buildActivity(SharePermission.class, perm).setup().get();
        UiShare ui = Robolectric.buildActivity(UiShare.class, awaitStarted(sp, UiShare.class)).setup().get();
        ListView lv = ui.findViewById(R.id.lv_contacts);
        // The adapter items are the invite labels themselves, built from the contact name.
        assertEquals("发出邀请：张三", lv.getAdapter().getItem(0));
        click(lv, 0);
        assertEquals("13800001111", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        shown("邀请好友：张三，获得3枚金币！");
        // One successful invite takes A's integration to 3. A second tap on the same contact is
        // refused and earns nothing.
        assertEquals("3", user(a).get("integration"));
        click(lv, 0);
        shown("已经给张三发出过邀请了！");
        click(lv, 1);
        shown(string(R.string.share_invite));
    }

    @Test
    public void recommendedUsersAreListedByRecommendationsReceived() throws Exception {
        // C is recommended twice (by A and B), B once, and A never.
        String c = register("13800000003", PW, "小刚");
        as(PA, "/referee/refereeCreate", "customerId", c);
        as(PB, "/referee/refereeCreate", "customerId", c);
        as(PA, "/referee/refereeCreate", "customerId", b);
        loginAs(PA, PW);
        UiTuijian ui = open(UiTuijian.class);
        ListView lv = list(ui);
        await(() -> count(lv) == 3);
        // Rows are ordered by recommendations received, 2, 1, 0. The last one, A, is labelled as
        // recommended by the system.
        String[] order = {"小刚", "小红", "小明"};
        for (int i = 0; i < 3; i++) assertEquals(order[i], text(row(lv, i), R.id.tpl_list_referee_text_name));
        click(lv, 1);
        shown("小红获得1人推荐");
        click(lv, 2);
        shown("小明是系统推荐的用户");
        assertEquals(1, markers(ui).size());
        // The single marker leads, after the confirm dialog, to A's profile.
        markers(ui).get(0).performClick();
        confirm(null);
        assertEquals(a, awaitStarted(ui, UiPerson.class).getStringExtra("userId"));
    }

    @Test
    public void interruptedPermissionRequestClosesTheShareScreen() {
        SharePermission sp = open(SharePermission.class, "fromUi", "1");
        // Empty permission and result arrays, as when the request is interrupted, must finish the
        // screen rather than open UiShare.
        sp.onRequestPermissionsResult(321, new String[0], new int[0]);
        assertTrue(sp.isFinishing());
    }

    @Test
    @Config(shadows = RefusingSms.class)
    public void inviteWhoseSmsFailsEarnsNothingAndClosesEveryContactCursor() throws Exception {
        // Contacts.opened is static too and is cleared, so the count below covers only this test's
        // queries.
        Contacts.rows.clear();
        Contacts.rows.add(new String[] {"1", "张三", "13800001111"});
        Contacts.opened.clear();
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        loginAs(PA, PW);
        UiShare ui = open(UiShare.class, "fromUi", "1");
        // Opening the screen issued three queries, and each returned cursor must be closed by
        // then.
        assertEquals(3, Contacts.opened.size());
        for (Cursor c : Contacts.opened) assertTrue(c.isClosed());
        click(ui.findViewById(R.id.lv_contacts), 0);
        // The SecurityException from RefusingSms surfaces as the duihua_cfail toast. A earns no
        // coins.
        shown(string(R.string.duihua_cfail));
        settle();
        assertEquals("0", user(a).get("integration"));
    }

    @Test
    public void friendChatTapsBeforeQuotaAndBalanceArriveDoNotCrash() throws Exception {
        befriend();
        loginAs(PA, PW);
        // Replies are held, so the taps below happen before quota and balance are known.
        CountDownLatch gate = holdReplies();
        try {
            UiDuihua ui = open(UiDuihua.class, "fromUi", "7", "userId", b, "userName", "小红");
            ui.findViewById(R.id.trust).performClick();
            // With no quota yet, trust shows duihua_yongwan, and giving one coin reports a
            // shortage instead of failing.
            shown(string(R.string.duihua_yongwan));
            ui.findViewById(R.id.coins).performClick();
            ui.findViewById(R.id.one).performClick();
            shown("金币数量不足1个");
        } finally {
            // Counted down in finally so the blocked task leaves TASKS even if an assertion fails.
            // settle then drains the held replies.
            gate.countDown();
        }
        settle();
    }

    @Test
    public void chatsPollAgainAfterAFailedPollAndNotOnceLeft() throws Exception {
        befriend();
        as(PB, "/talk/talkCreate", "toId", a, "mold", key, "message", "在吗");
        loginAs(PA, PW);
        // The same two checks run for the friend chat and the non-friend chat, both opened on B
        // with fromUi "7".
        for (Class<? extends Activity> type : Arrays.asList(UiDuihua.class, UiLiaoliao.class)) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("fromUi", "7")
                    .putExtra("userId", b).putExtra("userName", "小红");
            ActivityController<? extends Activity> visible = Robolectric.buildActivity(type, i).setup();
            ListView lv = list(visible.get());
            await(() -> count(lv) > 0);
            int n = count(lv);
            // The server is down for exactly one tick, so that poll fails. start runs in finally
            // so later steps and tests have a server.
            StubServer.stop();
            try {
                tick(); // this poll fails on the network
            } finally {
                StubServer.start();
            }
            // n is added to the text so each round writes a distinct message.
            as(PB, "/talk/talkCreate", "toId", a, "mold", key, "message", "还在吗" + n);
            // Up to five ticks, stopping early once the new message shows. Exactly one new row
            // proves polling resumed after the failure.
            for (int t = 0; t < 5 && count(lv) == n; t++) tick();
            assertEquals(type.getSimpleName(), n + 1, count(lv));
            visible.pause().stop().destroy();

            // The second screen is stopped while its history is still held. After the history
            // lands, n + 1 rows show, and the message written later is never polled in.
            CountDownLatch gate = holdReplies(); // the history arrives after the screen was left
            ActivityController<? extends Activity> left = Robolectric.buildActivity(type, i).setup().pause().stop();
            gate.countDown();
            settle();
            as(PB, "/talk/talkCreate", "toId", a, "mold", key, "message", "走了吗" + n);
            tick();
            tick();
            assertEquals(type.getSimpleName(), n + 1, count(list(left.get())));
        }
    }

    @Test
    public void listsShowTheirRowsOnReturnAndPageOnFromPageTwo() throws Exception {
        for (int k = 3; k <= 13; k++) {
            // Phones run from "13800000113" for k = 3 to "13800000123" for k = 13, giving 11
            // users. Each applies to A and is made A's friend.
            String phone = "138000001" + (10 + k), u = register(phone, PW, "用户" + k);
            as(phone, "/apply/applyCreate", "toId", a, "content", "hi");
            as(phone, "/chat/makeFriend", "topic", "1", "topicId", a, "targetId", a, "chatMold", a + "." + u);
        }
        loginAs(PA, PW);
        // Each entry holds the screen, its next-page button and the full row count: 11 friends,
        // conversations and requests, and 13 recommended users.
        Object[][] screens = {{UiHaoyou.class, R.id.next, 11}, {UiJiaoliu.class, R.id.xia_ye, 11},
                {UiShenqing.class, R.id.next, 11}, {UiTuijian.class, R.id.xia_ye, 13}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup();
            ListView lv = list(c.get());
            int all = (int) s[2];
            await(() -> count(lv) == 10);
            c.get().findViewById((int) s[1]).performClick();
            await(() -> count(lv) == all);
            c.pause().stop();
            // Replies are held across restart, so count(lv) right after resume shows the rows kept
            // from before leaving.
            CountDownLatch gate = holdReplies();
            c.restart().resume();
            int onReturn = count(lv); // shown while page 1 reloads
            gate.countDown();
            assertEquals(s[0].toString(), all, onReturn);
            // After the reload shows page 1 again, next page must still load the rest.
            await(() -> count(lv) == 10);
            c.get().findViewById((int) s[1]).performClick();
            await(() -> count(lv) == all);
        }
    }

    /** SmsManager that refuses to send, as without the SMS permission. */
    @Implements(SmsManager.class)
    public static class RefusingSms {
        @Implementation
        protected void sendTextMessage(String to, String center, String text, PendingIntent sent, PendingIntent delivered) {
            // Throws on every send, as the platform does without SEND_SMS.
            throw new SecurityException("no SEND_SMS");
        }
    }

    /** Contacts provider with rows {id, name, number}: Contacts.CONTENT_URI and Phone.CONTENT_URI. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates and the test share the rows. Each
         * test that uses them clears them first.
         */
        static final List<String[]> rows = new ArrayList<>();
        /**
         * Every cursor query returns, kept so a test can check they were all closed.
         */
        static final List<Cursor> opened = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has exactly the columns the caller asked for.
            MatrixCursor out = new MatrixCursor(projection);
            // Phone lookups are told apart by path. Only for those is the selection matched, as
            // the exact text "contact_id=" followed by the contact's id.
            boolean phones = uri.getPath().startsWith("/data/phones");
            for (String[] r : rows) {
                if (phones && !selection.equals("contact_id=" + r[0])) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    values[i] = projection[i].equals("_id") ? r[0] : projection[i].equals("display_name") ? r[1] : r[2];
                out.addRow(values);
            }
            // Recorded before returning, so every query counts, including ones that return no
            // rows.
            opened.add(out);
            return out;
        }

        /**
         * The provider keeps no state of its own beyond the static lists, so there is nothing to
         * set up.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are ignored. The provider serves only the static rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---- helpers ----

    /** A and B friends; B has written once and stands at 39.95/116.3, A elsewhere; A opens the chat with B. */
    private UiDuihua friendChat() throws Exception {
        befriend();
        // B's single message gives the chat list one row when it opens.
        as(PB, "/talk/talkCreate", "toId", a, "mold", key, "message", "在吗");
        as(PB, "/latlng/latlngCreate", "latitude", "39.95", "longitude", "116.3");
        as(PA, "/latlng/latlngCreate", "latitude", "31.2", "longitude", "121.4");
        loginAs(PA, PW);
        // fromUi "7" is the value every friend-chat test passes.
        return open(UiDuihua.class, "fromUi", "7", "userId", b, "userName", "小红");
    }

    private void befriend() throws Exception {
        as(PA, "/apply/applyCreate", "toId", b, "content", "hi");
        // Accepts apply id "1", which relies on A's request being the first apply row in the test.
        as(PB, "/chat/chatApply", "applyId", "1");
    }

    /** Calls the server as the given user (setup only). */
    private static JSONObject as(String phone, String path, String... kv) throws Exception {
        // copyOf pads the array with two nulls, which are then set to the sid pair.
        String[] all = Arrays.copyOf(kv, kv.length + 2);
        all[kv.length] = "sid";
        // Logs in on every call, so each request carries a session for that phone.
        all[kv.length + 1] = login(phone, PW).getString("sid");
        JSONObject reply = api(path, all);
        // Fails with the whole reply as the message when the code is not "10000".
        assertEquals(reply.toString(), "10000", reply.getString("code"));
        return reply;
    }

    /** Holds back the app's requests (and so their replies) until the latch is counted down. */
    private static CountDownLatch holdReplies() {
        // A latch task is put on BaseUi's private static TASKS executor. The app's later requests
        // go through the same executor and wait while the task blocks it.
        CountDownLatch gate = new CountDownLatch(1);
        ExecutorService tasks = ReflectionHelpers.getStaticField(BaseUi.class, "TASKS");
        tasks.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the task ends and frees the executor.
                Thread.currentThread().interrupt();
            }
        });
        return gate;
    }

    /** Lets one 2 s poll tick pass and its request be answered. */
    private static void tick() throws Exception {
        // 2100 ms is just past the 2 s poll interval, so one poll fires. settle then waits for its
        // answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        settle();
    }

    private static Row user(String id) {
        return StubServer.DB.find("customer", id);
    }

    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras are taken as key/value pairs. A trailing key without a value is skipped by the k
        // + 1 bound.
        for (int k = 0; k + 1 < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static ListView list(Activity ui) {
        return ui.findViewById(R.id.list_view);
    }

    private static int count(ListView lv) {
        // The adapter is null until the first reply arrives, which counts as zero rows.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    private static View row(ListView lv, int i) {
        // A null convertView makes the adapter build a new row view, detached from the list, for
        // reading its fields.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static void click(ListView lv, int i) {
        // The position also serves as the item id.
        lv.performItemClick(row(lv, i), i, i);
    }

    private static String text(Activity ui, int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the input (when given) into the latest dialog's field and presses its positive button. */
    private static void confirm(String input) {
        AlertDialog d = dialog();
        // null skips typing, for dialogs with no input field. "" types an empty value.
        if (input != null) ((EditText) shadowOf(d).getView()).setText(input);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The marker images the stand-in MapView shows. */
    private static List<View> markers(Activity ui) {
        MapView map = ui.findViewById(R.id.id_mapView);
        List<View> out = new ArrayList<>();
        // Only ImageView children of the map view count as markers.
        for (int i = 0; i < map.getChildCount(); i++)
            if (map.getChildAt(i) instanceof ImageView) out.add(map.getChildAt(i));
        return out;
    }

    private static LatLng centre(Activity ui) {
        // Reads the centre the screen last set on the map's status.
        return ((MapView) ui.findViewById(R.id.id_mapView)).getMap().getMapStatus().target;
    }

    /** Waits until a toast with the text has been shown (later replies may toast after it). */
    private static void shown(String text) {
        // showedToast looks through every toast shown so far, so later toasts do not hide this
        // one.
        await(() -> ShadowToast.showedToast(text));
    }
}
