/*
 * Displays one status item given by path and type, playing it in a looping ExoPlayer when type
 * contains "vid" and otherwise loading it as an image with Glide. Each of the three buttons starts
 * AdManager.showAd with a small callback object, and that callback calls back into this activity
 * to save or delete, to share through a chooser, or to share to one fixed package. Whether path
 * already lies in a save directory decides both the save/delete button's look and which action it
 * runs. Saving copies the item into StoragePermissions.saveDirectory, shows a toast and asks the
 * media scanner to index it.
 */
package com.dorraro.HindiShayari.status;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import util.PrefsHelper;
import util.StoragePermissions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.ui.PlayerView;
import com.dorraro.HindiShayari.R;

import ads.AdManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Collections;

public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * Parsed from path in onCreate and used only as the player's media item.
     */
    Uri uri;

    PlayerView playerView;
    SimpleExoPlayer player;
    String path, type;
    ImageView detailImage, repostButton, shareButton, deleteButton;
    /**
     * Used by the three click handlers to run each action through showAd.
     */
    AdManager adHelper;
    TextView saveButtonText;

    /**
     * Under scoped storage, path is treated as a URI and copied through the content resolver;
     * otherwise it is a file path copied by moveFile. Any exception in the URI branch is reported
     * as a failed save.
     */
    final void saveVideo() {
        if (StoragePermissions.isScopedStorage()) {
            DocumentFile document = DocumentFile.fromSingleUri(this, Uri.parse(path));
            try {
                showSaveResult(copyFile(this, document.getUri().toString()), path);
            } catch (Exception ex) {
                ex.printStackTrace();
                showSaveResult(false, path);
            }
        } else {
            showSaveResult(moveFile(this, path), path);
        }
    }

    /**
     * Targets the w4b package only when the defaultWa preference contains that name, and the other
     * package in every other case; the MIME type is video/mp4 whatever type holds.
     */
    final void shareToWhatsApp() {
        if (PrefsHelper.getString("defaultWa", this).contains("com.whatsapp.w4b")) {
            shareFileToPackage("video/mp4", path, this, "com.whatsapp.w4b");
        } else {
            shareFileToPackage("video/mp4", path, this, "com.whatsapp");
        }
    }

    private void initViews() {
        detailImage = findViewById(R.id.wa_detail_image);
        playerView = findViewById(R.id.status_player);
        repostButton = findViewById(R.id.img_re_post);
        shareButton = findViewById(R.id.img_btn_share);
        deleteButton = findViewById(R.id.img_btn_delete);
        saveButtonText = findViewById(R.id.saver_player_sd);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
    }

    /**
     * Deletes path as a file on disk. On success the activity finishes because its media is gone;
     * on failure only a toast is shown and the activity stays open.
     */
    private void deleteFile(String path, Activity activity, AlertDialog alert, DialogInterface dialog, int id) {
        Log.d("StatusViewer", "deleteDialog: " + path);
        boolean deleted = new File(path).delete();
        if (deleted) {
            Toast.makeText(activity, "Deleted...", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(activity, "Failed to delete..", Toast.LENGTH_SHORT).show();
        }
        alert.dismiss();
    }


    /**
     * A content URI (a status from the WhatsApp folder) gets a read grant. Otherwise it is a plain
     * path (a saved file) wrapped by FileProvider, whose authority must match the declared
     * provider, packageName + ".fileprovider".
     */
    public void shareFile(String type, String fileUri, Activity activity) {
        if (fileUri.startsWith("content://")) {
            Uri uri = Uri.parse(fileUri);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, "Share Via"));
        } else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type);
            File media = new File(fileUri);
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for that provider.
            Uri contentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", media);
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            activity.startActivity(Intent.createChooser(share, "Share via"));
        }
    }

    /**
     * Same two branches as shareFile, except that setPackage limits the send to packageName, which
     * still goes through a chooser.
     */
    public void shareFileToPackage(String type, String fileUri, Activity activity, String packageName) {
        if (fileUri.startsWith("content://")) {
            Uri uri = Uri.parse(fileUri);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, "Share Via"));
        } else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type);
            share.setPackage(packageName);
            File media = new File(fileUri);
            Uri contentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", media);
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            activity.startActivity(Intent.createChooser(share, "Share via"));
        }
    }

    public void showDeleteDialog(String path, Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        AlertDialog alert = alertDialog.create();
        alertDialog.setTitle("Warning").setMessage("Are you sure want to delete...?").setPositiveButton("Delete", (dialog, id) -> deleteFile(path, activity, alert, dialog, id)).setNegativeButton("Cancel", (dialog, id) -> dismissDialog(alert, dialog, id)).show();
    }

    private static void dismissDialog(AlertDialog alert, DialogInterface dialog, int id) {
        alert.dismiss();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * The click handlers only start an ad through showAd; the action itself lives in the callback
     * object passed along with it.
     */
    private void onDeleteClick(View view) {
        adHelper.showAd(0, "", new SaveOrDeleteCallback(this));
    }

    private void onShareClick(View view) {
        // type is passed as the tag, and ShareCallback checks that tag for "vid" to pick the MIME
        // type.
        adHelper.showAd(0, type, new ShareCallback(this));
    }

    private void onRepostClick(View view) {
        adHelper.showAd(0, "", new WhatsAppShareCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_video_player);
        adHelper = new AdManager(this);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry string extras "path" and "type"; neither is checked for
        // null, so a missing extra throws here or at type.contains.
        path = extras.getString("path");
        type = extras.getString("type");
        uri = Uri.parse(path);
        initViews();
        if (type.contains("vid")) {
            playerView.setVisibility(View.VISIBLE);
            detailImage.setVisibility(View.GONE);
            // Loops the single item and starts playing as soon as it is prepared; the lifecycle
            // methods below pause, resume and release it.
            player = new SimpleExoPlayer.Builder(this).build();
            player.addMediaItems(3, Collections.singletonList(MediaItem.fromUri(uri)));
            playerView.setClipToOutline(true);
            playerView.setPlayer(player);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.prepare();
            player.setPlayWhenReady(true);
            // all callbacks keep the listener's default behaviour
            player.addListener(new Player.Listener() {
            });
        } else {
            playerView.setVisibility(View.GONE);
            detailImage.setVisibility(View.VISIBLE);
            // skipMemoryCache makes Glide decode the image again instead of serving it from its
            // memory cache.
            Glide
                    .with(this)
                    .load(path)
                    .skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade())
                    .into(detailImage);
        }
        // A path inside either save directory means the file is already saved, so the button
        // offers deletion; otherwise it offers a download. SaveOrDeleteCallback repeats this test
        // when clicked.
        if (isSavedFile(path)) {
            deleteButton.setImageResource(R.drawable.ic_delete);
            saveButtonText.setText("Delete");
        } else {
            deleteButton.setImageResource(R.drawable.ic_download);
            saveButtonText.setText("Save");
        }

        deleteButton.setOnClickListener(this::onDeleteClick);
        shareButton.setOnClickListener(this::onShareClick);
        repostButton.setOnClickListener(this::onRepostClick);
        // This is a separate AdManager from the field, used only for the banner.
        AdManager adHelper = new AdManager(this);
        adHelper.showBanner(findViewById(R.id.banner));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // player stays null in the image branch, so only a video view has a player to release.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onPause() {
        // Paired with setPlayWhenReady(true) in onResume, so playback follows visibility.
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Copies rather than moves: the source stays in place and the whole file is written to
     * saveDirectory under the same name, so ".../a.mp4" becomes File(saveDirectory, "a.mp4").
     * FileOutputStream truncates an existing file of that name. Try-with-resources closes both
     * channels, and any exception returns false.
     */
    public boolean moveFile(Context context, String filePath) {
        try {
            Log.d("StatusViewer", "moveFile: " + filePath);
            File file = new File(filePath);
            File newFile = new File(StoragePermissions.saveDirectory, file.getName());
            try (FileChannel src = new FileInputStream(file).getChannel(); FileChannel dst = new FileOutputStream(newFile).getChannel()) {
                // Transfers src.size() bytes into dst starting at position 0, in a single call.
                dst.transferFrom(src, 0, src.size());
                Toast.makeText(context, "Saved...", Toast.LENGTH_SHORT).show();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("StatusViewer", "moveFile: " + e.toString());
        }
        return false;
    }

    /**
     * Copies the stream behind a content URI into saveDirectory and broadcasts a media scan of the
     * copy. Only IOException is caught here; any other exception reaches saveVideo's catch, which
     * reports a failed save.
     */
    public boolean copyFile(Context context, String uri) {
        // The name is the last segment of the decoded URI. For example, "…%2Fclip.mp4" gives
        // "clip.mp4".
        String filename = new File(Uri.decode(uri)).getName();
        InputStream myInput;
        OutputStream myOutput;
        String destinationFolder = StoragePermissions.saveDirectory;
        Uri destination = Uri.fromFile(new File(destinationFolder + filename));
        try {
            myInput = context.getContentResolver().openInputStream(Uri.parse(uri));
            myOutput = context.getContentResolver().openOutputStream(destination, "w");

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, so the > 0 test ends the loop there, and each
            // write sends only the bytes actually read.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myInput.close();
            myOutput.flush();
            myOutput.close();
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(destination);
            context.sendBroadcast(mediaScanIntent);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    public void showSaveResult(boolean isSaved, String path) {
        if (isSaved) {
            Toast.makeText(this, "Saved...", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Failed...", Toast.LENGTH_SHORT).show();
        }
        // The scan runs after both a successful and a failed save.
        scanMedia(this, path);
    }

    public void scanMedia(Activity context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{StoragePermissions.saveDirectory + new File(Uri.decode(path)).getName()}, new String[]{"*/*"}, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.d("path: ", path);
            }
        });
    }

    public boolean isSavedFile(String path) {
        // A substring test rather than a path comparison: any path whose string contains either
        // directory counts as saved.
        return path.contains(StoragePermissions.saveDirectory) || path.contains(StoragePermissions.otherSaveDirectory);
    }
}
