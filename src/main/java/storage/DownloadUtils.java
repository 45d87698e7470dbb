package storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

/**
 * Where downloaded videos go: the folder below the public Movies directory, and the media scan
 * that makes a saved file visible to gallery apps.
 */
public class DownloadUtils {

    /** Appended by callers to the Movies directory path, so it starts with "/". */
    public static String folder = "/HindiShayari";

    /** Creates the download folder and its parents. */
    public static void prepare() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void notifyFileSaved(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
