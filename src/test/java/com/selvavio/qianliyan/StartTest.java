/*
 * Resolves the launcher intent the way a home screen would and checks that exactly one activity
 * answers it and that it is UiLogin. It then starts that activity with the same intent and checks
 * that the login form's fields and buttons are present.
 */
package com.selvavio.qianliyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The launcher, as the manifest names it, opens the login screen. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensLogin() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one match is required, so a second launcher entry in the manifest fails here.
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        assertEquals(UiLogin.class.getName(), name);
        Activity login = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                main.setClassName(main.getPackage(), name)).setup().get();
        // The casts make a view of the wrong type fail with ClassCastException, not only a missing
        // one.
        assertNotNull((EditText) login.findViewById(R.id.login_account));
        assertNotNull((EditText) login.findViewById(R.id.login_pass));
        assertNotNull((Button) login.findViewById(R.id.login_submit));
        assertNotNull((Button) login.findViewById(R.id.register_submit));
    }
}
