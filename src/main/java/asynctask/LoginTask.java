package asynctask;

import android.os.AsyncTask;

import org.json.JSONObject;

import interfaces.LoginCallback;
import network.ApiRequest;

/**
 * Logs in (user_login: email, password, device_id). onEnd gets the envelope and the user's id and
 * name; a failed call gives status "0".
 */
public class LoginTask extends AsyncTask<String, String, String> {

    private final LoginCallback callback;
    private final ApiRequest request;
    private String status = "0", code = "", message = "", userId = "", name = "";

    public LoginTask(LoginCallback callback, ApiRequest request) {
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
            userId = json.optString("user_id");
            name = json.optString("name");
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
        callback.onEnd(status, code, message, userId, name);
    }
}
