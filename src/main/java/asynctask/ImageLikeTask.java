package asynctask;

import org.json.JSONObject;

import interfaces.LikeCallback;
import network.ApiRequest;

/**
 * Toggles a like (get_image_like). onEnd gets ("1", is_like, message) when the like was taken;
 * otherwise the first argument is the server's error code ("-1", "-2") or "0" when the call failed.
 */
public class ImageLikeTask extends EnvelopeTask {

    private String isLike = "";

    public ImageLikeTask(LikeCallback callback, ApiRequest request) {
        super(callback, request);
    }

    @Override
    void read(JSONObject json) {
        isLike = json.optString("is_like");
    }

    @Override
    protected void onPostExecute(String s) {
        // Callers read the first argument as the result code.
        callback.onEnd(status.equals("1") ? code : status, isLike, message);
    }
}
