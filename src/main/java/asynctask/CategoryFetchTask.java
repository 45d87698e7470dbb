/*
 * Reads the answer's category array into a list, which onPostExecute hands to the callback
 * together with the envelope; read runs inside ApiTask's background request and the callbacks run
 * on the UI thread.
 */
package asynctask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import interfaces.CategoryCallback;
import models.Category;
import network.ApiRequest;

/**
 * Fetches the quote categories (get_category_users). A failed call gives status "0".
 */
public class CategoryFetchTask extends ApiTask {

    private final CategoryCallback callback;
    private final ArrayList<Category> categories = new ArrayList<>();

    public CategoryFetchTask(CategoryCallback callback, ApiRequest request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    void read(JSONObject json) throws JSONException {
        // Entries go to a local list and join categories only once the whole array has parsed, so
        // an entry without id or name (getString throws) leaves categories empty, not half filled,
        // and ApiTask keeps status 0.
        ArrayList<Category> read = new ArrayList<>();
        JSONArray array = json.optJSONArray("categories");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.getJSONObject(i);
            read.add(new Category(c.getString("id"), c.getString("name")));
        }
        categories.addAll(read);
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message, categories);
    }
}
