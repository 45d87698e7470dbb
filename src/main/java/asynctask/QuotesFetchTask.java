package asynctask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import interfaces.FetchCallback;
import models.Quote;
import network.ApiRequest;

/**
 * Fetches one page of a quote list. onEnd gets the envelope, the page's quotes and the server's
 * "total"; a failed call gives status "0".
 */
public class QuotesFetchTask extends ApiTask {

    private final FetchCallback callback;
    private final ArrayList<Quote> items = new ArrayList<>();
    private int total = 0;

    public QuotesFetchTask(FetchCallback callback, ApiRequest request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    void read(JSONObject json) throws JSONException {
        items.addAll(parseQuotes(json.optJSONArray("quotes")));
        total = json.optInt("total", 0);
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message, items, total);
    }

    /**
     * Quotes of the server's quote JSON; a missing array gives an empty list.
     */
    static ArrayList<Quote> parseQuotes(JSONArray array) throws JSONException {
        ArrayList<Quote> quotes = new ArrayList<>();
        if (array == null) {
            return quotes;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject q = array.getJSONObject(i);
            quotes.add(new Quote(q.getString("id"), q.optString("image"), q.optString("image_small"),
                    q.optString("quote"), q.optString("likes", "0"), q.optString("views", "0"),
                    q.optString("downloads", "0"), q.optString("bg_color"), q.optString("font"),
                    q.optString("font_color"), q.optString("type"), q.optString("is_liked").equals("1")));
        }
        return quotes;
    }
}
