package asynctask;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import interfaces.CategoryCallback;
import models.Category;
import network.ApiRequest;

/**
 * Fetches the quote categories (get_category_users). A failed call gives status "0".
 */
public class CategoryFetchTask extends AsyncTask<String, String, String> {

    private final CategoryCallback callback;
    private final ApiRequest request;
    private String status = "0", code = "", message = "";
    private final ArrayList<Category> categories = new ArrayList<>();

    public CategoryFetchTask(CategoryCallback callback, ApiRequest request) {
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
            JSONArray array = json.optJSONArray("categories");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject c = array.getJSONObject(i);
                categories.add(new Category(c.getString("id"), c.getString("name")));
            }
            code = json.optString("error_code");
            message = json.optString("message");
            status = json.optString("success");
        } catch (Exception e) {
            categories.clear();
            e.printStackTrace();
        }
        return status;
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onEnd(status, code, message, categories);
    }
}
