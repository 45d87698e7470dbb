/*
 * Robolectric tests that start MainActivity, wait for its home layout and check what the server's
 * response puts in it: the quote-of-the-day card, five featured pages, ten text quotes and the "10
 * quotes" count labels. Helpers swap the active network through the ConnectivityManager shadow,
 * fire the pull-to-refresh listener directly and wait on view state with Env.waitUntil. Tests that
 * go offline restore the saved network themselves before they expect a load.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.fragments.main.MoreQuotesActivity;
import com.dorraro.HindiShayari.quotesdiary.MainActivity;
import com.dorraro.HindiShayari.quotesdiary.LoginActivity;
import com.dorraro.HindiShayari.quotesdiary.QuoteDetailsImage;

import java.lang.reflect.Field;
import helpers.DeviceInfo;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import testsupport.Env;

/** The home screen as MainActivity shows it at start, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule
    public final Env env = new Env();

    /**
     * Uses a plain controller, for tests that need no custom intent or configuration.
     */
    static MainActivity openHome() {
        return openHome(Robolectric.buildActivity(MainActivity.class));
    }

    /** Starts MainActivity through the given controller and waits until the home is shown. */
    static MainActivity openHome(ActivityController<MainActivity> controller) {
        // setup() drives create, start, resume and visible, so the views exist before the wait
        // begins.
        MainActivity activity = controller.setup().get();
        // ll_home is GONE while nothing has loaded, as the offline test checks, so its becoming
        // visible marks the end of the first load.
        Env.waitUntil(() -> activity.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Shows the spinner and fires the pull-to-refresh listener, as a completed pull does. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing alone does not call the listener, so the spinner is shown here and the
        // listener is called by hand.
        layout.setRefreshing(true);
        // mListener is a private field of the AndroidX class, so this reflection depends on that
        // exact field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Makes info (null: none) the active network and returns the one before. */
    static NetworkInfo network(NetworkInfo info) {
        // The current network is read first so the caller can restore it with a second call, as
        // the offline tests do.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo before = cm.getActiveNetworkInfo();
        // Passing null makes getActiveNetworkInfo return null, which the app treats as having no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    /**
     * The cast requires that id names a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertHomeFilled(MainActivity activity) {
        // Expects 5 featured pages, 10 text items and "10 quotes" on each of the four count
        // labels; a change in the server's data needs these numbers changed too.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_qotd).getVisibility());
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.vp_home)).getAdapter().getCount());
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.rv_home_text)).getAdapter().getItemCount());
        for (int id : new int[]{R.id.tv_no_latest, R.id.tv_no_pop, R.id.tv_no_top, R.id.tv_no_text}) {
            assertEquals("10 quotes", text(activity, id));
        }
    }

    /** get_home fills the sections; pull-to-refresh loads them again without duplicates. */
    @Test
    public void homeFillsFromServerAndRefreshKeepsCounts() throws Exception {
        MainActivity activity = openHome();
        assertHomeFilled(activity);

        // Clearing the label gives the wait a signal: it is only non-empty again once the refresh
        // has rebuilt the home, so the second check cannot pass on old text.
        TextView latestCount = activity.findViewById(R.id.tv_no_latest);
        latestCount.setText("");
        pull(activity.findViewById(R.id.refresh));
        Env.waitUntil(() -> latestCount.length() > 0);
        // The same counts after a refresh show the sections were replaced, not appended to.
        assertHomeFilled(activity);
    }

    /** Offline shows the error view; once online its retry loads the home. */
    @Test
    public void offlineShowsErrorViewWhoseRetryReloads() {
        // Going offline before the activity is built makes its very first load fail.
        NetworkInfo online = network(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View error = activity.findViewById(R.id.fl_empty);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_home).getVisibility());

        // Online again, the retry button inside the error view must hide that view and load the
        // home.
        network(online);
        error.findViewById(R.id.btn_empty_try).performClick();
        Env.waitUntil(() -> activity.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        assertHomeFilled(activity);
    }

    /** Offline, a pull ends its spinner; once online, a pull loads the home that the first load missed. */
    @Test
    public void pullAfterOfflineStartEndsSpinnerThenLoads() throws Exception {
        NetworkInfo online = network(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh);
        // With no network the pull must end its spinner before the call returns, which is why no
        // wait comes before the check.
        pull(refresh);
        assertFalse(refresh.isRefreshing());

        network(online);
        // This pull has to perform the full first load, because the home was never filled.
        pull(refresh);
        Env.waitUntil(() -> activity.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        assertHomeFilled(activity);
    }

    /** A blocked device (code -2) sees the server's message. */
    @Test
    public void blockedDeviceSeesServerMessage() {
        // commit() stores the id before the activity starts; the server answers this device id as
        // blocked.
        RuntimeEnvironment.getApplication().getSharedPreferences("device_info", Context.MODE_PRIVATE)
                .edit().putString("device_id", "banned-device").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The alert appears only after the asynchronous request, so the test waits for it.
        Env.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your device is blocked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The quote of the day opens the details screen; the text list's "all" button opens More quotes; featured like. */
    @Test
    public void quoteOfDayAndAllTextButtonOpenTheirScreens() {
        MainActivity activity = openHome();

        activity.findViewById(R.id.iv_home_quote_of_day).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuoteDetailsImage.class.getName(), details.getComponent().getClassName());
        assertEquals(0, details.getIntExtra("pos", -1));
        // The quote of the day travels alone, as a one-item list at position 0.
        assertEquals(1, ((ArrayList<?>) details.getSerializableExtra("arr")).size());

        activity.findViewById(R.id.button_all_text).performClick();
        assertEquals(MoreQuotesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A featured like needs a login; logged in, it is counted (newest image quote: 11 likes).
        ViewPager featured = activity.findViewById(R.id.vp_home);
        // getChildAt(0) is the first page the ViewPager has laid out.
        featured.getChildAt(0).findViewById(R.id.ll_vp_home_like).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("app", login.getStringExtra("from"));
        // Stores a logged-in user through DeviceInfo, after which the same click is accepted.
        new DeviceInfo(activity).setLogin("1", "Test User", "user@example.com");
        featured.getChildAt(0).findViewById(R.id.ll_vp_home_like).performClick();
        // The label going from 11 to 12 shows one like per click, shown on the same page view
        // without reopening it.
        Env.waitUntil(() -> "12".equals(((TextView) featured.getChildAt(0).findViewById(R.id.tv_home_vp_like)).getText().toString()));
    }
}
