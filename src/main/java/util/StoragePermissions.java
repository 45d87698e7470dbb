package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/** Storage mode, save folders and installed-app check of the status saver. */
public class StoragePermissions {
    /** Folder saved statuses are copied into; ends with "/". */
    public static String saveDirectory;
    /** The save folder of the other storage mode, so files saved there still count as saved. */
    public static String otherSaveDirectory;

    static {
        init();
    }

    /** From Android 10 on, other apps' folders are reached only through a granted document tree. */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Sets the save folders and creates the current one: Download/StatusSaver/ with scoped storage,
     * StatusSaver/ at the storage root below Android 10.
     */
    public static void init() {
        String scoped = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + "StatusSaver" + File.separator;
        String legacy = Environment.getExternalStorageDirectory() + File.separator + "StatusSaver" + File.separator;
        saveDirectory = isScopedStorage() ? scoped : legacy;
        otherSaveDirectory = isScopedStorage() ? legacy : scoped;
        new File(saveDirectory).mkdirs();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
