/*
 * Loads search results page by page: loadPage sends the search with the current page and type, and
 * its callback appends the page to both lists, advances the page and decides whether the end is
 * reached, then showQuotes builds or refreshes the adapter for the chosen type. An endless scroll
 * listener asks for more pages, gated by the loading and endReached flags. Errors show in the
 * empty-text view while nothing is listed, otherwise as a message.
 */
package com.dorraro.HindiShayari.quotesdiary;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.HindiShayari.R;

import java.util.ArrayList;

import adapters.ImageQuotesAdapter;
import adapters.TextQuotesAdapter;
import asynctask.QuotesFetchTask;
import helpers.ApiClient;
import helpers.DeviceInfo;
import helpers.EndlessScrollListener;
import interfaces.FetchCallback;
import models.Quote;

/**
 * Quotes matching the "search" extra, of the type given by "pos" (0 image, 1 text), 10 a page.
 */
public class SearchQuotes extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private ApiClient apiHelper;
    private ImageQuotesAdapter imageAdapter;
    private TextQuotesAdapter textAdapter;
    /**
     * quotes is the display list handed to the adapter, loadedQuotes the quote-only list (no ad
     * slots are added here, so both hold the same quotes).
     */
    private final ArrayList<Quote> quotes = new ArrayList<>();
    private final ArrayList<Quote> loadedQuotes = new ArrayList<>();
    private String search;
    /**
     * page is the next page to request; it starts at 1 and advances only after a successful page.
     */
    private int contentType, page = 1;
    /**
     * loading is set in onStart and cleared in onEnd, so the scroll listener cannot start a second
     * request while one runs.
     */
    private boolean loading = false, endReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_quotes);

        search = getIntent().getStringExtra("search");
        contentType = getIntent().getIntExtra("pos", 0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(search);
        }

        apiHelper = new ApiClient(this);
        progressBar = findViewById(R.id.loader);
        emptyText = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.rv_search);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page count is ignored; the activity's page field decides
                // which page loads.
                if (!endReached && !loading) {
                    loadPage();
                }
            }
        });

        loadPage();
    }

    private void loadPage() {
        // Offline, no request is sent and showMessage hides the list, also when pages are already
        // shown.
        if (!apiHelper.isOnline()) {
            showMessage(getString(R.string.err_internet_not_conn));
            return;
        }
        String type = contentType == 0 ? "image" : "text";
        new QuotesFetchTask(new FetchCallback() {
            @Override
            public void onStart() {
                loading = true;
                // The full-screen loader shows only for the first page; later pages show no loader
                // here.
                if (quotes.isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String status, String code, String message, ArrayList<Quote> items, int total) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                // The loader is hidden and the flag cleared before this return, so a finishing
                // activity leaves no request marked as running.
                if (isFinishing()) {
                    return;
                }
                // A failed call (status 0) shows in the empty view while nothing is listed,
                // otherwise as a message over the list; page is unchanged, so the next scroll
                // retries it.
                if (!status.equals("1")) {
                    if (quotes.isEmpty()) {
                        showMessage(getString(R.string.err_server));
                    } else {
                        apiHelper.showMessage(getString(R.string.err_server));
                    }
                } else if (code.equals("-2")) {
                    apiHelper.showBannedMessage(message);
                } else if (code.equals("-1")) {
                    apiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else {
                    quotes.addAll(items);
                    loadedQuotes.addAll(items);
                    page++;
                    // Example: total 25 with pages of 10 gives 10, 20, then 25 loaded, and the
                    // third page sets endReached; an empty page also ends paging, even when total
                    // was larger.
                    endReached = items.isEmpty() || loadedQuotes.size() >= total;
                    showQuotes();
                }
            }
        }, apiHelper.buildRequest("search_quotes", page, "", search, "", "", type, "", "", "", "", "", "", "",
                "", new DeviceInfo(this).getDeviceId(), "", null)).execute();
    }

    /**
     * The first page makes the adapter, later pages notify it; the loading footer goes once the
     * last page is in.
     */
    private void showQuotes() {
        if (contentType == 0) {
            if (imageAdapter == null) {
                // Later pages append to the same two lists handed over here and only notify the
                // adapter.
                imageAdapter = new ImageQuotesAdapter(this, false, quotes, loadedQuotes);
                recyclerView.setAdapter(imageAdapter);
            } else {
                imageAdapter.notifyDataSetChanged();
            }
            if (endReached) {
                imageAdapter.removeFooter();
            }
        } else {
            if (textAdapter == null) {
                textAdapter = new TextQuotesAdapter(this, false, quotes, loadedQuotes);
                recyclerView.setAdapter(textAdapter);
            } else {
                textAdapter.notifyDataSetChanged();
            }
            if (endReached) {
                textAdapter.removeFooter();
            }
        }
        // A successful but empty first page ends in the no-quotes message instead of an empty
        // list.
        if (quotes.isEmpty()) {
            showMessage(getString(R.string.err_no_quotes_found));
        } else {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message and the list take the screen by turns: showing one hides the other.
     */
    private void showMessage(String msg) {
        emptyText.setText(msg);
        emptyText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
