/*
 * Fills one list with either the logged-in user's uploaded quotes, fetched page by page from the
 * API, or the favourites stored on the device, chosen by the "someInt" argument (0 uploads, 1
 * favourites). reload clears the shared quotes list and starts the matching loader. loadUploads
 * appends each page and advances page, while loadFavorites reads image entries and then text
 * entries in one pass. showList and showEmpty switch between the recycler and the empty view,
 * whose button opens login or retries. The inner CollectionAdapter reads the same quotes list, and
 * a tap copies it into FavoriteStore before the details screen opens.
 */
package app.gallery;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.quotesdiary.LoginActivity;
import com.dorraro.HindiShayari.quotesdiary.QuoteDetailsImage;
import com.dorraro.HindiShayari.utils.SwipeToRefresh;

import java.util.ArrayList;

import asynctask.QuotesFetchTask;
import helpers.ApiClient;
import helpers.DeviceInfo;
import helpers.EndlessScrollListener;
import helpers.FavoriteStore;
import interfaces.FetchCallback;
import models.Quote;
import quotes.QuoteEntity;
import quotes.QuoteRepository;

/**
 * A page of SavedTabsFragment: 0 the quotes the logged-in user uploaded (from the API, 10 a page),
 * 1 the favourites saved on this device (QuoteRepository), each with Remove.
 */
public class MyCollectionFragment extends Fragment {

    /**
     * 0 for uploads and 1 for favourites. reload treats any value other than 1 as uploads, while
     * the endless scroll listener is added only for 0 and Remove is shown only for 1.
     */
    private int pageType;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton emptyButton;
    private SwipeToRefresh swipeRefresh;
    private ApiClient apiHelper;
    private DeviceInfo deviceInfo;
    private QuoteRepository repository;
    /**
     * Backs CollectionAdapter directly, so every change to it is followed by a notify call.
     */
    private final ArrayList<Quote> quotes = new ArrayList<>();
    private CollectionAdapter adapter;
    /**
     * The next API page to request. It is reset to 1 on reload and goes up by one after each
     * successful page.
     */
    private int page = 1;
    /**
     * loading stops overlapping fetches and keeps onResume from reloading mid-fetch; endReached
     * stops the scroll listener once the server has nothing more.
     */
    private boolean loading = false, endReached = false;

