package com.selvavio.qianliyan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selvavio.base.BaseAuth;
import com.selvavio.base.BaseUi;
import com.selvavio.base.C;
import com.selvavio.model.Customer;
import com.selvavio.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server once, empties it before each test, and waits for the app's replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void resetState() {
        StubServer.reset();
        Customer me = Customer.getInstance();
        me.setLogin(false);
        me.setSid(null);
        me.setId(null);
        // FileProvider keeps its roots in a static cache that would outlive this test's external storage
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Lets every request the screens have sent (and those their replies send) be answered and handled. */
    protected static void settle() throws Exception {
        ExecutorService tasks = ReflectionHelpers.getStaticField(BaseUi.class, "TASKS");
        for (int i = 0; i < 4; i++) {
            tasks.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds (the app's requests answer on it). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** The app's string resource. */
    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Gives the screen's SurfaceView its surface, as a device does once it shows the screen, or takes it away, as leaving does. */
    protected static void surface(Activity ui, int surfaceViewId, boolean shown) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) ui.findViewById(surfaceViewId)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            if (shown) cb.surfaceCreated(holder); else cb.surfaceDestroyed(holder);
        }
    }

    /** Waits until the given text is the latest toast. */
    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity has started another one and returns its intent. */
    protected static Intent awaitStarted(Activity from, Class<?> target) {
        await(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && target.getName().equals(i.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** Calls the stand-in server directly (test setup only) and returns its JSON reply. */
    protected static JSONObject api(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(C.SERVER_URL + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            return new JSONObject(buf.toString("UTF-8"));
        }
    }

    /** Registers a customer through the server and returns its id. */
    protected static String register(String phone, String password, String nickname) throws Exception {
        api("/customer/customerCreate", "phnumber", phone, "password", password, "nickname", nickname);
        return login(phone, password).getString("id");
    }

    /** Logs in through the server and returns the Customer object of the reply, without becoming that user. */
    protected static JSONObject login(String phone, String password) throws Exception {
        return api("/index/login", "phnumber", phone, "password", password)
                .getJSONObject("result").getJSONObject("Customer");
    }

    /** Makes the app's logged-in user the given account, as UiLogin does after a successful login. */
    protected static Customer loginAs(String phone, String password) throws Exception {
        JSONObject c = login(phone, password);
        Customer me = new Customer();
        me.setId(c.getString("id"));
        me.setSid(c.getString("sid"));
        me.setNickname(c.getString("nickname"));
        me.setLatitude(c.getString("latitude"));
        me.setLongitude(c.getString("longitude"));
        me.setIntegration(c.getString("integration"));
        BaseAuth.setCustomer(me);
        BaseAuth.setLogin(true);
        BaseAuth.setGame("1");
        return BaseAuth.getCustomer();
    }
}
