/*
 * Robolectric tests that drive the account screens by filling their EditTexts and clicking. Each
 * test then waits for the toast or started activity that the reply produces, and checks
 * StubServer's tables and sessions and BaseAuth. AppTestBase empties the server and logs the app's
 * Customer out before each test, so every test starts with no customers. register and loginAs set
 * up accounts through the server directly when a test is not about the register or login screen
 * itself.
 */
package com.selvavio.qianliyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;

import com.selvavio.base.BaseAuth;
import com.selvavio.base.BaseUi;
import com.selvavio.model.Customer;
import com.selvavio.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, log out, leave, the login guard and the bottom tabs. */
public class AccountTest extends AppTestBase {

    /**
     * Builds a new UiRegister on each call and only clicks register. Callers wait for the toast or
     * the started UiLogin, because the reply is handled later on the main looper.
     */
    private UiRegister fillRegister(String account, String passA, String passB, String nickname) {
        UiRegister ui = Robolectric.buildActivity(UiRegister.class).setup().get();
        ((EditText) ui.findViewById(R.id.register_account)).setText(account);
        ((EditText) ui.findViewById(R.id.register_passa)).setText(passA);
        ((EditText) ui.findViewById(R.id.register_passb)).setText(passB);
        ((EditText) ui.findViewById(R.id.register_nickname)).setText(nickname);
        ui.findViewById(R.id.register).performClick();
        return ui;
    }

    @Test
    public void registerChecksFieldsThenCreatesAndRefusesTakenAccount() throws Exception {
        // Four refused forms in turn: an empty account, passwords that differ, a five-character
        // password and a five-digit account. Each one is answered by its own toast.
        fillRegister("", "secret1", "secret1", "小明");
        awaitToast(string(R.string.register_null));
        fillRegister("13800000001", "secret1", "secret2", "小明");
        awaitToast(string(R.string.register_message));
        fillRegister("13800000001", "abcde", "abcde", "小明");
        awaitToast(string(R.string.register_simple));
        fillRegister("12345", "secret1", "secret1", "小明");
        awaitToast(string(R.string.register_wrong));
        // None of the refused forms created a customer row.
        assertTrue(StubServer.DB.table("customer").isEmpty());

        UiRegister ui = fillRegister("13800000001", "secret1", "secret1", "小明");
        // A valid form opens UiLogin. Its intent is passed on, so the login screen is built with
        // the account and password already filled in.
        Intent back = awaitStarted(ui, UiLogin.class);
        assertEquals(1, StubServer.DB.table("customer").size());
        UiLogin login = Robolectric.buildActivity(UiLogin.class, back).setup().get();
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.login_account)).getText().toString());
        assertEquals("secret1", ((EditText) login.findViewById(R.id.login_pass)).getText().toString());

        // Registering the same account again is refused and leaves the single row.
        fillRegister("13800000001", "secret1", "secret1", "小明");
        awaitToast(string(R.string.register_existed));
        assertEquals(1, StubServer.DB.table("customer").size());
    }

    /**
     * Like fillRegister, this returns right after the click so that callers can wait on the reply.
     */
    private UiLogin submitLogin(String account, String password) {
        UiLogin ui = Robolectric.buildActivity(UiLogin.class).setup().get();
        ((EditText) ui.findViewById(R.id.login_account)).setText(account);
        ((EditText) ui.findViewById(R.id.login_pass)).setText(password);
        ui.findViewById(R.id.login_submit).performClick();
        return ui;
    }

    @Test
    public void loginRefusesEmptyAndWrongThenOpensLocationPathFirstAndRecordLater() throws Exception {
        // The account is registered through the server, so the app itself is still logged out.
        String id = register("13800000001", "secret1", "小明");
        submitLogin("", "");
        awaitToast(string(R.string.login_message));
        submitLogin("13800000001", "wrong1");
        awaitToast(string(R.string.login_fail));
        // Neither refused attempt logged the app in.
        assertFalse(BaseAuth.isLogin());

        UiLogin ui = submitLogin("13800000001", "secret1");
        // The first successful login goes to LocationPermission. It also stores the server's
        // customer in BaseAuth, whose sid the server maps to this id, and it starts a service.
        awaitStarted(ui, LocationPermission.class);
        Customer me = BaseAuth.getCustomer();
        assertTrue(BaseAuth.isLogin());
        assertEquals(id, me.getId());
        assertEquals("小明", me.getNickname());
        assertEquals(StubServer.SESSIONS.get(me.getSid()), id);
        assertNotNull(shadowOf(ui).getNextStartedService());

        // A second login in the same test opens RecordPermission instead, with fromUi set to 0.
        UiLogin again = submitLogin("13800000001", "secret1");
        assertEquals("0", awaitStarted(again, RecordPermission.class).getStringExtra("fromUi"));
    }

    @Test
    public void backOnVideosConfirmsLogout() throws Exception {
        register("13800000001", "secret1", "小明");
        String sid = loginAs("13800000001", "secret1").getSid();
        ActivityController<UiVideos> c = Robolectric.buildActivity(UiVideos.class).setup();
        UiVideos ui = c.get();
        // Back does not finish UiVideos; it opens a dialog instead. Only the positive button logs
        // out, which ends the server session and returns to UiLogin.
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ui.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(ui, UiLogin.class);
        assertFalse(BaseAuth.isLogin());
        assertNull(StubServer.SESSIONS.get(sid));
    }

    @Test
    public void loginOnlyScreenSendsLoggedOutUserToLogin() {
        // The screen finishes in onCreate, so the platform starts it no further.
        UiMine ui = Robolectric.buildActivity(UiMine.class).create().get();
        assertEquals(UiLogin.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ui.isFinishing());
    }

    @Test
    public void bottomTabsOpenTheirScreens() throws Exception {
        register("13800000001", "secret1", "小明");
        loginAs("13800000001", "secret1");
        UiMine ui = Robolectric.buildActivity(UiMine.class).setup().get();
        // Tabs and expected screens are paired by index. getNextStartedActivity removes each
        // intent, so each click is checked only against the activity it started.
        int[] tabs = {R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4, R.id.main_tab_5};
        Class<?>[] screens = {UiVideos.class, UiSearch.class, UiAround.class, UiMine.class, RecordPermission.class};
        for (int i = 0; i < tabs.length; i++) {
            ui.findViewById(tabs[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backOnLoginLeavesTheApp() {
        UiLogin login = Robolectric.buildActivity(UiLogin.class).setup().get();
        UiRegister other = Robolectric.buildActivity(UiRegister.class).setup().get();
        // Back on the login screen finishes it and the other open screen too.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void passwordIsHandedToLoginButNeverStored() throws Exception {
        // This is the settings file the app writes. After login it must hold the account, but it
        // must never hold a password key.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseUi.SETTINGS_NAME, Context.MODE_PRIVATE);
        // UiLogin receives the password only through this intent.
        Intent back = awaitStarted(fillRegister("13800000001", "secret1", "secret1", "小明"), UiLogin.class);
        assertFalse(prefs.contains("password"));
        UiLogin login = Robolectric.buildActivity(UiLogin.class, back).setup().get();
        // Submitting without typing uses the fields that were filled from the intent.
        login.findViewById(R.id.login_submit).performClick();
        awaitStarted(login, LocationPermission.class);
        assertFalse(prefs.contains("password"));
        assertEquals("13800000001", prefs.getString("account", ""));
    }
}
