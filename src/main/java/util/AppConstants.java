package util;

import android.os.Environment;

import java.io.File;

/**
 * Names and paths of the WhatsApp status folders. The *Dir + statusesDir paths are the file paths
 * read directly below Android 10.
 */
public class AppConstants {
    public static final String whatsAppFolderName = "WhatsApp";
    public static final String whatsAppBusinessFolderName = "WhatsApp Business";
    public static final String whatsAppDir = Environment.getExternalStorageDirectory() + File.separator + whatsAppFolderName;
    public static final String whatsAppBusinessDir = Environment.getExternalStorageDirectory() + File.separator + whatsAppBusinessFolderName;
    public static final String statusesDir = File.separator + "Media" + File.separator + ".Statuses";
}
