package helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.quotesdiary.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import ads.AdManager;
import interfaces.QuoteItemClickListener;
import network.ApiRequest;
import utils.AppConfig;

/**
 * The screens' helper: network state, API requests, dialogs and messages, sharing, and the
 * Volley requests of the video screens.
 */
public class ApiClient {

    private static RequestQueue requestQueue;
    private static Context requestQueueContext;

    private final Context context;
    private final Activity activity;
    private QuoteItemClickListener listener;

    public ApiClient(Context context) {
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    /**
     * @param listener called by openSection (after an interstitial, if one is shown)
     */
    public ApiClient(Activity activity, QuoteItemClickListener listener) {
        this(activity);
        this.listener = listener;
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * An API request of the 18 positions (see network.ApiRequest for their field names).
     */
    public ApiRequest buildRequest(String method, int page, String quoteId, String search, String like, String catId,
                                   String type, String tags, String name, String p10, String userId, String email,
                                   String password, String p14, String p15, String deviceId, String p17, File file) {
        return new ApiRequest(new String[]{method, String.valueOf(page), quoteId, search, like, catId, type, tags,
                name, p10, userId, email, password, p14, p15, deviceId, p17}, file);
    }

    /**
     * Server code "-2": the device or user is blocked.
     */
    public void showBannedMessage(String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Server code "-1": unauthorized access.
     */
    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showWarning(String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Offers the login screen (opened with "from" = "app").
     */
    public void showLoginPrompt() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.login_required)
                .setMessage(R.string.login_required_message)
                .setPositiveButton(R.string.login, (dialog, which) -> {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("from", "app");
                    context.startActivity(intent);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * True if images may be read; otherwise asks for the permission and returns false.
     */
    public boolean hasStoragePermission() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        }
        return false;
    }

    /**
     * A readable file path for the picked content: the file itself for a file Uri, otherwise a
     * copy in the cache folder. Null if the content cannot be read.
     */
    public String getRealPathFromUri(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = "upload.jpg";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = new File(cursor.getString(0)).getName();
            }
        } catch (Exception ignored) {
        }
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return null;
        }
        return copy.getPath();
    }

    /**
     * Shares a quote's image address through the system chooser.
     */
    public void shareQuote(String kind, String imageUrl, String quoteId) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, imageUrl);
        Intent chooser = Intent.createChooser(share, context.getString(R.string.share));
        if (activity == null) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * "999", "1.2K", "3.4M".
     */
    public String formatLikeCount(Double count) {
        return NumberFormatter.format(count);
    }

    /**
     * Hands (pos, tag) to the constructor's listener, after an interstitial if one is ready.
     */
    public void openSection(int pos, String tag) {
        new AdManager(activity).showAd(pos, tag, listener);
    }

    /**
     * Called once at app start: makes the app-wide request queue.
     */
    public void init() {
        queue(context);
    }

    /**
     * Status bar in the app's dark primary colour.
     */
    public void setupWindow(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    /**
     * Lets the window draw the status bar background.
     */
    public void setupWindowFlags(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public boolean isDarkMode() {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public void showBannerAd(View banner) {
        new AdManager(activity).showBanner(banner);
    }

    public static String getApiUrl() {
        return AppConfig.apiUrl;
    }

    /**
     * Form parameters of a video request: method, id and this device's id.
     */
    public static Map<String, String> getParams(String method, String id, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        params.put("id", id);
        params.put("device_id", new DeviceInfo(context).getDeviceId());
        return params;
    }

    public static void addRequest(Request<?> request, Context context) {
        queue(context).add(request);
    }

    /**
     * Counts a view of the video.
     */
    public static void addView(String videoId, Context context) {
        addRequest(counterRequest("video_view", videoId, context), context);
    }

    /**
     * Counts a download of the video.
     */
    public static void addDownload(String videoId, Context context) {
        addRequest(counterRequest("video_download", videoId, context), context);
    }

    private static StringRequest counterRequest(String method, String videoId, Context context) {
        Map<String, String> params = getParams(method, videoId, context);
        return new StringRequest(Request.Method.POST, getApiUrl(), response -> {
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
    }

    /**
     * The one request queue of the running application.
     */
    private static synchronized RequestQueue queue(Context context) {
        Context app = context.getApplicationContext();
        if (requestQueue == null || requestQueueContext != app) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(app);
            requestQueueContext = app;
        }
        return requestQueue;
    }
}
