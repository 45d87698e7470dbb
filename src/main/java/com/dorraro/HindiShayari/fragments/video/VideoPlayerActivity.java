/*
 * Plays one VideoItem in a looping ExoPlayer, lists related videos below it in pages fetched by
 * Volley POST requests, and downloads the playing video to the public Movies folder. Paging state
 * (offset, totalLoaded, loaded, hasMore) is shared by loadRelated, parseVideos, onScrollChanged
 * and playVideo, and playVideo resets it when a suggestion is chosen. Each action button goes
 * through a Dexter permission check whose listener sets shareAfterDownload or
 * whatsAppAfterDownload and starts a VideoDownloadTask; when the task succeeds, showAdAndOpen
 * reads those flags through the ad callback to pick a share target or a toast, then clears them.
 */
package com.dorraro.HindiShayari.fragments.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.ui.PlayerView;
import com.karumi.dexter.Dexter;
import com.dorraro.HindiShayari.R;

import com.google.android.exoplayer2.video.VideoSize;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;

import storage.DownloadUtils;

import helpers.ApiClient;
import helpers.NumberFormatter;

import adapters.VideoAdapter;

import ads.AdManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import models.VideoHistory;
import models.VideoItem;

import interfaces.QuoteItemClickListener;

public class VideoPlayerActivity extends AppCompatActivity {

    PlayerView playerView;
    SimpleExoPlayer player;
    NestedScrollView scrollView;
    TextView titleText, viewsText, downloadsText;
    LinearLayout downloadButton, shareButton, moreButton;

    ProgressBar progressBar;

    RecyclerView recyclerView;
    VideoAdapter adapter;
    /**
     * Read once from the static VideoItem.current when the activity is built; onCreate passes it
     * to setupPlayer, which dereferences it, so it must be set before launch. setupPlayer later
     * overwrites it with each suggestion played.
     */
    VideoItem currentVideo = VideoItem.current;
    /**
     * The list handed to VideoAdapter in setupSuggestions; parseVideos appends pages through
     * adapter.addItems rather than through this field.
     */
    List<VideoItem> videos = new ArrayList<>();

    AdManager adManager;

    /**
     * Value sent as the from query parameter; parseVideos sets it to totalLoaded, so it counts
     * accepted items rather than items returned.
     */
    int offset = 0;
    /**
     * False from the moment loadRelated starts until parseVideos finishes a page; onScrollChanged
     * checks it so a request already in flight is not sent again.
     */
    boolean loaded = false;
    /**
     * True when the last page added at least one item; once a page adds none, scrolling stops
     * requesting more.
     */
    boolean hasMore = false;

    /**
     * Running count of related items accepted since the last reset in playVideo.
     */
    int totalLoaded = 0;

    /**
     * Set by the share permission listeners before downloadAndShare and read in showAdAndOpen;
     * cleared again there and in onDownloadResult, and reset by the button handlers and
     * downloadVideo.
     */
    boolean shareAfterDownload = false;
    /**
     * Same lifecycle as shareAfterDownload; when both are set, showAdAndOpen takes this one.
     */
    boolean whatsAppAfterDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        adManager = new AdManager(this);


        // VideoHistory is static, so its items are cleared for each new player screen before the
        // first related page is loaded.
        VideoHistory.items.clear();

        titleText = findViewById(R.id.single_title);
        viewsText = findViewById(R.id.single_views);
        downloadsText = findViewById(R.id.single_downloads);
        downloadButton = findViewById(R.id.single_btn_downloads);
        shareButton = findViewById(R.id.single_btn_share);
        moreButton = findViewById(R.id.single_btn_more);

        playerView = findViewById(R.id.playerview);
        recyclerView = findViewById(R.id.recycler_suggestions);
        progressBar = findViewById(R.id.loader);
        scrollView = findViewById(R.id.single_player_nested);


        // The views must be looked up first, since setupPlayer writes into them and binds the
        // buttons; setupSuggestions then issues the first related request.
        setupPlayer(currentVideo);

        setupSuggestions();

