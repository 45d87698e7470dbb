/*
 * Lists the videos of the currently selected category and loads them page by page from the API as
 * the list is scrolled to its end. loadVideos posts a request carrying the current offset and the
 * ids already received. parseVideos turns the reply into VideoItem entries, inserts null slots
 * where ads go and appends them to the adapter. isLoaded and hasMore gate the scroll listener, so
 * a new page is asked for only after the previous one arrived and while pages come back full.
 */
package com.dorraro.HindiShayari.fragments.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import adapters.VideoAdapter;

import com.dorraro.HindiShayari.R;

import helpers.ApiClient;
import helpers.NumberFormatter;

import models.CategoryItem;
import models.VideoItem;

import utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

public class VideoCategoryViewActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    VideoAdapter adapter;
    /**
     * Read from the static selection when the activity object is built, so a category must already
     * be selected when this screen is launched.
     */
    CategoryItem category = CategoryItem.selected;
    List<VideoItem> videos = new ArrayList<>();
    /**
     * Number of videos received so far, sent as the from query parameter to ask for the next page.
     */
    int offset = 0;
    boolean isLoaded = false, hasMore = false;

    ProgressBar loader;
    /**
     * Counts videos across all pages, so the ad slots keep their spacing from one page to the
     * next.
     */
    int itemCount = 0;

    /**
     * Ids of the videos received so far. It is seeded with "0", so the first request sends "0".
     */
    List<String> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_category_view);
        ids.clear();
        ids.add("0");
        recyclerView = findViewById(R.id.recycler);
        loader = findViewById(R.id.loader);
        adapter = new VideoAdapter(videos, this);
        recyclerView.setAdapter(adapter);
        loadVideos();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads more only when the list cannot scroll further down and the gesture is
                // downward. isLoaded stays false while a request is pending, so repeated scroll
                // events do not send it again.
                if (!recyclerView.canScrollVertically(1) && dy > 0) {
                    if (isLoaded && hasMore) {
                        loadVideos();
                    }
                } else {
                    recyclerView.canScrollVertically(-1);
                }
            }
        });
        new ApiClient(this).showBannerAd(findViewById(R.id.banner));
        NumberFormatter.trackScreen(category.getName(), this);
    }

    private void loadVideos() {
        isLoaded = false;
        loader.setVisibility(View.VISIBLE);
        // Turns the list into comma-separated text, so [0, 12, 15] becomes "0, 12, 15". It is
        // built here, so ids added later do not change this request.
        String idsString = ids.toString().replaceAll("\\[", "").replaceAll("]", "");
        ApiClient.addRequest(new StringRequest(Request.Method.POST, ApiClient.getApiUrl() + "?from=" + offset,
                this::parseVideos,
                this::showLoadError) {
            @Override
            protected Map<String, String> getParams() {
                // Copies the shared parameters into a new map before adding ids, so the map
                // returned by ApiClient.getParams is left unchanged.
                Map<String, String> params = new HashMap<>(ApiClient.getParams("video_by_category", category.getId(), VideoCategoryViewActivity.this));
                params.put("ids", idsString);
                return params;
            }
        }, this);
    }

    /**
     * isLoaded stays false after a failure, so the scroll listener makes no further requests.
     */
    private void showLoadError(VolleyError error) {
        loader.setVisibility(View.GONE);
        Toast.makeText(this, "Server Currently Down", Toast.LENGTH_SHORT).show();
    }

    private void parseVideos(String response) {
        loader.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("res");
            List<VideoItem> tempVideos = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String id = object.getString("id");
                String cat_id = object.getString("cat_id");
                String video_title = object.getString("video_title");
                String video_url = object.getString("video_url");
                String video_tags = object.getString("video_tags");
                String video_layout = object.getString("video_layout");
                String video_thumbnail = object.getString("video_thumbnail");
                String total_likes = object.getString("total_likes");
                String totel_viewer = object.getString("totel_viewer");
                String total_download = object.getString("total_download");
                tempVideos.add(new VideoItem(id, cat_id, video_title, video_url, video_tags, video_layout, video_thumbnail, total_likes, totel_viewer, total_download));
                // offset and ids grow only for videos, never for ad placeholders.
                offset += 1;
                itemCount += 1;
                if (AppConfig.adsEnabled) {
                    // With adInterval 5, a null placeholder follows the 5th, 10th and 15th video,
                    // counting across pages.
                    if (itemCount > 0 && itemCount % AppConfig.adInterval == 0) {
                        tempVideos.add(null);

                    }
                }
                ids.add(id);

            }
            isLoaded = true;
            // The size counts ad placeholders as well as videos.
            hasMore = tempVideos.size() >= 10;
            adapter.addItems(tempVideos);
        } catch (Exception e) {
            Toast.makeText(this, "Something Went Wrong.", Toast.LENGTH_SHORT).show();
        }
    }
}
