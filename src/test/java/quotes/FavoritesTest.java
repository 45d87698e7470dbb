package quotes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import java.util.List;
import models.Quote;
import models.VideoItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import testsupport.Env;
import video.db.VideoModel;
import video.db.VideoRepository;

/** Saved quotes and videos: add, isFavorite, newest first, remove through the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void quoteFavouritesRoundTrip() {
        QuoteRepository repo = new QuoteRepository(activity);
        repo.addQuote(quote("7"), "image");
        Env.waitUntil(() -> repo.isFavorite("7", "image"));
        repo.addQuote(quote("8"), "image");
        Env.waitUntil(() -> repo.isFavorite("8", "image"));
        assertFalse(repo.isFavorite("7", "text"));
        List<QuoteEntity> saved = repo.getQuotes("image");
        assertEquals("8", saved.get(0).getQId());
        assertEquals("7", saved.get(1).getQId());

        boolean[] removed = {false};
        repo.confirmRemove("8", "image", () -> removed[0] = true);
        clickRemove();
        assertTrue(removed[0]);
        assertFalse(repo.isFavorite("8", "image"));
        assertEquals(1, repo.getQuotes("image").size());
    }

    @Test
    public void videoFavouritesRoundTrip() {
        VideoRepository repo = new VideoRepository(activity);
        repo.addFavorite(video("3"));
        Env.waitUntil(() -> repo.isFavorite("3"));
        repo.addFavorite(video("4"));
        Env.waitUntil(() -> repo.isFavorite("4"));
        List<VideoModel> saved = repo.getAllVideos();
        assertEquals("4", saved.get(0).getVid());
        assertEquals("3", saved.get(1).getVid());

        boolean[] removed = {false};
        repo.removeFavorite("4", () -> removed[0] = true);
        clickRemove();
        assertTrue(removed[0]);
        assertFalse(repo.isFavorite("4"));
        assertEquals(1, repo.getAllVideos().size());
    }

    private static void clickRemove() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Quote quote(String id) {
        return new Quote(id, "q" + id + ".png", "q" + id + "s.png", "Quote " + id,
                "3", "10", "1", "", "", "", "image", false);
    }

    private static VideoItem video(String id) {
        return new VideoItem(id, "1", "Video " + id, "v" + id + ".mp4", "tag", "portrait",
                "v" + id + ".png", "2", "30", "4");
    }
}
