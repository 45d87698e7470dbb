package asynctask;

import android.os.AsyncTask;

import org.json.JSONObject;

import interfaces.LikeCallback;
import network.ApiRequest;

/**
 * Toggles a like (get_image_like). onEnd gets ("1", is_like, message) when the like was taken;
 * otherwise the first argument is the server's error code ("-1", "-2") or "0" when the call failed.
 */
public class ImageLikeTask extends AsyncTask<String, String, String> {

    private final LikeCallback callback;
    private final ApiRequest request;
    private String status = "0", isLike = "", message = "";

    public ImageLikeTask(LikeCallback callback, ApiRequest request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            JSONObject json = new JSONObject(request.send());
            isLike = json.optString("is_like");
            message = json.optString("message");
            status = json.optString("success");
            // Callers read the first argument as the result code.
            if (status.equals("1")) {
                status = json.optString("error_code", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, isLike, message);
    }
}
