package asynctask;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.ArrayList;

import interfaces.HomeQuotesCallback;
import models.Quote;
import network.ApiRequest;

/**
 * Fetches the home sections (get_home). A failed call gives code "0" and empty lists.
 */
public class HomeQuotesTask extends AsyncTask<String, String, String> {

    private final HomeQuotesCallback callback;
    private final ApiRequest request;
    private String code = "0", message = "";
    private ArrayList<Quote> featured = new ArrayList<>(), latest = new ArrayList<>(), popular = new ArrayList<>(),
            topLiked = new ArrayList<>(), qotd = new ArrayList<>(), text = new ArrayList<>();

    public HomeQuotesTask(HomeQuotesCallback callback, ApiRequest request) {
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
            featured = QuotesFetchTask.parseQuotes(json.optJSONArray("featured"));
            latest = QuotesFetchTask.parseQuotes(json.optJSONArray("latest"));
            popular = QuotesFetchTask.parseQuotes(json.optJSONArray("popular"));
            topLiked = QuotesFetchTask.parseQuotes(json.optJSONArray("top_liked"));
            qotd = QuotesFetchTask.parseQuotes(json.optJSONArray("qotd"));
            text = QuotesFetchTask.parseQuotes(json.optJSONArray("text"));
            message = json.optString("message");
            code = json.optString("success").equals("1") ? json.optString("error_code") : "0";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onResult(code, message, featured, latest, popular, topLiked, qotd, text);
    }
}
