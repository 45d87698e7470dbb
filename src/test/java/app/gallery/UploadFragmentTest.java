/*
 * Robolectric tests for UploadFragment, reached through MainActivity's upload menu item. setUp
 * grants storage and media-image permissions, builds the activity, selects the menu item and waits
 * until frame_layout holds the fragment. api() sends requests directly through ApiClient, outside
 * the UI, to log in and to count the user's uploads before and after a submit. The first test
 * covers a logged-in upload, where an unreadable pick is rejected and a readable one is sent with
 * tags. The second test shows the order of checks on submit when logged out: first the login
 * prompt, then the connection, then the image.
 */
package app.gallery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.quotesdiary.LoginActivity;
import com.dorraro.HindiShayari.quotesdiary.MainActivity;
import helpers.ApiClient;
import helpers.DeviceInfo;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testsupport.Env;

/** Upload, reached from MainActivity's menu, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadFragmentTest {
    @Rule
    public final Env env = new Env();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The permissions are granted before the activity is built. READ_MEDIA_IMAGES covers newer
        // API levels and the two storage permissions cover older ones.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_upload);
        // Selecting a menu item commits the fragment change later, so the test waits until
        // UploadFragment is actually in frame_layout.
        Env.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof UploadFragment);
    }

    private JSONObject api(String method, String email, String password) throws Exception {
        // In this positional argument list, slot 0 is the method, slot 1 is page 1, slots 11 and
        // 12 are the email and password, slot 15 is the stored device id and the final null is the
        // file. The send() result is parsed as a JSON object.
        return new JSONObject(new ApiClient(app).buildRequest(method, 1, "", "", "", "", "", "", "", "", "",
                email, password, "", "", new DeviceInfo(app).getDeviceId(), "", null).send());
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The most recent dialog is read only while it is still showing, so a dismissed earlier
        // dialog cannot pass for the current one.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loggedInUserUploadsPickedImageWithTags() throws Exception {
        JSONObject user = api("user_login", "user@example.com", "secret123");
        // Logging in through the API and then storing the user in DeviceInfo makes the fragment
        // treat the user as logged in. No login screen is involved.
        new DeviceInfo(app).setLogin(user.getString("user_id"), user.getString("name"), user.getString("email"));
        // This upload count is the baseline for the check that one more upload appears after the
        // submit.
        int before = api("user_uploads", "", "").getJSONArray("quotes").length();

        Spinner spinner = main.findViewById(R.id.spinner_upload_wallcat);
        // The category spinner fills asynchronously from the server, so the test waits until its
        // adapter holds three entries.
        Env.waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);

        main.findViewById(R.id.button_upload_wall_browse).performClick();
        // The picker intent is kept so that results can later be delivered for it through
        // receiveResult.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // a picked image that cannot be read is not sent: the user is asked for an image again
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        main.findViewById(R.id.button_upload_wall_submit).performClick();
        // A content Uri that cannot be read counts as no image, so submit shows the
        // select_wallpaper prompt instead of sending anything.
        assertEquals(app.getString(R.string.select_wallpaper), latestDialogMessage());
        // The prompt is dismissed so that the next latest-dialog check sees only a new dialog.
        ShadowDialog.getLatestDialog().dismiss();
        File image = new File(app.getCacheDir(), "picked.png");
        // A real PNG file is copied into the cache directory so that the second picked Uri can be
        // read.
        Files.copy(Paths.get("stubs/api/media/q1.png"), image.toPath());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        ((EditText) main.findViewById(R.id.et_upload_tags)).setText("sunrise, hope");
        main.findViewById(R.id.button_upload_wall_submit).performClick();
        // The wait ends when the latest dialog is an AndroidX AlertDialog, which is the type of
        // the result dialog read next.
        Env.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(app.getString(R.string.upload_success_message), latestDialogMessage());
        // After a successful upload the tags field is cleared.
        assertEquals("", ((EditText) main.findViewById(R.id.et_upload_tags)).getText().toString());
        assertEquals(before + 1, api("user_uploads", "", "").getJSONArray("quotes").length());
    }

    @Test
    public void submitAsksForLoginThenForAnImageAndNeedsAConnection() {
        main.findViewById(R.id.button_upload_wall_submit).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((android.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work is posted to the main looper, so it must run before the started
        // activity can be read.
        shadowOf(getMainLooper()).idle();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("app", login.getStringExtra("from"));

        // Only DeviceInfo is set here. No request is sent, because submit stops before uploading
        // when no image has been picked.
        new DeviceInfo(app).setLogin("1", "Test User", "user@example.com");
        main.findViewById(R.id.button_upload_wall_submit).performClick();
        // Once the user is logged in and no image is picked, submit asks for an image.
        assertEquals(app.getString(R.string.select_wallpaper), latestDialogMessage());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.findViewById(R.id.button_upload_wall_submit).performClick();
        // With no active network and still no image, a toast appears instead of the image prompt,
        // so the connection is checked before the image.
        assertEquals(app.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
    }
}
