package helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This install's device id, the logged-in user and the dark-mode choice, kept in the
 * "device_info" preferences.
 */
public class DeviceInfo {

    private final SharedPreferences prefs;

    public DeviceInfo(Context context) {
        prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
    }

    /**
     * Makes the device id if there is none yet.
     */
    public void init() {
        if (prefs.getString("device_id", "").isEmpty()) {
            prefs.edit().putString("device_id", UUID.randomUUID().toString()).apply();
        }
    }

    public String getDeviceId() {
        init();
        return prefs.getString("device_id", "");
    }

    /**
     * "on", "off" or "system".
     */
    public String getDarkMode() {
        return prefs.getString("dark_mode", "system");
    }

    public boolean isLoggedIn() {
        return !getUserId().isEmpty();
    }

    public boolean isRegistered() {
        return isLoggedIn();
    }

    public void setLogin(String userId, String name, String email) {
        prefs.edit().putString("user_id", userId).putString("name", name).putString("email", email).apply();
    }

    public String getUserId() {
        return prefs.getString("user_id", "");
    }
}
