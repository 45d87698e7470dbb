package helpers;

import android.app.Activity;
import android.util.Log;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Short counts ("999", "1.2K", "3.4M") and the screen-view hook.
 */
public class NumberFormatter {

    /**
     * Analytics hook: records that a screen was shown (logged only).
     */
    public static void trackScreen(String screenName, Activity activity) {
        Log.d("Screen", screenName + " (" + activity.getClass().getSimpleName() + ")");
    }

    /**
     * A count as short text; text that is not a number is returned as it is.
     */
    public static String format(String count) {
        try {
            return format(Double.parseDouble(count));
        } catch (NumberFormatException | NullPointerException e) {
            return count;
        }
    }

    static String format(double count) {
        DecimalFormat decimal = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        decimal.setRoundingMode(RoundingMode.DOWN);
        if (count >= 1_000_000) {
            return decimal.format(count / 1_000_000) + "M";
        } else if (count >= 1_000) {
            return decimal.format(count / 1_000) + "K";
        }
        return decimal.format(Math.floor(count));
    }
}
