package app.gallery;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.fragments.main.MoreQuotesActivity;
import com.dorraro.HindiShayari.quotesdiary.MainActivity;
import com.dorraro.HindiShayari.quotesdiary.QuoteDetailsImage;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Supplier;

import adapters.QuotesAdapterBase;
import helpers.FavoriteStore;
import models.Quote;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import testsupport.Env;
import utils.AppConfig;

/**
 * The paged quote lists reached as a user reaches them, and the rules they share: ad slots,
 * paging end, server codes, offline, server error.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteListsTest {
    @Rule
    public final Env env = new Env();

    @After
    public void tearDown() {
        AppConfig.adsEnabled = false;
        AppConfig.adInterval = 5;
    }

    /** The view of page `position` of a tab host (null until it exists). */
    private static View page(Fragment host, int position) {
        Fragment page = host == null ? null : host.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return page == null ? null : page.getView();
    }

    /** The list on page `position` of a tab host (null until it exists). */
    private static RecyclerView list(Fragment host, int position) {
        View page = page(host, position);
        return page == null ? null : page.findViewById(R.id.rv_latest);
    }

    /** Quote rows shown (not ad slots, not the loading row); -1 before the list has an adapter. */
    private static int quotes(RecyclerView rv) {
        if (rv == null || rv.getAdapter() == null) {
            return -1;
        }
        int n = 0;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.getAdapter().getItemViewType(i) < 1000) {
                n++;
            }
        }
        return n;
    }

    private static RecyclerView awaitList(Supplier<Fragment> host, int position, int count) {
        Env.waitUntil(() -> quotes(list(host.get(), position)) == count);
        return list(host.get(), position);
    }

    private static void scrollToEnd(RecyclerView rv) {
        rv.scrollBy(0, 100_000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600)); // some lists load after 500 ms
    }

    /** Page 1 brings 10 of the 12 seeded quotes, scrolling the rest; a refresh starts again at page 1. */
    private static RecyclerView assertPages(Supplier<Fragment> host, int position, boolean refresh) throws Exception {
        RecyclerView rv = awaitList(host, position, 10);
        scrollToEnd(rv);
        Env.waitUntil(() -> quotes(rv) == 12);
        if (refresh) {
            HomeFragmentTest.pull((SwipeRefreshLayout) rv.getParent());
            Env.waitUntil(() -> quotes(rv) == 10);
            // the details screen then gets these 10 quotes, not the ones from before the refresh too
            rv.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent details = shadowOf(host.get().requireActivity()).getNextStartedActivity();
            assertEquals(10, ((ArrayList<?>) details.getSerializableExtra("arr")).size());
        }
        return rv;
    }

    private static Supplier<Fragment> shown(MainActivity activity) {
        return () -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Home's latest "all" button opens the latest tabs; the image list pages and refreshes. */
    @Test
    public void latestTabsPageAndRefresh() throws Exception {
        MainActivity activity = HomeFragmentTest.openHome();
        activity.findViewById(R.id.button_all_latest).performClick();
        assertEquals("Latest", activity.getSupportActionBar().getTitle().toString());
        assertPages(shown(activity), 0, true);
    }

    /** Turning the phone keeps the latest tabs and their list; the activity is not made anew. */
    @Test
    public void latestTabsSurviveTurn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = HomeFragmentTest.openHome(controller);
        activity.findViewById(R.id.button_all_latest).performClick();
        awaitList(shown(activity), 0, 10);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertTrue(shown(activity).get() instanceof CategoryTabsFragment);
        awaitList(shown(activity), 0, 10);
    }

    /** The top-liked tabs; the text list pages and refreshes. */
    @Test
    public void topLikedTabsPageAndRefresh() throws Exception {
        MainActivity activity = HomeFragmentTest.openHome();
        activity.findViewById(R.id.button_all_top).performClick();
        Env.waitUntil(() -> shown(activity).get() instanceof TopLikedFragment);
        assertEquals("Top Liked", activity.getSupportActionBar().getTitle().toString());
        shown(activity).get().requireView().findViewById(R.id.tv_tab_text).performClick();
        assertPages(shown(activity), 1, true);
    }

    /** The popular tabs; the image list pages, and a tap opens the tapped quote's details. */
    @Test
    public void popularTabsPageAndTapOpensDetails() throws Exception {
        MainActivity activity = HomeFragmentTest.openHome();
        activity.findViewById(R.id.button_all_popular).performClick();
        Env.waitUntil(() -> shown(activity).get() instanceof PopularQuotesFragment);
        RecyclerView rv = assertPages(shown(activity), 0, false);

        rv.scrollToPosition(1);
        shadowOf(getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuoteDetailsImage.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("pos", -1));
        ArrayList<?> arr = (ArrayList<?>) details.getSerializableExtra("arr");
        assertEquals(12, arr.size());
        assertEquals("6", ((Quote) arr.get(1)).getId()); // second most viewed
        assertEquals(12, FavoriteStore.getInstance().getAllQuotes().size());
    }

    /** Categories show an image grid at once; the text tab loads when first shown. */
    @Test
    public void categoriesGridAndTextTabLoadsWhenShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_categories);
        Env.waitUntil(() -> shown(activity).get() instanceof CategoryFragment2);

        RecyclerView grid = awaitList(shown(activity), 0, 10);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(layout.getSpanCount(), layout.getSpanSizeLookup().getSpanSize(10)); // loading row
        assertNull(list(shown(activity).get(), 1).getAdapter()); // the text page exists but has not loaded

        shown(activity).get().requireView().findViewById(R.id.tv_tab_text).performClick();
        awaitList(shown(activity), 1, 10);
    }

    /** More quotes opens the latest tabs on the text tab, rows in the quotes' own colours. */
    @Test
    public void moreQuotesOpensOnTextTab() {
        MoreQuotesActivity activity = Robolectric.buildActivity(MoreQuotesActivity.class).setup().get();
        Supplier<Fragment> host = () -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        RecyclerView rv = awaitList(host, 1, 10);
        assertEquals(1, ((ViewPager) host.get().requireView().findViewById(R.id.viewpager)).getCurrentItem());

        TextView first = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_quote_text);
        assertEquals("Dosti mein hisaab nahi hota", first.getText().toString());
        assertEquals(0xFF546E7A, ((ColorDrawable) first.getBackground()).getColor());
    }

    /** With ads on, a null slot follows every adInterval quotes but never the last record; an empty page ends paging. */
    @Test
    public void adSlotsAndPagingEnd() {
        AppConfig.adsEnabled = true;
        AppConfig.adInterval = 4;
        MainActivity activity = HomeFragmentTest.openHome();
        activity.findViewById(R.id.button_all_latest).performClick();
        RecyclerView rv = awaitList(shown(activity), 0, 10);
        assertSlots(rv, 4, 9);

        scrollToEnd(rv);
        Env.waitUntil(() -> quotes(rv) == 12);
        assertSlots(rv, 4, 9); // 12 quotes, 4 since the last slot, but the 12th is the last record
        assertEquals(1000, rv.getAdapter().getItemViewType(14)); // loading row still there

        scrollToEnd(rv);
        Env.waitUntil(() -> rv.getAdapter().getItemCount() == 14); // page 3 is empty: the loading row goes
        assertEquals(View.GONE, activity.findViewById(R.id.loader).getVisibility());

        // the top-liked and popular lists place their own slots the same way
        for (int button : new int[]{R.id.button_all_top, R.id.button_all_popular}) {
            activity.getSupportFragmentManager().popBackStackImmediate();
            activity.findViewById(button).performClick();
            assertSlots(awaitList(shown(activity), 0, 10), 4, 9);
        }
    }

    private static void assertSlots(RecyclerView rv, int... slots) {
        ArrayList<Integer> found = new ArrayList<>();
        QuotesAdapterBase adapter = (QuotesAdapterBase) rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.isAdAt(i)) {
                found.add(i);
            }
        }
        assertEquals(Arrays.toString(slots), found.toString());
    }

    /** Code -1 shows the unauthorized dialog, code -2 the server's message. */
    @Test
    public void serverCodesShowDialogs() throws Exception {
        // A gateway that drops the device id, as for a device the server does not accept (-1).
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String target = env.server.url();
        gateway.createContext("/", ex -> {
            byte[] body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1)
                    .replace("name=\"device_id\"", "name=\"device_xx\"").getBytes(ISO_8859_1);
            HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
            c.getOutputStream().write(body);
            byte[] answer = c.getInputStream().readAllBytes();
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        gateway.start();
        try {
            AppConfig.apiUrl = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/";
            Robolectric.buildActivity(MoreQuotesActivity.class).setup();
            Env.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Unauthorized access", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            gateway.stop(0);
            AppConfig.apiUrl = env.server.url();
        }

        RuntimeEnvironment.getApplication().getSharedPreferences("device_info", Context.MODE_PRIVATE)
                .edit().putString("device_id", "banned-device").commit();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MoreQuotesActivity.class).setup();
        Env.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your device is blocked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Offline the list shows the connection message and a pull ends its spinner; once online, a pull
     * loads the list (latest text, top-liked images). A failing server shows its error message.
     */
    @Test
    public void offlineAndServerErrorMessages() throws Exception {
        NetworkInfo online = HomeFragmentTest.network(null);
        MoreQuotesActivity offline = Robolectric.buildActivity(MoreQuotesActivity.class).setup().get();
        assertPullRecovers(() -> offline.getSupportFragmentManager().findFragmentById(R.id.main_container), 1, online);

        MainActivity main = HomeFragmentTest.openHome();
        HomeFragmentTest.network(null);
        main.findViewById(R.id.button_all_top).performClick();
        assertPullRecovers(shown(main), 0, online);

        env.server.setDown(true);
        MoreQuotesActivity down = Robolectric.buildActivity(MoreQuotesActivity.class).setup().get();
        Env.waitUntil(() -> emptyText(() -> down.getSupportFragmentManager().findFragmentById(R.id.main_container), 1)
                .startsWith("Server error"));
    }

    private static void assertPullRecovers(Supplier<Fragment> host, int position, NetworkInfo online) throws Exception {
        Env.waitUntil(() -> emptyText(host, position).equals("No internet connection"));
        View page = page(host.get(), position);
        SwipeRefreshLayout refresh = page.findViewById(R.id.refresh);
        HomeFragmentTest.pull(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals(View.GONE, page.findViewById(R.id.loader).getVisibility());
        HomeFragmentTest.network(online);
        HomeFragmentTest.pull(refresh);
        awaitList(host, position, 10);
    }

    private static String emptyText(Supplier<Fragment> host, int position) {
        View page = page(host.get(), position);
        return page == null ? "" : ((TextView) page.findViewById(R.id.tv_empty)).getText().toString();
    }
}
