/*
 * Parses six named quote arrays of the home answer with QuotesFetchTask.parseQuotes and hands all
 * six, with the result code and message, to one onResult call on the UI thread.
 */
package asynctask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import interfaces.HomeQuotesCallback;
import models.Quote;
import network.ApiRequest;

/**
 * Fetches the home sections (get_home). A failed call gives code "0" and empty lists.
 */
public class HomeQuotesTask extends ApiTask {

    private final HomeQuotesCallback callback;
    /**
     * Each list starts empty so onResult never gets null; read replaces them, and parseQuotes
     * gives an empty list for a missing array.
     */
    private ArrayList<Quote> featured = new ArrayList<>(), latest = new ArrayList<>(), popular = new ArrayList<>(),
            topLiked = new ArrayList<>(), qotd = new ArrayList<>(), text = new ArrayList<>();

    public HomeQuotesTask(HomeQuotesCallback callback, ApiRequest request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    void read(JSONObject json) throws JSONException {
        featured = QuotesFetchTask.parseQuotes(json.optJSONArray("featured"));
        latest = QuotesFetchTask.parseQuotes(json.optJSONArray("latest"));
        popular = QuotesFetchTask.parseQuotes(json.optJSONArray("popular"));
        topLiked = QuotesFetchTask.parseQuotes(json.optJSONArray("top_liked"));
        qotd = QuotesFetchTask.parseQuotes(json.optJSONArray("qotd"));
        text = QuotesFetchTask.parseQuotes(json.optJSONArray("text"));
    }

    @Override
    protected void onPostExecute(String s) {
        // Only a success of 1 passes the server's error_code on; any other status, including the 0
        // left by a failed call, is reported as code 0.
        callback.onResult(status.equals("1") ? code : "0", message, featured, latest, popular, topLiked, qotd, text);
    }
}
