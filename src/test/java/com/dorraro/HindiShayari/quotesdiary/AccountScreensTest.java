/*
 * Tests login, forgot password and the about screen against the Env server. submit() builds a
 * screen with the extra "from" = "app", fills its EditTexts in the order given and clicks a
 * button; login() and forgot() fix the ids for their screens. goOffline() clears the active
 * network in Robolectric's ConnectivityManager shadow, so the screens take their no-internet
 * paths. toast() turns a missing toast into the text "null", so equals checks do not throw.
 */
package com.dorraro.HindiShayari.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraro.HindiShayari.R;
import helpers.DeviceInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import testsupport.Env;
import utils.AppConfig;

/** Login, forgot password and about, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Rule
    public final Env env = new Env();
    /**
     * This application is shared by DeviceInfo, the string lookups and the connectivity shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void goOffline() {
        // With null network info the device counts as having no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static <T extends Activity> T submit(Class<T> screen, int button, int[] fields, String... values) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("from", "app");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Fields and values are paired by index, so values needs at least as many entries as
        // fields.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        activity.findViewById(button).performClick();
        return activity;
    }

    private static LoginActivity login(String email, String password) {
        return submit(LoginActivity.class, R.id.button_login,
                new int[]{R.id.et_login_email, R.id.et_login_password}, email, password);
    }

    private static void forgot(String email) {
        submit(ForgotPasswordActivity.class, R.id.button_forgot_send, new int[]{R.id.et_forgot_email}, email);
    }

    @Test
    public void loginStoresUserAndReturnsToCaller() {
        DeviceInfo deviceInfo = new DeviceInfo(app);
        assertFalse(deviceInfo.isLoggedIn());
        LoginActivity activity = login("user@example.com", "secret123");
        // A successful login finishes the activity, so the test waits for that before it reads the
        // stored state.
        Env.waitUntil(activity::isFinishing);
        assertTrue(deviceInfo.isLoggedIn());
        assertTrue(deviceInfo.isRegistered());
        // A non-empty user id shows the server's answer was stored along with the login flags.
        assertFalse(deviceInfo.getUserId().isEmpty());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndLinkOpensForgotPassword() {
        LoginActivity activity = login("user@example.com", "wrong");
        // The server's error text appears as a toast, the screen stays open and no login is
        // stored.
        Env.waitUntil(() -> toast().equals("Invalid email or password"));
        assertFalse(activity.isFinishing());
        assertFalse(new DeviceInfo(app).isLoggedIn());

        activity.findViewById(R.id.tv_login_forgot).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordTellsKnownUnknownEmptyAndOffline() {
        forgot("user@example.com");
        Env.waitUntil(() -> toast().equals("Password reset link sent to user@example.com"));
        forgot("nobody@example.com");
        Env.waitUntil(() -> toast().equals("Email address not found"));
        // A blank e-mail address, and later the offline case, is answered at once without a
        // request, so these toasts are read without waiting.
        forgot("  ");
        assertEquals(app.getString(R.string.enter_email), toast());
        goOffline();
        forgot("user@example.com");
        assertEquals(app.getString(R.string.err_internet_not_conn), toast());
    }

    @Test
    public void aboutBindsServerDetailsAndShowsSavedCopyOffline() {
        AcitivityAbout online = Robolectric.buildActivity(AcitivityAbout.class).setup().get();
        // The e-mail row becomes visible once the server's details are bound.
        Env.waitUntil(() -> online.findViewById(R.id.ll_email).getVisibility() == View.VISIBLE);
        String name = text(online, R.id.textView_about_appname);
        String email = text(online, R.id.textView_about_email);
        assertEquals("support@example.com", email);

        // AppConfig.aboutItem is static. Clearing it keeps the offline screen from reusing the
        // copy held in memory, so its values have to come from the saved copy.
        AppConfig.aboutItem = null;
        goOffline();
        AcitivityAbout offline = Robolectric.buildActivity(AcitivityAbout.class).setup().get();
        assertEquals(name, text(offline, R.id.textView_about_appname));
        assertEquals(email, text(offline, R.id.textView_about_email));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_email).getVisibility());
    }

    @Test
    public void aboutOfflineWithoutSavedCopyKeepsLayoutDefaults() {
        goOffline();
        AcitivityAbout activity = Robolectric.buildActivity(AcitivityAbout.class).setup().get();
        // With nothing saved, the name from the layout's default stays and the e-mail row stays
        // GONE.
        assertEquals(app.getString(R.string.app_name), text(activity, R.id.textView_about_appname));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_email).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
