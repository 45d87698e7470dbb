/*
 * Exercises the online video player, starting from the VideoItem.current set in setUp. It covers
 * the title and autoplay, the view counter rising on the server, more related videos loading on
 * scroll, switching videos from the related list, downloading into the public Movies folder,
 * sharing through a chooser and sharing to WhatsApp. counter() reads a server-side count with a
 * raw video_related request, so values can be compared before and after an action. sharedIntent()
 * unwraps the intent held inside a chooser. The second test checks that a failed download shows a
 * message, starts no share and leaves no file.
 */
package com.dorraro.HindiShayari.fragments.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.HindiShayari.R;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import models.VideoItem;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import storage.DownloadUtils;
import testsupport.Env;

/** The online video player (related list, switching, download, share, WhatsApp share). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Rule
    public final Env env = new Env();

    @Before
    public void setUp() {
        // The video and thumbnail URLs are built from the server's url(), so playback and
        // downloads fetch files under media/ from that server.
        VideoItem.current = new VideoItem("1", "1", "Love in the rain", env.server.url() + "media/v1.mp4", "love",
                "portrait", env.server.url() + "media/v1.png", "1", "100", "10");
        // Granted up front, Dexter answers without its own permission activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Env.publicFoldersInExternalStorage();
    }

    /** A counter ("totel_viewer", "total_download") of a category-1 video at the stand-in. */
    private int counter(String id, String key) {
        try {
            // setDoOutput makes this a POST to the server root, with the form body written below.
            HttpURLConnection c = (HttpURLConnection) new URL(env.server.url()).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // This always asks for the related list of video id 1, so only videos in that list
                // can be looked up; any other id ends in the "no video" error.
                out.write("method=video_related&id=1".getBytes(StandardCharsets.UTF_8));
            }
            // The counts come back as strings inside the "res" array, which is why they go through
            // parseInt.
            JSONArray res = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("res");
            for (int i = 0; i < res.length(); i++) {
                if (res.getJSONObject(i).getString("id").equals(id)) {
                    return Integer.parseInt(res.getJSONObject(i).getString(key));
                }
            }
            // AssertionError is an Error, so the catch below does not wrap it; only I/O and JSON
            // failures are wrapped.
            throw new AssertionError("no video " + id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Intent sharedIntent(VideoPlayerActivity activity) {
        // A one-element array lets the lambda store the intent. Each poll takes the next started
        // activity off the shadow's queue.
        Intent[] started = new Intent[1];
        Env.waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT, and that inner intent is
        // the one returned.
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void playsSwitchesDownloadsAndShares() {
        // Read before the activity is built, so the rise of one awaited below comes from this
        // playback.
        int views = counter("1", "totel_viewer");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.single_title);
        assertEquals("Love in the rain", title.getText().toString());
        // playWhenReady being true means playback starts without any tap.
        assertTrue(((PlayerView) activity.findViewById(R.id.playerview)).getPlayer().getPlayWhenReady());
        Env.waitUntil(() -> activity.videos.size() == 10);
        Env.waitUntil(() -> counter("1", "totel_viewer") == views + 1);

        // Scrolled to the bottom, the next page of related videos comes in.
        NestedScrollView page = activity.findViewById(R.id.single_player_nested);
        // Scrolls until the bottom edge of the content meets the bottom of the page, the point
        // that asks for more related videos.
        page.scrollTo(0, page.getChildAt(0).getBottom() - page.getHeight());
        // What the next frame does after a scroll (Robolectric draws no frames).
        ReflectionHelpers.callInstanceMethod(page.getViewTreeObserver(), "dispatchOnScrollChanged");
        Env.waitUntil(() -> activity.videos.size() > 10);

        VideoItem next = activity.videos.get(1);
        RecyclerView list = activity.findViewById(R.id.recycler_suggestions);
        VideoCategoryViewActivityTest.row(list, 1).performClick();
        assertEquals(next.getTitle(), title.getText().toString());
        // Switching empties the related list at once and then reloads it for the new video.
        assertEquals(0, activity.videos.size());
        Env.waitUntil(() -> activity.videos.size() == 10);

        int before = counter(next.getId(), "total_download");
        activity.whatsAppAfterDownload = true; // as a cancelled WhatsApp share leaves it
        activity.findViewById(R.id.single_btn_downloads).performClick();
        Env.waitUntil(() -> "Downloaded..".equals(ShadowToast.getTextOfLatestToast()));
        // The saved name is the last path segment of the URL with "quotes-shayari_" in front,
        // placed under Movies plus DownloadUtils.folder.
        String name = next.getUrl().substring(next.getUrl().lastIndexOf('/') + 1);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                + DownloadUtils.folder, "quotes-shayari_" + name);
        // The length matches the file of the same name under stubs/api/media, which shows the
        // whole file was written.
        assertEquals(new File("stubs/api/media/" + name).length(), file.length());
        // A download also raises the video's total_download count on the server by one.
        Env.waitUntil(() -> counter(next.getId(), "total_download") == before + 1);

        activity.findViewById(R.id.single_btn_share).performClick();
        // The share button reuses the downloaded file: the stream URI's path ends with that file's
        // name.
        Intent share = sharedIntent(activity);
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(file.getName()));

        activity.findViewById(R.id.single_btn_more).performClick();
        Intent whatsApp = sharedIntent(activity);
        // This share targets the package "com.whatsapp" and carries the same downloaded file.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(((Uri) whatsApp.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(file.getName()));
    }

    @Test
    public void failedDownloadIsNotShared() {
        // This URL points at media/gone.mp4, and the test expects the download of it to fail.
        VideoItem.current = new VideoItem("1", "1", "Gone", env.server.url() + "media/gone.mp4", "", "", "", "0", "0", "0");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        activity.findViewById(R.id.single_btn_share).performClick();
        Env.waitUntil(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so the share was dropped after the failed download.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                + DownloadUtils.folder, "quotes-shayari_gone.mp4").exists());
    }
}
