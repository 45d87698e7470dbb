/*
 * Shows a paged list of popular quotes, image quotes when type is 0 and text quotes otherwise,
 * with type read from the "someInt" argument. loadQuotes sends a request through QuotesFetchTask,
 * and its callback appends each page to allItems and to displayedItems, inserting null entries as
 * native ad slots. refreshQuotes then builds the adapter on the first load and only notifies it
 * afterwards. Scroll listeners request further pages, coordinated by the loadingMore, canLoadMore
 * and endReached flags. While started, the fragment is registered on the event bus and reloads
 * both lists from FavoriteStore when a matching like change arrives.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import helpers.ApiClient;
import utils.AppConfig;
import helpers.DeviceInfo;
import helpers.EndlessScrollListener;
import helpers.FavoriteStore;

import java.util.ArrayList;

import adapters.ImageQuotesAdapter;
import adapters.TextQuotesAdapter;

import asynctask.QuotesFetchTask;

import events.AppEventBus;
import events.LikeChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiRequest;

import interfaces.FetchCallback;

import models.Quote;

public class LatestQuotesFragment extends Fragment {

    /**
     * 0 selects the image endpoint, adapter and scroll logic; any other value selects the text
     * ones, though onDestroy releases only for 0 or 1.
     */
    private int type;
    /**
     * Next page to request; starts at 1 and advances only after a non-empty page arrives, so a
     * failed or empty fetch retries the same page.
     */
    private int page = 1;

    /**
     * What the adapters display: quotes plus null entries marking ad slots, whereas allItems holds
     * only quotes and is compared against the server total.
     */
    private ArrayList<Quote> displayedItems;
    private ArrayList<Quote> allItems;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ApiClient apiClient;
    private ImageQuotesAdapter imageAdapter;
    private TextQuotesAdapter textAdapter;
    private ProgressBar loader;
    private LinearLayout emptyLayout;
    private AppCompatButton retryButton;
    private TextView emptyText;

    /**
     * While false, the next refreshQuotes builds a new adapter and loads ads; the scroll listeners
     * set it true before fetching, and nothing here sets it back.
     */
    private Boolean loadingMore = false;
    /**
     * Cleared when each fetch starts and set after a non-empty page is shown; the image list's
     * bottom-scroll check requires it, so only one fetch runs at a time there.
     */
    private Boolean canLoadMore;
    /**
     * Set once a page comes back empty; after that, scrolling only removes the footer instead of
     * fetching.
     */
    private Boolean endReached = false;


    /**
     * The list is shown only when hasItems is true and displayedItems is non-empty, otherwise the
     * message is shown. So passing true after an empty first page still shows the message, while
     * an empty later page leaves the existing list visible.
     */
    private void showEmptyState(Boolean hasItems, String emptyMsg) {
        if (hasItems && displayedItems.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(emptyMsg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when ads are enabled and at least 10 entries are displayed, with null ad slots
     * counted. admob and facebook request up to 5 ads and pass each one to the current adapter,
     * applovins and wortise only switch the adapter's native ads on, startapp requests 3 and
     * passes the batch, and any other network value does nothing.
     */
    @SuppressLint("MissingPermission")
    private void loadNativeAds() {
        if (AppConfig.adsEnabled) {
            if (displayedItems.size() >= 10) {
                switch (AppConfig.adNetwork) {
                    case "admob":
                    case "facebook":

                        AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdUnitId)
                                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                    @Override
                                    public void onNativeAdLoaded(NativeAd nativeAd) {
                                        // Exceptions from the adapter are printed and swallowed,
                                        // so an ad that arrives late cannot crash the fragment.
                                        try {
                                            if (type == 0) {
                                                imageAdapter.addNativeAd(nativeAd);
                                            } else {
                                                textAdapter.addNativeAd(nativeAd);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).build();

                        Bundle extras = new Bundle();
                        // Without personalized consent, the "npa" extra asks for non-personalized
                        // ads; the same bundle goes to both mediation adapters.
                        if (ConsentInformation.getInstance(getActivity()).getConsentStatus() != ConsentStatus.PERSONALIZED) {
                            extras.putString("npa", "1");
                        }

                        adLoader.loadAds(new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .addNetworkExtrasBundle(FacebookMediationAdapter.class, extras)
                                .build(), 5);
                        break;
                    case "applovins":
                    case "wortise":

                        if (type == 0) {
                            imageAdapter.setNativeAdsEnabled(true);
                        } else {
                            textAdapter.setNativeAdsEnabled(true);
                        }
                        break;

                    case "startapp":

                        final StartAppNativeAd startAppAd = new StartAppNativeAd(getActivity());

                        startAppAd.loadAd(new NativeAdPreferences()
                                .setAdsNumber(3)
                                .setAutoBitmapDownload(true)
                                .setPrimaryImageSize(2), new AdEventListener() {
                            @Override
                            public void onReceiveAd(Ad ad) {
                                try {
                                    if (type == 0) {
                                        imageAdapter.addNativeAds(startAppAd.getNativeAds());
                                    } else {
                                        textAdapter.addNativeAds(startAppAd.getNativeAds());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailedToReceiveAd(Ad ad) {

                            }
                        });

                        break;
                }
            }
        }
    }

    private void loadQuotes() {
        // When offline, no task is started and the callback never runs, so the error state is set
        // here directly.
        if (apiClient.isOnline()) {
            ApiRequest request;

            // The two requests differ only in endpoint name; both send the current page and the
            // device id, and every other field is left empty.
            if (type == 0) {

                request = apiClient.buildRequest("image_quotes_popular", page, "", "", "", "", "", "", "", "", "", "", "", "", "", new DeviceInfo(getActivity()).getDeviceId(), "", null);

            } else {

                request = apiClient.buildRequest("text_quotes_popular", page, "", "", "", "", "", "", "", "", "", "", "", "", "", new DeviceInfo(getActivity()).getDeviceId(), "", null);

            }

            new QuotesFetchTask(new FetchCallback() {
                @Override
                public void onEnd(String status, String code, String message, ArrayList<Quote> newQuotes, int total) {
                    // Results that arrive after the fragment has detached are dropped, since
                    // getString and the views need an attached activity.
                    if (getActivity() != null) {
                        // Status "1" means the call went through. Code -2 shows the banned message
                        // and -1 the unauthorized dialog; neither touches the lists or page.
                        if (status.equals("1")) {

                            if (code.equals("-1") || code.equals("-2")) {

                                if (code.equals("-2")) {
                                    apiClient.showBannedMessage(message);
                                } else {
                                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                                }


                            } else {

                                // An empty page marks the end. removeFooter is wrapped because the
                                // adapter may not exist yet if the very first page is empty, and
                                // the empty message then appears only if nothing is displayed.
                                if (newQuotes.size() == 0) {
                                    endReached = true;

                                    try {
                                        if (type == 0) {
                                            imageAdapter.removeFooter();

                                        } else {
                                            textAdapter.removeFooter();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showEmptyState(true, getString(R.string.err_no_quotes_found));
                                } else {
                                    allItems.addAll(newQuotes);

                                    for (int i = 0; i < newQuotes.size(); i++) {

                                        displayedItems.add(newQuotes.get(i));

                                        // a null entry marks a native ad slot
                                        if (AppConfig.adsEnabled) {
                                            // An ad slot is inserted after every adInterval
                                            // quotes, counted from the last null. Example with
                                            // interval 5: after the 5th quote, lastIndexOf(null)
                                            // is -1, so itemsSinceAd = 5 - 0 = 5 and a null is
                                            // added at index 5. After quote 10 the size is 11, so
                                            // itemsSinceAd = 11 - 6 = 5 and another null is added.
                                            // adInterval must be non-zero, because % by zero
                                            // throws ArithmeticException.
                                            int lastNullValueIndex = displayedItems.lastIndexOf(null);
                                            int displayedCount = displayedItems.size();
                                            int lastAdIndex = lastNullValueIndex + 1;
                                            int itemsSinceAd = displayedCount - lastAdIndex;

                                            if (itemsSinceAd % AppConfig.adInterval == 0) {
                                                // Skips the trailing slot after the final quote of
                                                // the whole set. Example: total 10, interval 5;
                                                // after quote 10 allItems.size() equals total, so no
                                                // null is added and the list does not end on an
                                                // empty ad slot.
                                                if (!(newQuotes.size() - 1 == i && allItems.size() == total)) {
                                                    displayedItems.add(null);
                                                }
                                            }
                                        }
                                    }
                                    // The page advances only here, after quotes were added.
                                    page++;

                                    refreshQuotes();

                                    // Re-enables loading only after the adapter has the new items,
                                    // so the scroll listener cannot start another fetch
                                    // mid-update.
                                    canLoadMore = true;
                                }
                            }
                        } else {
                            // A failed status hides the list even when earlier pages were already
                            // shown.
                            showEmptyState(false, getString(R.string.err_server));
                        }
                        loader.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {

                    // Blocks further fetches while this one runs. The full-screen loader appears
                    // only for the first load; the clear on an already empty list changes nothing.
                    canLoadMore = false;

                    if (displayedItems.size() == 0) {
                        displayedItems.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loader.setVisibility(View.VISIBLE);
                    }

                }

            }, request).execute();
        } else {
            showEmptyState(false, getString(R.string.err_internet_not_conn));
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Without loadingMore, builds a fresh adapter over both lists and requests native ads, which
     * happens only on this path. Later pages call notifyDataSetChanged on the existing adapter
     * instead of replacing it, which keeps the scroll position.
     */
    private void refreshQuotes() {
        if (!loadingMore) {
            if (type == 0) {
                imageAdapter = new ImageQuotesAdapter(getActivity(), false, displayedItems, allItems);
                recyclerView.setAdapter(imageAdapter);
            } else {
                textAdapter = new TextQuotesAdapter(getActivity(), false, displayedItems, allItems);
                recyclerView.setAdapter(textAdapter);
            }
            loadNativeAds();
        } else {
            if (type == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }

        }

        showEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    /**
     * Submitting a query opens SearchQuotes with the query and this list's type under "pos";
     * returning true marks the submit as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent intent = new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search", query);
            intent.putExtra("pos", type);
            startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };


    /**
     * Clears the menu first so the search item is not added twice when several fragments
     * contribute to the same menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem actionToggle = menu.findItem(R.id.search);
        actionToggle.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        v.findViewById(R.id.refresh).setEnabled(false);
        apiClient = new ApiClient(getActivity());
        // getArguments() must be non-null, so the fragment has to be created with arguments such
        // as those newInstance sets; a missing key defaults to the image list.
        type = getArguments().getInt("someInt", 0);

        displayedItems = new ArrayList<>();
        allItems = new ArrayList<Quote>();

        loader = v.findViewById(R.id.loader);
        emptyLayout = v.findViewById(R.id.ll_empty);
        emptyText = v.findViewById(R.id.tv_empty);
        retryButton = v.findViewById(R.id.btn_empty_try);

        recyclerView = v.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        // The image list uses its own scroll check, and this local layoutManager shadows the
        // field, so the field stays null for type 0.
        if (type == 0) {
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(v.getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (!recyclerView.canScrollVertically(1)) {
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Fetches only when the list cannot scroll further down and the user is moving
                    // downward (dy > 0); upward scrolls never trigger a load.
                    if (!recyclerView.canScrollVertically(1) && dy > 0) {
                        if (!endReached && canLoadMore) {
                            loadingMore = true;
                            canLoadMore = false;
                            loader.setVisibility(View.VISIBLE);
                            loadQuotes();
                        } else {
                            // Reached when the end was hit or a fetch is still running;
                            // imageAdapter must already exist here.
                            imageAdapter.removeFooter();
                        }
                    } else {
                        if (!recyclerView.canScrollVertically(-1)) {

                        }
                    }
                }
            });
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // The text list relies on EndlessScrollListener to decide when to load and does not
            // check canLoadMore; the 500 ms delay postpones the fetch slightly.
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        textAdapter.removeFooter();
                    }
                }

            });
        }

        // Retry repeats the current page, since page did not advance after the failure.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuotes();
            }
        });

        // Starts the first load as soon as the view exists; setHasOptionsMenu makes the host call
        // onCreateOptionsMenu above.
        loadQuotes();
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * An instance method, so callers need an existing instance; it stores the type under the same
     * "someInt" key that onCreateView reads.
     */
    public LatestQuotesFragment newInstance(int someInt) {
        LatestQuotesFragment latest = new LatestQuotesFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        latest.setArguments(args);
        return latest;
    }

    /**
     * Releases only the adapter that matches this list's type; type values other than 0 or 1
     * release nothing.
     */
    @Override
    public void onDestroy() {
        if (type == 0) {
            if (imageAdapter != null) {
                imageAdapter.release();
            }
        } else if (type == 1) {
            if (textAdapter != null) {
                textAdapter.release();
            }
        }

        super.onDestroy();
    }

    /**
     * Handles only events whose type matches this list. If the quote at the event's position still
     * has the event's id, both lists are replaced from FavoriteStore. The sticky event is then
     * removed so it is not delivered again, while events for the other type stay for the other
     * list; bad positions throw and are caught.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLikeChange(LikeChangeEvent event) {
        try {
            if (getActivity() != null) {
                if (event.getType().equals("text")) {

                    if (type == 1) {
                        if (allItems.get(event.getPosition()).getId().equals(event.getQuoteId())) {
                            allItems.clear();
                            allItems.addAll(FavoriteStore.getInstance().getAllQuotes());
                            displayedItems.clear();
                            displayedItems.addAll(FavoriteStore.getInstance().getQuotes());
                            textAdapter.notifyDataSetChanged();
                        }

                        AppEventBus.getInstance().removeStickyEvent(event);
                    }
                } else if (event.getType().equals("image")) {
                    if (type == 0) {
                        if (allItems.get(event.getPosition()).getId().equals(event.getQuoteId())) {
                            allItems.clear();
                            allItems.addAll(FavoriteStore.getInstance().getAllQuotes());
                            displayedItems.clear();
                            displayedItems.addAll(FavoriteStore.getInstance().getQuotes());
                            imageAdapter.notifyDataSetChanged();
                        }

                        AppEventBus.getInstance().removeStickyEvent(event);
                    }
                }
            } else {
                AppEventBus.getInstance().removeStickyEvent(event);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits delivery to the started state;
        // as sticky events, likes posted while stopped arrive on the next registration.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

}