        findViewById(R.id.tool_back).setOnClickListener(this::onBackClicked);
        adManager.showBanner(findViewById(R.id.banner));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the current ExoPlayer's resources once the activity is gone; the pause and resume
        // callbacks below only toggle playWhenReady.
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops while the activity is not in the foreground and restarts in onResume; the
        // player itself is kept until onDestroy.
        if (player != null) player.setPlayWhenReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) player.setPlayWhenReady(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) player.setPlayWhenReady(false);
    }

    /**
     * The field keeps the released instance until setupPlayer assigns the new one.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
        }


    }

    /**
     * Binds the screen to one video: text, button handlers and a new player. It runs in onCreate
     * and again for every suggestion chosen in playVideo, so the button lambdas are rebound each
     * time and act on the video now showing.
     */
    private void setupPlayer(VideoItem video) {
        currentVideo = video;
        titleText.setText(video.getTitle());
        String views = NumberFormatter.format(video.getViews());
        String downloads = NumberFormatter.format(video.getDownloads());
        viewsText.setText(views);
        downloadsText.setText(downloads);


        downloadButton.setOnClickListener(view -> onDownloadClicked(video, view));
        shareButton.setOnClickListener(view -> onShareClicked(video, view));
        moreButton.setOnClickListener(view -> onMoreClicked(video, view));


        // Releases the previous video's player so only the one built below stays active.
        releasePlayer();

        // Replaces the process-wide VM policy with one built with no checks enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        String videoURL = video.getUrl();

        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(this).build();

        MediaItem mediaItem = MediaItem.fromUri(videoURL);
        exoPlayer.setMediaItem(mediaItem);
        // prepare starts loading the media; with REPEAT_MODE_ALL the single item loops, and
        // setPlayWhenReady(true) starts playback as soon as enough is buffered.
        exoPlayer.prepare();
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        playerView.setPlayer(exoPlayer);
        exoPlayer.setPlayWhenReady(true);
        // The controller starts hidden; the tap handler below is the only way it is shown, because
        // the touch listener consumes every event.
        playerView.hideController();
        player = exoPlayer;

        // Each override passes its arguments straight on to the Player.Listener default, adding nothing.
        player.addListener(new Player.Listener() {
            @Override
            public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
                Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);

            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);

            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                Player.Listener.super.onSurfaceSizeChanged(width, height);

            }

            @Override
            public void onMetadata(Metadata metadata) {
                Player.Listener.super.onMetadata(metadata);

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.Listener.super.onTimelineChanged(timeline, reason);

            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);

            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands availableCommands) {
                Player.Listener.super.onAvailableCommandsChanged(availableCommands);

            }

            @Override
            public void onDeviceVolumeChanged(int volume, boolean muted) {
                Player.Listener.super.onDeviceVolumeChanged(volume, muted);

            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.Listener.super.onIsLoadingChanged(isLoading);

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Player.Listener.super.onRepeatModeChanged(repeatMode);

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);

            }

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();

            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);

            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);

            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {
                Player.Listener.super.onPlayerErrorChanged(error);

            }

            @Override
            public void onCues(List<Cue> cues) {
                Player.Listener.super.onCues(cues);

            }

            @Override
            public void onCues(CueGroup cueGroup) {
                Player.Listener.super.onCues(cueGroup);

            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);

            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
                Player.Listener.super.onMediaMetadataChanged(mediaMetadata);

            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Player.Listener.super.onPositionDiscontinuity(reason);

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);

            }

            @Override
            public void onVolumeChanged(float volume) {
                Player.Listener.super.onVolumeChanged(volume);

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);

            }

            @Override
            public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
                Player.Listener.super.onDeviceInfoChanged(deviceInfo);

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);

            }

            @Override
            public void onEvents(Player source, Player.Events events) {
                Player.Listener.super.onEvents(source, events);

            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Player.Listener.super.onPlaybackParametersChanged(playbackParameters);

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.Listener.super.onLoadingChanged(isLoading);

            }
        });
        // Keeps the display awake while the player view is on screen.
        playerView.setKeepScreenOn(true);
        // onTouch returns true for every event, so PlayerView's own touch handling never runs and
        // all gestures go through the detector below.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            private final GestureDetector detector = new GestureDetector(VideoPlayerActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    super.onFling(e1, e2, velocityX, velocityY);
                    Math.abs(e1.getX() - e2.getX());
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    super.onSingleTapUp(e);
                    // A single tap toggles the controller, taking over the PlayerView behaviour
                    // that the touch listener blocks.
                    if (playerView.isControllerVisible()) {
                        playerView.hideController();
                    } else {
                        playerView.showController();
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                }

                // A double tap only ever resumes playback; it does nothing when the video is
                // already playing.
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!exoPlayer.isPlaying()) {
                        player.setPlayWhenReady(true);
                    }
                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                detector.onTouchEvent(e);
                return true;
            }
        });
        // ApiClient.addView is called on every setup, including each switch through playVideo.
        ApiClient.addView(video.getId(), this);

        playerView.setClipToOutline(true);
    }


    /**
     * The adapter calls playVideo when a suggestion is chosen. Nested scrolling is off on the
     * RecyclerView, and paging is driven by the enclosing NestedScrollView's scroll events rather
     * than by the list.
     */
    private void setupSuggestions() {
        adapter = new VideoAdapter(videos, this, this::playVideo);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this::onScrollChanged);

        loadRelated();
    }

    // Loads the next page once the content is scrolled to the bottom.
    private void onScrollChanged() {
        if (scrollView.getChildCount() > 0) {
            // diff is the distance between the last child's bottom and the visible bottom edge:
            // with a bottom of 2400, a height of 800 and scrollY 1600, diff is 2400 - 2400 = 0,
            // the very bottom.
            int diff = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom()
                    - (scrollView.getHeight() + scrollView.getScrollY());

            // Only an exact 0 triggers; loaded blocks a second request while one is pending, and
            // hasMore stops paging after a page that added nothing.
            if (diff == 0 && loaded && hasMore) {
                loadRelated();
            }
        }
    }


    /**
     * Fetches one page of related videos starting at offset. loaded is cleared before the request
     * so onScrollChanged cannot fire another until parseVideos sets it again; errors go to
     * onRequestError.
     */
    private void loadRelated() {
        loaded = false;
        progressBar.setVisibility(View.VISIBLE);


        // The page start travels in the URL, so offset 8 gives ?from=8, while the other fields are
        // sent as POST parameters.
        StringRequest request = new StringRequest(Request.Method.POST, ApiClient.getApiUrl() + "?from=" + offset, response -> {
            parseVideos(response);
        }, this::onRequestError) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the request body, so it reads currentVideo
                // at that time; playVideo calls setupPlayer before loadRelated so the new category
                // is used.
                return ApiClient.getParams("video_related", currentVideo.getCategoryId(), VideoPlayerActivity.this);
            }
        };

        ApiClient.addRequest(request, this);
    }

    /**
     * Chosen from the suggestion list. A tap on the video already playing, matched by id, only
     * shows a toast.
     */
    private void playVideo(VideoItem item) {
        if (currentVideo.getId().equals(item.getId())) {
            Toast.makeText(this, "Already playing..", Toast.LENGTH_SHORT).show();
        } else {

            // setupPlayer must run first because loadRelated's parameters read currentVideo's
            // category. The paging state is then reset so the list restarts from the first page of
            // the new category.
            setupPlayer(item);

            VideoHistory.items.clear();
            adapter.clear();
            totalLoaded = 0;
            offset = 0;
            loadRelated();
        }
    }

    /**
     * Used by the share permission listeners, which set their flag before calling; unlike
     * downloadVideo it keeps the flags so the result step can share.
     */
    void downloadAndShare(VideoItem item) {
        DownloadUtils.prepare();


        new VideoDownloadTask().execute(item.getUrl());
        // Runs as soon as the task is started, before its outcome is known.
        ApiClient.addDownload(item.getId(), this);
    }

    /**
     * Downloads into the public Movies folder and shows the percentage in a dialog. On success the
     * result string and filePath then go to showAdAndOpen; a failure only shows a toast.
     */
    @SuppressLint("StaticFieldLeak")
    class VideoDownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * filePath is written in doInBackground and read on the UI thread by onDownloadResult; it
         * stays null if the exception happens before it is built.
         */
        String videoUrl, filePath;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            // Maximum 100 matches the percentages sent by publishProgress.
            progressDialog = new ProgressDialog(VideoPlayerActivity.this);
            progressDialog.setTitle("Downloading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // cancel(true) interrupts the background thread; AsyncTask then calls
                    // onCancelled instead of onPostExecute.
                    cancel(true);
                }
            });

            // onPreExecute already runs on the UI thread, so runOnUiThread shows the dialog at
            // once.
            runOnUiThread(this::showProgress);
        }

        private void showProgress() {
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the percentage computed in the copy loop.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(String... urls) {
            int count;

            videoUrl = urls[0];
            try {


                // DownloadUtils.folder is appended with no separator, so it must begin with one.
                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString() + DownloadUtils.folder);

                // mkdir makes only the last level, so the Movies directory must already exist.
                if (!directory.exists()) {
                    directory.mkdir();
                }

                // The name is the part of the URL after its last slash with a fixed prefix: a URL
                // ending in /v/abc.mp4 is saved as quotes-shayari_abc.mp4 in that folder.
                filePath = directory + ("/quotes-shayari_" + videoUrl.substring(videoUrl.lastIndexOf('/') + 1));

                Log.d("VideoDownloadTask", "doInBackground:" + filePath);
                // An existing file of that name skips the network; the Already Downloaded result
                // still counts as success, so sharing goes ahead with it.
                if (new File(filePath).exists()) {
                    return "Already Downloaded";

                } else {

                    URL url = new URL(videoUrl);
                    URLConnection connection = url.openConnection();
                    // This connection is used only for the content length; the bytes come from
                    // url.openStream, which opens a second connection.
                    connection.connect();

                    int lengthOfFile = connection.getContentLength();
                    File videoFile = new File(filePath);

                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    byte data[] = new byte[1024];
                    long total = 0;

                    OutputStream output = new FileOutputStream(videoFile);

                    // read returns -1 at end of stream; each chunk of up to 1024 bytes is written
                    // as soon as it is read.
                    while ((count = input.read(data)) != -1) {
                        total += count;

                        output.write(data, 0, count);
                        // total is a long, so total * 100 does not overflow on large files: 512000
                        // bytes of 1024000 gives 51200000 / 1024000 = 50 percent.
                        publishProgress((int) ((total * 100) / lengthOfFile));
                    }

                    input.close();
                    output.close();

                    // Runs only after both streams are closed and the whole body is on disk.
                    DownloadUtils.notifyFileSaved(VideoPlayerActivity.this, filePath);

                    return "Download Completed";

                }

            } catch (IOException e) {
                // Covers a malformed URL as well as connection and write failures, all IOException
                // subtypes.
                e.printStackTrace();
                Log.d("VideoDownloadTask", "doInBackground:" + e.toString());
                // A partial file would later pass as "Already Downloaded", so it is removed.
                if (filePath != null) new File(filePath).delete();
            }
            // Reached only from the catch, since both branches of the try return.
            return "Download Failed";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute already runs on the UI thread; the dialog is closed before the result
            // is handled.
            progressDialog.dismiss();
            runOnUiThread(() -> onDownloadResult(result));
        }

        private void onDownloadResult(String result) {
            // A failed download is neither shared nor reported as downloaded.
            if (result.equals("Download Failed")) {
                shareAfterDownload = false;
                whatsAppAfterDownload = false;
                Toast.makeText(VideoPlayerActivity.this, result, Toast.LENGTH_SHORT).show();
                return;
            }
            // Both Already Downloaded and Download Completed reach this call.
            showAdAndOpen(result, filePath);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            runOnUiThread(this::showCancelled);
        }

        private void showCancelled() {
            Toast.makeText(VideoPlayerActivity.this, "Download Cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The share or toast runs inside the listener given to AdManager.showAd, so it happens only
     * when AdManager calls onItemClick; filePath is captured for that later call.
     */
    private void showAdAndOpen(String status, String filePath) {

        adManager.showAd(0, "", new QuoteItemClickListener() {
            @Override
            public void onItemClick(int pos, String tag) {


                // WhatsApp wins if both flags are set. Both flags are cleared here once acted on.
                if (shareAfterDownload || whatsAppAfterDownload) {

                    if (whatsAppAfterDownload) {
                        shareToWhatsApp(filePath);
                    } else {
                        shareVideo(filePath);
                    }

                    shareAfterDownload = false;
                    whatsAppAfterDownload = false;
                } else {
                    // Posted through runOnUiThread so the toast is shown on the UI thread
                    // whichever thread AdManager calls back on.
                    runOnUiThread(() -> showDownloaded());
                }
            }

            private void showDownloaded() {
                Toast.makeText(VideoPlayerActivity.this, "Downloaded..", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shares the saved file through a content URI from FileProvider; the authority, package name
     * plus .fileprovider, has to match a provider declared by the app. The read-grant flag lets
     * the chosen app open the URI, and the text extra carries the app name and a store link built
     * from the package name.
     */
    private void shareVideo(String filepath) {
        File videoFile = new File(filepath);
        Uri videoURI = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", videoFile);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Sharing via " + this.getString(R.string.app_name) + " , Download link :- " + "https://play.google.com/store/apps/details?id=" + getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, videoURI);
        share.setType("video/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, this.getString(R.string.app_name)));

    }

    /**
     * Same intent as shareVideo except that setPackage limits it to activities of that single
     * package.
     */
    private void shareToWhatsApp(String filepath) {
        File videoFile = new File(filepath);
        Uri videoURI = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", videoFile);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Sharing via " + this.getString(R.string.app_name) + " , Download link :- " + "https://play.google.com/store/apps/details?id=" + getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, videoURI);
        share.setPackage("com.whatsapp");
        share.setType("video/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, this.getString(R.string.app_name)));


    }

   /**
    * Turns one page of the related-videos JSON into VideoItems and appends them. The local videos
    * list shadows the field of the same name; only adapter.addItems receives it.
    */
   private void parseVideos(String response) {
        // Hidden first so the loader goes away even when parsing fails.
        progressBar.setVisibility(View.GONE);
        try {
            // The body must hold a res array, and each entry every key read below; any missing key
            // or malformed JSON drops the whole page into the catch, which shows a toast.
            JSONObject object = new JSONObject(response);
            JSONArray videoArray = object.getJSONArray("res");

            List<VideoItem> videos = new ArrayList<>();

            for (int i = 0; i < videoArray.length(); i++) {
                JSONObject jsonObject = videoArray.getJSONObject(i);

                String id = jsonObject.getString("id");
                String cat_id = jsonObject.getString("cat_id");
                String video_title = jsonObject.getString("video_title");
                String video_url = jsonObject.getString("video_url");
                String video_tags = jsonObject.getString("video_tags");
                String video_layout = jsonObject.getString("video_layout");
                String video_thumbnail = jsonObject.getString("video_thumbnail");
                String total_likes = jsonObject.getString("total_likes");
                String totel_viewer = jsonObject.getString("totel_viewer");
                String total_download = jsonObject.getString("total_download");

                VideoItem videoItem = new VideoItem(id, cat_id, video_title, video_url, video_tags, video_layout, video_thumbnail, total_likes, totel_viewer, total_download);

                // Items VideoHistory reports as duplicates are skipped and do not count toward
                // totalLoaded.
                if (!VideoHistory.isDuplicate(videoItem)) {
                    videos.add(videoItem);
                    totalLoaded++;
                }
                // offset follows totalLoaded, so it counts accepted items only: a first page of 10
                // with 2 duplicates leaves offset 8, and the next request asks from=8.
                offset = totalLoaded;
            }
            loaded = true;
            // An empty page, or one made entirely of duplicates, sets hasMore false and stops
            // scroll paging.
            hasMore = videos.size() >= 1;
            adapter.addItems(videos);
        } catch (Exception e) {
            Toast.makeText(this, "Something Went Wrong.", Toast.LENGTH_SHORT).show();
        }
    }

    private void onRequestError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "Server Currently Down", Toast.LENGTH_SHORT).show();
    }

    /**
     * From TIRAMISU on the media-video permission is requested, below it the external storage
     * pair; both listeners start a plain download through downloadVideo.
     */
    private void onDownloadClicked(VideoItem item, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(this)
                    .withPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VIDEO)
                    .withListener(new MediaDownloadPermissionListener(this, item)).check();
        } else {
            Dexter.withContext(this)
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new StorageDownloadPermissionListener(this, item)).check();
        }
    }

    /**
     * Clears both flags before the check so a stale whatsAppAfterDownload from an earlier download
     * cannot win; the listener then sets shareAfterDownload.
     */
    private void onShareClicked(VideoItem item, View view) {
        shareAfterDownload = false;
        whatsAppAfterDownload = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(this)
                    .withPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VIDEO)
                    .withListener(new MediaSharePermissionListener(this, item)).check();
        } else {
            Dexter.withContext(this)
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new StorageSharePermissionListener(this, item)).check();
        }
    }

    /**
     * The More button leads to shareToWhatsApp: flags are cleared here, then the listener sets
     * whatsAppAfterDownload before downloadAndShare.
     */
    private void onMoreClicked(VideoItem item, View view) {
        shareAfterDownload = false;
        whatsAppAfterDownload = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(this)
                    .withPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VIDEO)
                    .withListener(new MediaWhatsAppPermissionListener(this, item)).check();
        } else {
            Dexter.withContext(this)
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new StorageWhatsAppPermissionListener(this, item)).check();
        }
    }

    /**
     * Plain download: clearing both flags makes showAdAndOpen end with the Downloaded toast
     * instead of sharing.
     */
    void downloadVideo(VideoItem item) {
        DownloadUtils.prepare();
        shareAfterDownload = false;
        whatsAppAfterDownload = false;


        new VideoDownloadTask().execute(item.getUrl());
        ApiClient.addDownload(item.getId(), this);

    }

    private void onBackClicked(View view) {
        super.onBackPressed();
    }
}