    /**
     * The position is stored under "someInt" and read back in onCreateView as the page type.
     */
    public static MyCollectionFragment newInstance(int position) {
        MyCollectionFragment fragment = new MyCollectionFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        // Throws a NullPointerException if the fragment was not created through newInstance,
        // because only newInstance sets the arguments.
        pageType = getArguments().getInt("someInt", 0);

        apiHelper = new ApiClient(getActivity());
        deviceInfo = new DeviceInfo(getActivity());
        repository = new QuoteRepository(getActivity());

        swipeRefresh = view.findViewById(R.id.refresh);
        progressBar = view.findViewById(R.id.loader);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        emptyButton = view.findViewById(R.id.btn_empty_try);
        recyclerView = view.findViewById(R.id.rv_latest);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CollectionAdapter();
        recyclerView.setAdapter(adapter);

        if (pageType == 0) {
            // The listener's own page counter is ignored, and this fragment's page field decides
            // what is requested.
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int p, int totalItemsCount) {
                    // Scrolling never loads while a fetch runs, after the last page, or when the
                    // user is logged out.
                    if (!endReached && !loading && deviceInfo.isLoggedIn()) {
                        loadUploads();
                    }
                }
            });
        }

        swipeRefresh.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dropped at once. Because reload clears the list first, the
                // central progress bar then covers an upload load.
                swipeRefresh.setRefreshing(false);
                reload();
            }
        });

        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the uploads page with no login, the button leads to the login screen; in
                // every other case it retries through reload.
                if (pageType == 0 && !deviceInfo.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "app");
                    startActivity(intent);
                } else {
                    reload();
                }
            }
        });
        return view;
    }

    /**
     * Reloads on every return to the screen, so a login or a favourite changed elsewhere shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Skipped while a fetch is in flight, so the same page is not requested twice.
        if (!loading) {
            reload();
        }
    }

    private void reload() {
        // Clearing first means a failed load leaves an empty list behind the empty view.
        quotes.clear();
        adapter.notifyDataSetChanged();
        if (pageType == 1) {
            loadFavorites();
        } else if (!deviceInfo.isLoggedIn()) {
            showEmpty(getString(R.string.collection_login_msg), getString(R.string.collection_login));
        } else {
            // Paging starts again from the first page.
            page = 1;
            endReached = false;
            loadUploads();
        }
    }

    private void loadFavorites() {
        // Image favourites come before text ones, and list positions follow that order.
        for (String type : new String[]{"image", "text"}) {
            for (QuoteEntity e : repository.getQuotes(type)) {
                quotes.add(new Quote(e.getQId(), e.getImageBig(), e.getImageSmall(), e.getQuote(), e.getLikes(),
                        e.getViews(), e.getDownloads(), e.getBgColor(), e.getFont(), e.getFontColor(), type,
                        e.isLiked()));
            }
        }
        // Favourites are read in a single call here, so neither the loading flag nor the progress
        // bar is used for them.
        adapter.notifyDataSetChanged();
        showList();
    }

    private void loadUploads() {
        // When offline, the empty view offers Try again, which calls reload.
        if (!apiHelper.isOnline()) {
            showEmpty(getString(R.string.err_internet_not_conn), getString(R.string.try_again));
            return;
        }
        new QuotesFetchTask(new FetchCallback() {
            @Override
            public void onStart() {
                // The full-screen loader shows only when the list is empty, so later pages load
                // under the rows already shown.
                loading = true;
                if (quotes.isEmpty()) {
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String status, String code, String message, ArrayList<Quote> items, int total) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                // The fragment may have been detached while the request ran, and getString would
                // then throw.
                if (getActivity() == null) {
                    return;
                }
                // The checks run in order: any status other than "1" is a server error before the
                // code is looked at, code "-2" shows the ban message, and "-1" shows the login
                // prompt.
                if (!status.equals("1")) {
                    showEmpty(getString(R.string.err_server), getString(R.string.try_again));
                } else if (code.equals("-2")) {
                    apiHelper.showBannedMessage(message);
                } else if (code.equals("-1")) {
                    showEmpty(getString(R.string.collection_login_msg), getString(R.string.collection_login));
                } else {
                    quotes.addAll(items);
                    page++;
                    // For example, with total 25 and pages bringing 10, 10 and 5 items, paging
                    // continues at 10 and 20 and stops at 25 >= 25. An empty page also ends
                    // paging, even if total is larger.
                    endReached = items.isEmpty() || quotes.size() >= total;
                    adapter.notifyDataSetChanged();
                    showList();
                }
            }
        }, apiHelper.buildRequest("user_uploads", page, "", "", "", "", "", "", "", "", "", "", "", "", "",
                deviceInfo.getDeviceId(), "", null)).execute();
    }

    /**
     * An empty result still shows the empty view, but without a button.
     */
    private void showList() {
        if (quotes.isEmpty()) {
            showEmpty(getString(R.string.err_no_quotes_found), null);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param button the empty view's button label, or null for no button
     */
    private void showEmpty(String message, String button) {
        emptyText.setText(message);
        emptyButton.setVisibility(button == null ? View.GONE : View.VISIBLE);
        if (button != null) {
            emptyButton.setText(button);
        }
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Both FavoriteStore lists get the same quotes because this list has no ad slots, so the
     * adapter position is also the index into arr.
     */
    private void openDetails(int position) {
        FavoriteStore.getInstance().getQuotes().clear();
        FavoriteStore.getInstance().getQuotes().addAll(quotes);
        FavoriteStore.getInstance().getAllQuotes().clear();
        FavoriteStore.getInstance().getAllQuotes().addAll(quotes);

        Intent open = new Intent(getActivity(), QuoteDetailsImage.class);
        open.putExtra("pos", position);
        open.putExtra("arr", quotes);
        startActivity(open);
    }

    class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView text, remove;
            /**
             * The layout's own text colours, kept so that a text quote's colours can be undone
             * when the holder is reused for another row.
             */
            ColorStateList textColors;

            Holder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.iv_collection);
                text = itemView.findViewById(R.id.tv_collection);
                remove = itemView.findViewById(R.id.tv_collection_remove);
                textColors = text.getTextColors();
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Quote q = quotes.get(position);
            holder.text.setText(q.getQuote());
            // Reset before each bind so that a recycled holder does not keep the previous quote's
            // colours.
            holder.text.setBackgroundColor(Color.TRANSPARENT);
            holder.text.setTextColor(holder.textColors);
            if (q.getType().equals("text")) {
                holder.image.setVisibility(View.GONE);
                try {
                    // Color.parseColor throws on a null or malformed value, and the catch leaves
                    // the reset defaults. If the background parses but the font colour does not,
                    // the new background stays with the default text colour.
                    holder.text.setBackgroundColor(Color.parseColor(q.getBgColor()));
                    holder.text.setTextColor(Color.parseColor(q.getFontColor()));
                } catch (Exception e) {
                    // No or bad colour: the defaults stay.
                }
            } else {
                holder.image.setVisibility(View.VISIBLE);
                // Falls back to the full image when the quote has no small one.
                String url = q.getImageSmall().isEmpty() ? q.getImageUrl() : q.getImageSmall();
                Glide.with(holder.image).load(url).into(holder.image);
            }
            // Remove shows only on the favourites page.
            holder.remove.setVisibility(pageType == 1 ? View.VISIBLE : View.GONE);
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the repository reports the removal, reload rebuilds the whole list from
                    // storage.
                    repository.confirmRemove(q.getId(), q.getType(), new QuoteRepository.RemoveCallback() {
                        @Override
                        public void onRemoved() {
                            reload();
                        }
                    });
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, since the row may have moved after this
                    // bind.
                    openDetails(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return quotes.size();
        }
    }
}
