/*
 * Shows a paged list of quotes ranked by likes: image quotes when the "someInt" argument is 0,
 * text quotes otherwise. onCreateView wires the list and fetches the first page. Reaching the end
 * of the list, the retry button and swipe-to-refresh all call fetchQuotes again; refresh first
 * goes through reloadQuotes, which resets paging. Each response appends quotes to quotes and, with
 * null ad slots mixed in, to items; refreshAdapter then either builds an adapter or notifies the
 * existing one, depending on loadingMore. The flags canLoadMore and noMorePages gate further page
 * loads, and like changes arrive as sticky bus events between onStart and onStop.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.quotesdiary.SearchQuotes;
import com.dorraro.HindiShayari.utils.SwipeToRefresh;

import helpers.ApiClient;
import utils.AppConfig;
import helpers.DeviceInfo;
import helpers.EndlessScrollListener;
import helpers.FavoriteStore;

import java.util.ArrayList;

import adapters.ImageQuotesAdapter;
import adapters.TextQuotesAdapter;

import org.greenrobot.eventbus.Subscribe;

import asynctask.QuotesFetchTask;

import events.AppEventBus;
import events.LikeChangeEvent;

import org.greenrobot.eventbus.ThreadMode;

import network.ApiRequest;

import interfaces.FetchCallback;

import models.Quote;

public class LatestFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar loader;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    private ApiClient helper;
    SwipeToRefresh swipeRefresh;

    private ImageQuotesAdapter imageAdapter;
    private TextQuotesAdapter textAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * items is what the adapter shows: every quote plus null entries that mark native ad slots.
     * quotes holds only the quotes received, so its size can be compared with the server's total
     * to detect the last page. Both lists are passed to the adapter constructors.
     */
    private ArrayList<Quote> items, quotes;
    /**
     * loadingMore decides in refreshAdapter whether to notify the existing adapter instead of
     * creating a new one, and the scroll listeners set it before a follow-up page is fetched.
     * canLoadMore is cleared when a request starts and set again after a page with quotes;
     * noMorePages is set when a page comes back empty.
     */
    private Boolean loadingMore = false, canLoadMore, noMorePages = false;
    /**
     * page is the next page number sent to the server. It starts at 1 and grows by one after each
     * non-empty page. quoteType 0 selects the image request and adapter; other values select the
     * text ones.
     */
    private int page = 1, quoteType;
    /**
     * Submitting a search opens SearchQuotes with the query and the current quote type. Text
     * changes return false, so the SearchView keeps its default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", s);
            intent.putExtra("pos", quoteType);
            startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    /**
     * On the first load a new adapter is created over items and quotes and then native ads are
     * requested for it; later loads only notify the adapter, so ads are requested once per
     * adapter. The empty state is checked last, so an empty items list shows the no-quotes
     * message.
     */
    private void refreshAdapter() {
        if (!loadingMore) {
            if (quoteType == 0) {
                imageAdapter = new ImageQuotesAdapter(getActivity(), false, items, quotes);
                recyclerView.setAdapter(imageAdapter);
            } else {
                textAdapter = new TextQuotesAdapter(getActivity(), false, items, quotes);
                recyclerView.setAdapter(textAdapter);
            }
            loadNativeAds();
        } else {
            if (quoteType == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }
        }
        updateEmptyState(true, getString(R.string.err_no_quotes_found));

    }

    /**
     * The list is shown only when ok is true and items is not empty; otherwise message fills the
     * empty layout and the list is hidden. For example, a successful response with zero rows still
     * shows the message, because items.size() is 0.
     */
    private void updateEmptyState(Boolean ok, String message) {
        if (ok && items.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Paging is reset to page 1 and items is cleared before fetching, so the first response is not
     * appended to old rows. Before the first page has loaded there is no adapter to notify yet.
     */
    private void reloadQuotes() {
        try {
            noMorePages = false;
            canLoadMore = true;
            page = 1;
            loader.setVisibility(View.VISIBLE);
            quotes.clear();

            //clear current data and notify adapter
            if (quoteType == 0) {
                items.clear();
                if (imageAdapter != null) imageAdapter.notifyDataSetChanged();
            } else {
                items.clear();
                if (textAdapter != null) textAdapter.notifyDataSetChanged();
            }
            // Runs with page already reset to 1, so the refresh asks for the first page again.
            fetchQuotes();
        } catch (Exception ignored) {
            // Any failure during the reset stops the swipe spinner so it does not keep spinning.
            swipeRefresh.setRefreshing(false);
        }
    }

    @SuppressLint("MissingPermission")
    private void loadNativeAds() {
        // Ads are requested only when ads are enabled and items holds at least 10 entries, ad
        // slots included; with fewer rows no ad network is contacted.
        if (!AppConfig.adsEnabled || items.size() < 10) {
            return;
        }

        //handle api ad-network
        switch (AppConfig.adNetwork) {
            case "admob":
            case "facebook":
                // For AdMob and Facebook mediation, one request loads up to 5 native ads, and each
                // ad is handed to the current adapter as it arrives; errors in the callback are
                // printed and dropped.
                AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdUnitId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                try {
                                    if (quoteType == 0) {
                                        imageAdapter.addNativeAd(nativeAd);
                                    } else {
                                        textAdapter.addNativeAd(nativeAd);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        })
                        .build();
                Bundle extras = new Bundle();
                // Unless consent is PERSONALIZED, the request asks for non-personalized ads, and
                // the same extras bundle goes to both mediation adapters.
                if (ConsentInformation.getInstance(getActivity()).getConsentStatus() != ConsentStatus.PERSONALIZED) {
                    extras.putString("npa", "1");
                }
                AdRequest req = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .addNetworkExtrasBundle(FacebookMediationAdapter.class, extras)
                        .build();
                adLoader.loadAds(req, 5);
                break;
            case "applovins":
            case "wortise":
                // For these networks no request is made here; only the adapter's native-ad flag is
                // switched on.
                if (quoteType == 0) {
                    imageAdapter.setNativeAdsEnabled(true);
                } else {
                    textAdapter.setNativeAdsEnabled(true);
                }
                break;
            case "startapp":
                // StartApp is asked for 3 ads with bitmaps downloaded automatically. On success
                // the whole list goes to the adapter, and a failed load is ignored.
                final StartAppNativeAd startAppAd = new StartAppNativeAd(getActivity());
                NativeAdPreferences nativeAdPrefs = new NativeAdPreferences()
                        .setAdsNumber(3)
                        .setAutoBitmapDownload(true)
                        .setPrimaryImageSize(2);
                startAppAd.loadAd(nativeAdPrefs, new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        try {
                            if (quoteType == 0) {
                                imageAdapter.addNativeAds(startAppAd.getNativeAds());
                            } else {
                                textAdapter.addNativeAds(startAppAd.getNativeAds());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                    }
                });
                break;
        }
    }

    private void fetchQuotes() {
        // Offline, no request is made: the empty state shows the no-connection message and both
        // spinners stop. Online, a top-likes request for the current type and page, carrying the
        // device id, runs as a QuotesFetchTask.
        if (helper.isOnline()) {
            //load quotes
            final ApiRequest request;
            if (quoteType == 0) {
                request = helper.buildRequest("image_quotes_top_likes", page, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "", "",
                        new DeviceInfo(getActivity()).getDeviceId(), "", null);
            } else {
                request = helper.buildRequest("text_quotes_top_likes", page, "",
                        "", "", "", "",
                        "", "", "", "",
                        "", "", "", "",
                        new DeviceInfo(getActivity()).getDeviceId(), "", null);
            }

            QuotesFetchTask task = new QuotesFetchTask(new FetchCallback() {
                @Override
                public void onEnd(String result, String code, String msg, ArrayList<Quote> newQuotes, int totalItems) {
                    try {
                        // The swipe spinner is stopped before the attachment check, so it stops
                        // even for a response that is then dropped.
                        swipeRefresh.setRefreshing(false);
                    } catch (Exception ex) {
                    }
                    // Once the fragment is detached, the whole response is ignored, including
                    // hiding the loader.
                    if (getActivity() != null) {
                        if (result.equals("1")) {
                            // Code "-2" shows the banned message and "-1" the unauthorized dialog;
                            // any other code is treated as quote data.
                            if (!code.equals("-1") && !code.equals("-2")) {
                                // An empty page marks the end: later scrolls stop fetching, the
                                // footer is removed, and the empty state is checked again.
                                if (newQuotes.size() == 0) {
                                    noMorePages = true;
                                    try {
                                        if (quoteType == 0) {
                                            imageAdapter.removeFooter();
                                        } else {
                                            textAdapter.removeFooter();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    updateEmptyState(true, getString(R.string.err_no_quotes_found));
                                } else {
                                    quotes.addAll(newQuotes);
                                    for (int i = 0; i < newQuotes.size(); i++) {
                                        items.add(newQuotes.get(i));
                                        if (AppConfig.adsEnabled) {
                                            // nextAdPosition counts the quotes since the last
                                            // null, and lastIndexOf returns -1 when there is none
                                            // yet. With adInterval 5: after the fifth quote the
                                            // size is 5, so 4 - (-1) = 5 and a null goes at index
                                            // 5. The next null follows the quote at index 10,
                                            // since 10 - 5 = 5. adInterval must not be zero here,
                                            // or the modulo throws.
                                            int lastAdPosition = items.lastIndexOf(null);
                                            int nextAdPosition = (items.size() - 1) - lastAdPosition;
                                            if (nextAdPosition % AppConfig.adInterval == 0 &&
                                                    !(((newQuotes.size() - 1) == i) && (quotes.size() == totalItems))) {
                                                items.add(null);
                                            }
                                        }

                                    }

                                    //set next page
                                    page += 1;

                                    //refresh adapter
                                    refreshAdapter();
                                    // Only a non-empty page enables loading again; empty pages,
                                    // error codes and failed responses leave canLoadMore false.
                                    canLoadMore = true;
                                }
                            } else {
                                if (code.equals("-2")) {
                                    helper.showBannedMessage(msg);
                                } else {
                                    String title = getString(R.string.error_unauth_access);
                                    helper.showErrorDialog(title, msg);
                                }
                            }
                        } else {
                            // A failed response shows the server error and hides the list, even
                            // when earlier pages are already loaded.
                            updateEmptyState(false, getString(R.string.err_server));
                        }
                        // The loader is hidden for every response that arrives while the fragment
                        // is attached.
                        loader.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // Clearing canLoadMore at request start stops the scroll callbacks from
                    // starting a second fetch while one is running.
                    canLoadMore = false;
                    // Only a load into an empty list hides the list and the empty view behind the
                    // loader; follow-up pages keep the list visible.
                    if (items.size() == 0) {
                        items.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loader.setVisibility(View.VISIBLE);
                    }
                }
            }, request);
            task.execute();
        } else {
            updateEmptyState(false, getString(R.string.err_internet_not_conn));
            loader.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Builds a separate fragment carrying the type under "someInt", which onCreateView reads as
     * quoteType; the instance it is called on is not changed.
     */
    public LatestFragment newInstance(int someInt) {
        LatestFragment myFragment = new LatestFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so it holds only the search item from menu_search.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // A query submitted in the search action view goes to queryListener.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        swipeRefresh = v.findViewById(R.id.refresh);
        helper = new ApiClient(getActivity());

        // Read the quote type from the fragment arguments
        quoteType = getArguments().getInt("someInt", 0);
        // The lists are created before the first fetch because every callback and scroll listener
        // reads them.
        items = new ArrayList<>();
        quotes = new ArrayList<>();

        loader = v.findViewById(R.id.loader);
        emptyLayout = v.findViewById(R.id.ll_empty);
        emptyText = v.findViewById(R.id.tv_empty);
        retryButton = v.findViewById(R.id.btn_empty_try);
        recyclerView = v.findViewById(R.id.rv_latest);

        recyclerView.setHasFixedSize(true);
        if (quoteType == 0) {
            layoutManager = new LinearLayoutManager(v.getContext());
            recyclerView.setLayoutManager(layoutManager);
            // Image lists use their own end-of-list detection rather than EndlessScrollListener.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    recyclerView.canScrollVertically(1);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    super.onScrolled(recyclerView, dx, dy);
                    boolean canScrollDown = recyclerView.canScrollVertically(1);

                    // A page load starts only on a downward scroll (dy > 0) when the list cannot
                    // scroll further down; other scroll events do nothing.
                    if (canScrollDown || dy <= 0) {
                        recyclerView.canScrollVertically(-1);
                    } else {

                        // At the end of the list, when there are no more pages or a request is
                        // running, the footer is removed instead of fetching.
                        if (noMorePages || !canLoadMore) {
                            imageAdapter.removeFooter();
                        } else {
                            loadingMore = true;
                            canLoadMore = false;
                            loader.setVisibility(View.VISIBLE);
                            fetchQuotes();
                        }
                    }
                }
            });
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            // Text lists use EndlessScrollListener. Its page argument is ignored; the fragment's
            // own page field decides which page is requested.
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    //handling recycler view on swipe event
                    if (noMorePages || !canLoadMore) {
                        textAdapter.removeFooter();
                        return;
                    }
                    loadingMore = true;
                    canLoadMore = false;
                    loader.setVisibility(View.VISIBLE);
                    fetchQuotes();
                }
            });
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry fetches again with the current page and flags, without resetting paging.
                fetchQuotes();
            }
        });


        // The first page is requested as soon as the view exists.
        fetchQuotes();
        swipeRefresh.setOnRefreshListener(() ->
                reloadQuotes());
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onDestroy() {
        // Only the adapter matching quoteType is released, and only if it was ever created.
        if (quoteType == 0 && imageAdapter != null) {
            imageAdapter.release();
        } else if (quoteType == 1 && textAdapter != null) {
            textAdapter.release();
        }
        super.onDestroy();
    }

    /**
     * Sticky delivery on the main thread means an event posted while this fragment was stopped
     * still arrives when onStart registers it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(LikeChangeEvent event) {
        try {
            if (getActivity() != null) {
                if (event.getType().equals("text") && quoteType == 1) {
                    // The event's position must point at a quote with the same id; then both lists
                    // are replaced with FavoriteStore's contents and the adapter is notified. Once
                    // the event type matches this fragment's type, the sticky event is removed
                    // whether or not the id matched; events for the other type stay sticky.
                    if (quotes.get(event.getPosition()).getId().equals(event.getQuoteId())) {
                        quotes.clear();
                        quotes.addAll(FavoriteStore.getInstance().getAllQuotes());
                        items.clear();
                        items.addAll(FavoriteStore.getInstance().getQuotes());
                        textAdapter.notifyDataSetChanged();
                    }
                    AppEventBus.getInstance().removeStickyEvent(event);
                } else if (event.getType().equals("image") && quoteType == 0) {
                    if (quotes.get(event.getPosition()).getId().equals(event.getQuoteId())) {
                        quotes.clear();
                        quotes.addAll(FavoriteStore.getInstance().getAllQuotes());
                        items.clear();
                        items.addAll(FavoriteStore.getInstance().getQuotes());
                        imageAdapter.notifyDataSetChanged();
                    }
                    AppEventBus.getInstance().removeStickyEvent(event);
                }
            } else {
                // A detached fragment still consumes the event, so it is not delivered again.
                AppEventBus.getInstance().removeStickyEvent(event);
            }
        } catch (Exception ex) {
            // Errors such as a position outside quotes are printed and the event is left as it
            // was.
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so like events reach the fragment only while
        // it is started.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }
}
