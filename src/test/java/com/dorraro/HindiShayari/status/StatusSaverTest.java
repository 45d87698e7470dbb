/*
 * Robolectric tests drive the status saver as a user would: they pick WhatsApp or WhatsApp
 * Business in a dialog, answer the folder picker through the StatusDocumentsProvider stub, and
 * read the image, video and saved tabs. They also open VideoPlayerActivity directly to check save,
 * share, repost and delete. setUp resets storage and recomputes the save folders before each test,
 * so a file written into StoragePermissions.saveDirectory is where the saved tab looks. The names
 * and grid helpers read only the laid-out children of a shown page's RecyclerView, so each check
 * idles the main looper first.
 */
package com.dorraro.HindiShayari.status;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.HindiShayari.R;
import com.google.android.material.tabs.TabLayout;

import fragment.ImageStatusFragment;
import fragment.SavedStatusFragment;
import fragment.VideoStatusFragment;
import hoststub.StatusDocumentsProvider;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import testsupport.Env;
import util.PrefsHelper;
import util.StoragePermissions;

/** The status saver (choose app, grant the statuses folder, three tabs) and the status viewer. */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {

    @Before
    public void setUp() {
        // Each test has fresh storage; the save folder is set as at app start.
        Env.publicFoldersInExternalStorage();
        // init runs after the storage reset because it builds both save paths from the Environment
        // directories and creates the current one; calling it here instead of relying on the
        // static block makes the paths match the fresh storage.
        StoragePermissions.init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Test
    public void grantedStatusesFolderFillsTheTabsAndATapOpensTheViewer() throws Exception {
        // The returned tree URI answers the folder picker below, and documentUri builds each
        // status's document URI from it.
        Uri tree = StatusDocumentsProvider.installWhatsApp(RuntimeEnvironment.getApplication(), "com.whatsapp");
        // A one-byte file in the save folder gives the saved tab exactly one entry, checked at the
        // end.
        Files.write(new File(StoragePermissions.saveDirectory, "saved1.jpg").toPath(), new byte[]{1});
        ActivityController<StatusSaver> controller = Robolectric.buildActivity(StatusSaver.class).setup();
        StatusSaver activity = controller.get();

        activity.findViewById(R.id.btn_wa).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_wapp).performClick();
        View grant = activity.findViewById(R.id.grantPermission);
        // No tree has been granted yet, so the grant prompt shows.
        assertEquals(View.VISIBLE, grant.getVisibility());
        // a folder that is not there: the loader goes and the grant prompt stays
        grant.performClick();
        // A tree id under the same authority that names no folder: listing must end without
        // statuses.
        StatusDocumentsProvider.answerFolderPicker(activity, DocumentsContract.buildTreeDocumentUri(tree.getAuthority(), "primary:Missing"));
        // Idling lets the picker result and its posted work run before polling starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Env.waitUntil(() -> activity.findViewById(R.id.statusLoader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, grant.getVisibility());

        grant.performClick();
        StatusDocumentsProvider.answerFolderPicker(activity, tree);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));

        // Two of the three seeded statuses are images; status3.mp4 belongs to the video tab.
        Env.waitUntil(() -> names(activity, ImageStatusFragment.class).size() == 2);
        assertEquals(List.of("status1.jpg", "status2.png"), names(activity, ImageStatusFragment.class));
        assertEquals(View.GONE, grant.getVisibility());
        // The granted tree is stored under "wa"; PrefsHelper returns "0" when nothing is stored.
        assertEquals(tree.toString(), PrefsHelper.getString("wa", activity));

        // granting the folder again lists each status once
        grant.performClick();
        // Granting the same tree a second time must not append the statuses again, so the list
        // stays at exactly two names.
        StatusDocumentsProvider.answerFolderPicker(activity, tree);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Env.waitUntil(() -> activity.findViewById(R.id.statusLoader).getVisibility() == View.GONE);
        assertEquals(List.of("status1.jpg", "status2.png"), names(activity, ImageStatusFragment.class));

        // turning the phone keeps the screen and the statuses its pages were handed
        RuntimeEnvironment.setQualifiers("+land");
        // After the configuration change the same activity object is read, so its pages must still
        // hold the statuses they were given.
        controller.configurationChange();
        assertEquals(List.of("status1.jpg", "status2.png"), names(activity, ImageStatusFragment.class));

        View first = grid(activity, ImageStatusFragment.class).getChildAt(0);
        // The label is read from the child because names() sorts, so the grid's child order is not
        // fixed.
        String firstName = ((TextView) first.findViewById(R.id.status_name)).getText().toString();
        first.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the document URI as a string in "path", not a file path.
        assertEquals(StatusDocumentsProvider.documentUri(tree, firstName).toString(), viewer.getStringExtra("path"));
        assertEquals("image", viewer.getStringExtra("type"));

        selectTab(activity, 1);
        assertEquals(List.of("status3.mp4"), names(activity, VideoStatusFragment.class));
        selectTab(activity, 2);
        assertEquals(List.of("saved1.jpg"), names(activity, SavedStatusFragment.class));
    }

    @Test
    public void choosingWhatsAppThatIsNotInstalledShowsToast() {
        // No WhatsApp package is installed in this test, so choosing it only shows a toast.
        StatusSaver activity = Robolectric.buildActivity(StatusSaver.class).setup().get();
        ShadowToast.reset();
        activity.findViewById(R.id.btn_wa).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_wapp).performClick();
        assertEquals("Not Installed..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveCopiesTheStatusAndTheSavedCopyOffersDelete() throws Exception {
        Uri tree = StatusDocumentsProvider.installWhatsApp(RuntimeEnvironment.getApplication(), "com.whatsapp");
        // Opened on a status document URI, the viewer labels its action "Save"; img_btn_delete
        // performs that action.
        VideoPlayerActivity viewer = open(StatusDocumentsProvider.documentUri(tree, "status2.png").toString(), "image");
        assertEquals("Save", text(viewer, R.id.saver_player_sd));
        viewer.findViewById(R.id.img_btn_delete).performClick();
        File saved = new File(StoragePermissions.saveDirectory, "status2.png");
        // The stub backs each document with a real file under external storage, so the copy's
        // bytes can be compared with the source.
        File source = new File(Environment.getExternalStorageDirectory(),
                StatusDocumentsProvider.statusesFolder("com.whatsapp") + "/status2.png");
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("Saved...", ShadowToast.getTextOfLatestToast());
        // The saved path must reach the media scanner, which makes it visible to gallery apps.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

        // The same viewer opened on the saved copy's absolute path switches the action to
        // "Delete".
        VideoPlayerActivity savedViewer = open(saved.getAbsolutePath(), "image");
        assertEquals("Delete", text(savedViewer, R.id.saver_player_sd));
        savedViewer.findViewById(R.id.img_btn_share).performClick();
        // Share starts a chooser; the inner EXTRA_INTENT carries a FileProvider content URI for a
        // file in the save folder.
        Intent share = shadowOf(savedViewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString()
                .startsWith("content://com.dorraro.HindiShayari.fileprovider/"));
        savedViewer.findViewById(R.id.img_btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(saved.exists());
        assertTrue(savedViewer.isFinishing());
    }

    @Test
    public void shareSendsTheStatusTypeAndRepostTargetsTheChosenWhatsApp() throws Exception {
        // The business package is installed, and btn_wapp_bus selects it, so repost must target
        // it.
        Uri tree = StatusDocumentsProvider.installWhatsApp(RuntimeEnvironment.getApplication(), "com.whatsapp.w4b");
        StatusSaver saver = Robolectric.buildActivity(StatusSaver.class).setup().get();
        saver.findViewById(R.id.btn_wa).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_wapp_bus).performClick();
        Uri video = StatusDocumentsProvider.documentUri(tree, "status3.mp4");
        VideoPlayerActivity viewer = open(video.toString(), "video");

        viewer.findViewById(R.id.img_btn_share).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The type extra "video" leads to video/mp4, and the stream is the same document URI the
        // viewer was opened with.
        assertEquals("video/mp4", share.getType());
        assertEquals(video, share.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.img_re_post).performClick();
        Intent repost = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Repost's inner intent is limited to the WhatsApp chosen earlier on the saver screen.
        assertEquals("com.whatsapp.w4b", repost.getPackage());
        assertEquals(video, repost.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static VideoPlayerActivity open(String path, String type) {
        // These are the same two extras a grid tap sends, so the viewer can be opened without
        // going through the grid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("path", path).putExtra("type", type);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static String text(VideoPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void selectTab(StatusSaver activity, int index) {
        ((TabLayout) activity.findViewById(R.id.main_tabbed)).getTabAt(index).select();
        // Idling lets the selected page be created and laid out before its grid is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The grid of the page of that type, or null while the page is not shown. */
    private static RecyclerView grid(StatusSaver activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of the type that has a view is taken; a page that is not created
            // yet gives null.
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.status_grid);
            }
        }
        return null;
    }

    /** The names the page's grid shows, sorted. */
    private static List<String> names(StatusSaver activity, Class<? extends Fragment> type) {
        // The short idle lets pending adapter updates reach the layout before the children are
        // counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView grid = grid(activity, type);
        List<String> names = new ArrayList<>();
        // A missing grid yields an empty list, so waitUntil keeps polling instead of failing.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.status_name)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }
}
