package asynctask;

import android.os.AsyncTask;

import org.json.JSONObject;

import interfaces.LikeCallback;
import network.ApiRequest;

/**
 * Uploads an image quote (upload_image_quote). onEnd gets success, error_code and message;
 * a failed call gives success "0".
 */
public class UploadTask extends AsyncTask<String, String, String> {

    private final LikeCallback callback;
    private final ApiRequest request;
    private String status = "0", code = "", message = "";

    public UploadTask(LikeCallback callback, ApiRequest request) {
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
            code = json.optString("error_code");
            message = json.optString("message");
            status = json.optString("success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message);
    }
}
