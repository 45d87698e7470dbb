/*
 * Runs the app-details request through ApiTask, which calls read on the background thread before
 * it fills in the envelope. read builds an AboutItem from the answer's about object, and
 * onPostExecute, on the UI thread, publishes it to AppConfig.aboutItem before telling the
 * listener.
 */
package asynctask;

import org.json.JSONObject;

import interfaces.AboutListener;
import models.AboutItem;
import network.ApiRequest;
import utils.AppConfig;

/**
 * Fetches the app details (get_app_details) into AppConfig.aboutItem. onEnd gets success,
 * error_code and message; a failed call gives success "0".
 */
public class AboutTask extends ApiTask {

    private final AboutListener listener;
    private AboutItem about;

    public AboutTask(AboutListener listener, ApiRequest request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    void read(JSONObject json) {
        JSONObject a = json.optJSONObject("about");
        if (a != null) {
            about = new AboutItem(a.optString("app_name"), a.optString("app_logo"), a.optString("app_description"),
                    a.optString("app_version"), a.optString("company"), a.optString("contact"), a.optString("email"),
                    a.optString("website"), a.optString("privacy"), a.optString("terms"));
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // about stays null when the answer lacks an about object or the call threw, so the
        // previous AppConfig.aboutItem is kept; it is published even when success is not 1.
        if (about != null) {
            AppConfig.aboutItem = about;
        }
        listener.onEnd(status, code, message);
    }
}
