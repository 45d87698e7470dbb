package asynctask;

import org.json.JSONObject;

import interfaces.LoginCallback;
import network.ApiRequest;

/**
 * Logs in (user_login: email, password, device_id). onEnd gets the envelope and the user's id and
 * name; a failed call gives status "0".
 */
public class LoginTask extends ApiTask {

    private final LoginCallback callback;
    private String userId = "", name = "";

    public LoginTask(LoginCallback callback, ApiRequest request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    void read(JSONObject json) {
        userId = json.optString("user_id");
        name = json.optString("name");
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message, userId, name);
    }
}
