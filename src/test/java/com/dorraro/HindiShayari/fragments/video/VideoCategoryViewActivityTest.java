/*
 * Drives the video list of category "1", which setUp selects before each test. The tests cover
 * paging with null ad slots, opening the player from a row, the message shown when the server is
 * down, and adding a favourite from a row and then removing it after a confirmation. The Env rule
 * supplies the server through env.server. row() lays a RecyclerView out so its view holders exist,
 * and the player test reuses it.
 */
package com.dorraro.HindiShayari.fragments.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.HindiShayari.R;

import java.util.HashSet;
import java.util.Set;
import models.CategoryItem;
import models.VideoItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import testsupport.Env;
import utils.AppConfig;
import video.db.VideoRepository;

/** Category videos and favourite videos from the rows. Category "1" holds 11 videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoCategoryViewActivityTest {
    /**
     * Provides env.server, which serverDownShowsMessage switches off.
     */
    @Rule
    public final Env env = new Env();

    @Before
    public void setUp() throws Exception {
        // CategoryItem.selected is static and is read when the activity loads, so it has to be set
        // before each build.
        CategoryItem.selected = new CategoryItem("1", "Love");
    }

    @After
    public void tearDown() {
        // The ad fields are static, so ads are switched off again after every test.
        AppConfig.adsEnabled = false;
    }

    /** Lays the list out so its rows exist and it can scroll. */
    static View row(RecyclerView list, int position) {
        // A fixed 480x400 size binds only the first few rows, so scrolling has somewhere to go.
        // The position asked for must fall inside that window; otherwise the holder is null and
        // itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pagesByFromAndIdsWithAdSlotsAndOpensThePlayer() {
        AppConfig.adsEnabled = true;
        // Five videos per ad slot. Tracing the first page of 10 videos: indices 0-4 are videos, 5
        // is null, 6-10 are videos and 11 is null, which gives the 12 entries awaited below.
        AppConfig.adInterval = 5;
        VideoCategoryViewActivity activity = Robolectric.buildActivity(VideoCategoryViewActivity.class).setup().get();
        Env.waitUntil(() -> activity.videos.size() == 12);
        assertNull(activity.videos.get(5));
        assertNull(activity.videos.get(11));

        RecyclerView list = activity.findViewById(R.id.recycler);
        row(list, 0);
        // Scrolling past the last row asks for the next page. That page brings the category's one
        // remaining video, so the list grows to 13.
        list.scrollBy(0, 5000);
        Env.waitUntil(() -> activity.videos.size() == 13);
        // The null ad slots are skipped. 11 distinct ids show that the second page repeated no
        // video from the first and that all 11 videos of the category are listed.
        Set<String> ids = new HashSet<>();
        for (VideoItem v : activity.videos) {
            if (v != null) ids.add(v.getId());
        }
        assertEquals(11, ids.size());

        // Scrolled back so that row 1 is bound again before it is clicked.
        list.scrollToPosition(0);
        row(list, 1).performClick();
        // The click stores the very same list object in VideoItem.current before it starts the
        // player.
        assertSame(activity.videos.get(1), VideoItem.current);
        assertEquals(VideoPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownShowsMessage() {
        // While the server is down it fails requests, and the screen reports this with a toast.
        env.server.setDown(true);
        Robolectric.buildActivity(VideoCategoryViewActivity.class).setup();
        Env.waitUntil(() -> "Server Currently Down".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rowTogglesFavouriteAndConfirmRemoves() {
        VideoCategoryViewActivity activity = Robolectric.buildActivity(VideoCategoryViewActivity.class).setup().get();
        // No ad slots appear in this test, so the first page is 10 rows and all of them are
        // videos.
        Env.waitUntil(() -> activity.videos.size() == 10);
        String id = activity.videos.get(0).getId();
        VideoRepository repository = new VideoRepository(activity);
        View favorite = row(activity.findViewById(R.id.recycler), 0).findViewById(R.id.video_favorite);

        // The first click adds the favourite in the background, so the test waits for the
        // repository to see it.
        favorite.performClick();
        Env.waitUntil(() -> repository.isFavorite(id));

        // On a video that is already a favourite, a click asks for confirmation before anything is
        // removed.
        favorite.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work, the removal and its toast, before the checks.
        shadowOf(getMainLooper()).idle();
        assertFalse(repository.isFavorite(id));
        assertEquals("Removed..", ShadowToast.getTextOfLatestToast());
    }
}
