/*
 * Checks navigation on the main screen. It starts on HomeFragment. The categories, saved and
 * upload menu entries swap the fragment in frame_layout. Status and about start other activities.
 * Videos opens a category chooser whose first choice becomes CategoryItem.selected and starts the
 * category video list. The helpers read the fragment in frame_layout and the next intent recorded
 * by the activity's shadow.
 */
package com.dorraro.HindiShayari.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.fragments.video.VideoCategoryViewActivity;
import com.dorraro.HindiShayari.status.StatusSaver;

import app.gallery.CategoryFragment2;
import app.gallery.HomeFragment;
import app.gallery.SavedTabsFragment;
import app.gallery.UploadFragment;
import models.CategoryItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import testsupport.Env;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Env env = new Env();

    @Test
    public void showsHomeAndEachMenuEntryOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(current(activity) instanceof HomeFragment);

        assertOpens(activity, R.id.menu_categories, CategoryFragment2.class);
        assertOpens(activity, R.id.menu_saved, SavedTabsFragment.class);
        assertOpens(activity, R.id.menu_upload, UploadFragment.class);
        // Opening upload also sets the action bar title to "Upload".
        assertEquals("Upload", activity.getSupportActionBar().getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_status);
        assertStarted(activity, StatusSaver.class);
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        assertStarted(activity, AcitivityAbout.class);

        shadowOf(activity).clickMenuItem(R.id.menu_videos);
        // The chooser dialog does not appear at once, so the test waits until it is the latest
        // dialog.
        Env.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The text of the first entry is kept so it can be compared with the name of the category
        // chosen by clicking that entry.
        String first = dialog.getListView().getAdapter().getItem(0).toString();
        shadowOf(dialog.getListView()).performItemClick(0);
        assertEquals(first, CategoryItem.selected.getName());
        assertStarted(activity, VideoCategoryViewActivity.class);
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private static void assertOpens(MainActivity activity, int menuId, Class<? extends Fragment> type) {
        shadowOf(activity).clickMenuItem(menuId);
        // The fragment swap may not have happened when the click returns, so the test waits for
        // the expected type.
        Env.waitUntil(() -> type.isInstance(current(activity)));
    }

    private static void assertStarted(MainActivity activity, Class<? extends Activity> type) {
        // Started intents come off the shadow's queue in order, so each call must directly follow
        // the click that started its activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
    }
}
