package asynctask;

import android.os.AsyncTask;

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
public class QuotesFetchTask extends AsyncTask<String, String, String> {

    private final FetchCallback callback;
    private final ApiRequest request;
    private String status = "0", code = "", message = "";
    private final ArrayList<Quote> items = new ArrayList<>();
    private int total = 0;

    public QuotesFetchTask(FetchCallback callback, ApiRequest request) {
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
            items.addAll(parseQuotes(json.optJSONArray("quotes")));
            total = json.optInt("total", 0);
            code = json.optString("error_code");
            message = json.optString("message");
            status = json.optString("success");
        } catch (Exception e) {
            items.clear();
            e.printStackTrace();
        }
        return status;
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
