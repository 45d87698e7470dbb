package asynctask;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequest;

/**
 * Sends one request in the background and reads the answer's envelope (success, error_code,
 * message); each task reads what its request adds and hands it on to its callback. A failed call
 * leaves status "0".
 */
abstract class ApiTask extends AsyncTask<String, String, String> {

    private final ApiRequest request;
    String status = "0", code = "", message = "";

    ApiTask(ApiRequest request) {
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            JSONObject json = new JSONObject(request.send());
            read(json);
            code = json.optString("error_code");
            message = json.optString("message");
            status = json.optString("success");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Reads what this request's answer adds to the envelope.
     */
    void read(JSONObject json) throws JSONException {
    }
}
