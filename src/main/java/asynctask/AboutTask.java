package asynctask;

import android.os.AsyncTask;

import org.json.JSONObject;

import interfaces.AboutListener;
import models.AboutItem;
import network.ApiRequest;
import utils.AppConfig;

/**
 * Fetches the app details (get_app_details) into AppConfig.aboutItem. onEnd gets success,
 * error_code and message; a failed call gives success "0".
 */
public class AboutTask extends AsyncTask<String, String, String> {

    private final AboutListener listener;
    private final ApiRequest request;
    private String status = "0", code = "", message = "";
    private AboutItem about;

    public AboutTask(AboutListener listener, ApiRequest request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            JSONObject json = new JSONObject(request.send());
            JSONObject a = json.optJSONObject("about");
            if (a != null) {
                about = new AboutItem(a.optString("app_name"), a.optString("app_logo"), a.optString("app_description"),
                        a.optString("app_version"), a.optString("company"), a.optString("contact"), a.optString("email"),
                        a.optString("website"), a.optString("privacy"), a.optString("terms"));
            }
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
        if (about != null) {
            AppConfig.aboutItem = about;
        }
        listener.onEnd(status, code, message);
    }
}
