package util;

import android.content.Context;
import android.content.SharedPreferences;

/** String settings of the status saver ("wa"/"wab" tree URIs, "defaultWa" package). */
public class PrefsHelper {
    private static final String PREFS_NAME = "status_saver";

    /** Stores value under key. Note the order: the value comes first. */
    public static void putString(String value, String key, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The value stored under key, or "0" when none is stored. */
    public static String getString(String key, Context context) {
        return prefs(context).getString(key, "0");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
