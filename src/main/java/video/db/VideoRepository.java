/*
 * Wraps the video DAO with favorite actions that show dialogs and toasts in the given Context. The
 * constructor builds the database with main-thread queries allowed, so isFavorite, getAllVideos
 * and delete run synchronously on the caller's thread, while addFavorite hands its insert to a
 * background thread. Removal first checks isFavorite, then asks the user to confirm before it
 * deletes and invokes the callback.
 */
package video.db;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.room.Room;

import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.room.video.VideoFire;

import java.util.List;

import models.VideoItem;

public class VideoRepository {
    VideoDao dao;
    /**
     * Database file name; every repository opened with this name reads and writes the same stored
     * data.
     */
    private String databaseName = "VIDEO_DB_BY_SAMPLE_DEV";
    Context context;


    public VideoRepository(Context context) {
        this.context = context;
        dao = Room.databaseBuilder(context, VideoFire.class, databaseName).allowMainThreadQueries().build()
                .getVideoDao();
    }



    private void confirmRemove(String vid, Callback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        dao.delete(vid);
        Toast.makeText(context, "Removed..", Toast.LENGTH_SHORT).show();
        // Runs only after the user confirms and the row is deleted, so callers can refresh their
        // list at this point.
        callback.onDone();
    }

    public void removeFavorite(String vid, Callback callback) {

        if (isFavorite(vid)) {
            new AlertDialog.Builder(context)
                    .setTitle("Remove Favorite")
                    .setIcon(R.drawable.round_favorite)
                    .setMessage("Are you sure want to remove from favourites")
                    .setPositiveButton("Remove",
                            (dialog, which) -> confirmRemove(vid, callback, dialog, which))
                    .setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which))
                    .show();
        } else {
            Toast.makeText(context, "Already Removed..", Toast.LENGTH_SHORT).show();
        }

    }

    public void addFavorite(VideoItem item) {

        // The item's id becomes vid, the key used by isFavorite and removeFavorite, and the view
        // count fills totel_viewer.
        VideoModel model = new VideoModel(
                item.getId(),
                item.getCategoryId(),
                item.getTitle(),
                item.getUrl(),
                item.getVideoTags(),
                item.getVideoLayout(),
                item.getVideoThumbnail(),
                item.getTotalLikes(),
                item.getViews(),
                item.getDownloads());

        new SaveThread(model).start();
        // Shown as soon as the thread starts, before the insert completes, so an isFavorite check
        // made right away may still return false.
        Toast.makeText(context, "Added", Toast.LENGTH_SHORT).show();

    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    public List<VideoModel> getAllVideos() {

        return dao.getAll();
    }

    public boolean isFavorite(String vid) {


        return dao.exists(vid);
    }


    // Inserts the video off the calling thread
    class SaveThread extends Thread {

        VideoModel video;

        public SaveThread(VideoModel video) {
            this.video = video;
        }

        @Override
        public void run() {
            super.run();
            dao.insert(video);

        }


    }

    public interface Callback {
        void onDone();
    }
}
