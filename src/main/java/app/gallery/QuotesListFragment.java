/*
 * Shows a paged, scroll-loaded list of image or text quotes, with the type taken from the
 * "someInt" argument (0 image, 1 text). loadPage sends a request for the current page through
 * QuotesFetchTask. Its callback appends the results to quotes, inserting null placeholders for ad
 * slots, and mirrors the raw items in cachedQuotes. updateAdapter then either builds a new adapter
 * or refreshes the existing one. Scrolling to the end, the retry button and swipe refresh all lead
 * back to loadPage, with endReached and canLoadMore gating extra calls. While the fragment is
 * started, a sticky like-change event can rebuild both lists from FavoriteStore.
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

import java.util.ArrayList;

import helpers.ApiClient;
import utils.AppConfig;
import helpers.DeviceInfo;
import helpers.EndlessScrollListener;
import helpers.FavoriteStore;

import adapters.ImageQuotesAdapter;
import adapters.TextQuotesAdapter;

import events.AppEventBus;
import events.LikeChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiRequest;

import interfaces.FetchCallback;

import asynctask.QuotesFetchTask;

import models.Quote;

public class QuotesListFragment extends Fragment {
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    AppCompatButton retryButton;
    SwipeToRefresh swipeRefresh;

    /**
     * Display list passed to the adapters: quotes in order, with null entries marking ad slots.
     */
    private ArrayList<Quote> quotes;
    /**
     * Every quote received so far, without placeholders. Its size is compared with the server's
     * total to tell whether the last page has arrived.
     */
    private ArrayList<Quote> cachedQuotes;
    private ImageQuotesAdapter imageAdapter;
    private TextQuotesAdapter textAdapter;
    private int contentType;
    /**
     * Set once a page comes back empty, and cleared only by refreshQuotes. While it is true,
     * scrolling to the end removes the footer instead of loading.
     */
    private Boolean endReached = false;
    /**
     * Once a scroll-triggered load sets this, updateAdapter notifies the existing adapter instead
     * of building a new one.
     */
    private Boolean loadingMore = false;
    /**
     * False until the first page arrives and while a request is in flight. Scroll handlers load
     * only when this is true and endReached is false.
     */
    private Boolean canLoadMore = false;
    private ApiClient apiHelper;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page.
     */
    private int pageNumber = 1;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private void updateAdapter() {
        if (!loadingMore) { // Make new adapter only when calling for page 1 onLoad/Refresh
            if(contentType == 0){
                imageAdapter = new ImageQuotesAdapter(getActivity(), false, quotes, cachedQuotes);
                recyclerView.setAdapter(imageAdapter); // Set ImageQuotesAdapter to recyclerview
            }else{
                textAdapter = new TextQuotesAdapter(getActivity(), false, quotes, cachedQuotes);
                recyclerView.setAdapter(textAdapter);
            }
            // Native ads are requested only together with a new adapter, because the ad callbacks
            // hand their ads to whichever adapter matches contentType.
            loadNativeAds();
        } else {
            if(contentType == 0)
                imageAdapter.notifyDataSetChanged();
            else
                textAdapter.notifyDataSetChanged();
        }
        // Called with true, so the list is shown if it has any entries and the no-quotes message
        // is shown otherwise.
        showEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    private void showEmptyState(Boolean mListOrNoInternet, String emptyMsg) {
        // The list is shown only when the flag is true and there is at least one entry. A false
        // flag always shows the message, even over items already loaded.
        if (mListOrNoInternet && (quotes.size() > 0)) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(emptyMsg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void refreshQuotes() { // Reset all values
        // Clears both lists and resets paging before reloading page 1. The adapters are notified
        // so the emptied list is drawn before the new page arrives. Any exception only stops the
        // refresh spinner.
        try{
            endReached = false;
            canLoadMore = true;
            pageNumber = 1;
            progressBar.setVisibility(View.VISIBLE);
            cachedQuotes.clear();

            if(contentType == 0){
                quotes.clear();
                if(imageAdapter != null) imageAdapter.notifyDataSetChanged();
            }else{
                quotes.clear();
                if(textAdapter != null) textAdapter.notifyDataSetChanged();
            }


            loadPage(); // Fetch page 1 again
        }catch (Exception e){
            swipeRefresh.setRefreshing(false);
        }
    }

    private void loadPage() {
        // Offline, no request is sent: the message is shown and both spinners are stopped.
        if (apiHelper.isOnline()) {
            ApiRequest request;
            // Getting latest quotes according to content type
            if(contentType == 0){
                // Only the endpoint name, the page number and the device id vary. All other
                // arguments are passed empty.
                request = apiHelper.buildRequest("image_quotes_latest", pageNumber, "", "", "", "", "",
                        "", "", "", "", "", "", "", "", new DeviceInfo(getActivity()).getDeviceId(), "", null);
            }else{
                request = apiHelper.buildRequest("text_quotes_latest", pageNumber, "", "", "", "", "",
                        "", "", "", "", "", "", "", "", new DeviceInfo(getActivity()).getDeviceId(), "", null);
            }

        new QuotesFetchTask(new FetchCallback() {
            @Override
            public void onStart() {
                // Blocks scroll-triggered loads while this request runs. It is set back to true
                // only after a non-empty page.
                canLoadMore = false;
                // The full-screen loader replaces the list only while nothing is loaded. Later
                // pages keep the list visible.
                if (quotes.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String status, String resCode, String message, ArrayList<Quote> newItems, int totalRecords) {
                try {
                    swipeRefresh.setRefreshing(false);
                }catch (Exception e){}

                // Results are dropped when the fragment is detached, since getString and the
                // adapters need an activity. The progress bar is still hidden below.
                if (getActivity() != null) {
                    // Status "1" is a readable reply. Result codes -2 and -1 then show a banned
                    // message and an unauthorised-access dialog instead of adding data.
                    if (status.equals("1")) {
                        if(!resCode.equals("-1") && !resCode.equals("-2")) {
                            // An empty page marks the end: the footer is removed and the empty
                            // state is checked. That check shows a message only when nothing has
                            // been loaded at all.
                            if (newItems.size() == 0) {
                                endReached = true;
                                try {
                                    if(contentType == 0)
                                        imageAdapter.removeFooter();
                                    else
                                        textAdapter.removeFooter();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                showEmptyState(true, getString(R.string.err_no_quotes_found));

                            } else {
                                // Cached before the loop, so the last-page check below compares a
                                // count that already includes this page.
                                cachedQuotes.addAll(newItems);

                                for (int i = 0; i < newItems.size(); i++) {
                                    // Add an ad placeholder after every AppConfig.adInterval quotes
                                    quotes.add(newItems.get(i));
                                    try {
                                        if (AppConfig.adsEnabled) {
                                            int lastAdIndex = quotes.lastIndexOf(null);
                                            // With no slot yet, lastIndexOf gives -1 and the count
                                            // is the list size. Example with an interval of 5:
                                            // after the fifth quote, size 5 and index -1 give 5,
                                            // so a null goes in at index 5, and the next slot
                                            // follows at index 11. A slot is skipped only for a
                                            // page's last item once the cache holds totalRecords
                                            // quotes, so the final list does not end on an ad.
                                            int quotesAfterAd = quotes.size() - (lastAdIndex + 1);

                                            // check for it is time to insert ads
                                            if (quotesAfterAd % AppConfig.adInterval == 0) {
                                                // check for last item
                                                if ((newItems.size() - 1 != i) || (cachedQuotes.size() != totalRecords))
                                                    quotes.add(null); // Add ad dummy placeholder item
                                            }
                                        }
                                    } catch (Exception e) {

                                    }

                                }
                                // Advanced only after items arrive, so a failed or empty response
                                // retries the same page.
                                pageNumber++;
                                updateAdapter();
                                canLoadMore = true;
                            }
                        } else {
                            if(resCode.equals("-2"))
                                apiHelper.showBannedMessage(message);
                            else
                                apiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    } else {
                        // A status other than "1" hides the list behind the server error, even
                        // when earlier pages are loaded.
                        showEmptyState(false, getString(R.string.err_server));
                    }
                }
                // Runs for every response, including detached ones, so the loader is hidden after
                // each request ends.
                progressBar.setVisibility(View.GONE);
            }
        }, request).execute();
    }else{
        // No request was made, so the list is replaced by the offline message whatever it already
        // holds.
        showEmptyState(false, getString(R.string.err_internet_not_conn));
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }
}

    @SuppressLint("MissingPermission")
    private void loadNativeAds() {
        // Skipped when ads are off or the list has fewer than 10 entries; the count includes ad
        // placeholders.
        if(!AppConfig.adsEnabled || quotes.size() < 10) return;

        // Each network supplies native ads in its own way. A network name matching no case loads
        // nothing.
        switch (AppConfig.adNetwork) {
            case "admob":
            case "facebook":
                // Initialize AdLoader
                AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdUnitId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                try {
                                    if(contentType == 0)
                                        imageAdapter.addNativeAd(nativeAd);
                                    else
                                        textAdapter.addNativeAd(nativeAd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .build();

                Bundle extras = new Bundle();

                // Without personalised consent, the "npa" extra asks both the AdMob and the
                // Facebook mediation adapters for non-personalised ads.
                if (ConsentInformation.getInstance(getActivity()).getConsentStatus()
                        != ConsentStatus.PERSONALIZED) {
                    extras.putString("npa", "1");
                }

                // Load ads
                adLoader.loadAds(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .addNetworkExtrasBundle(FacebookMediationAdapter.class, extras)
                        .build(), 5); // where 5 is number of ads to load
                break;

            case "applovins":
            case "wortise":
                // Nothing is loaded here for these networks; the adapter is only told to enable
                // its own native ads.
                if(contentType == 0)
                    imageAdapter.setNativeAdsEnabled(true);
                else
                    textAdapter.setNativeAdsEnabled(true);
                break;

            case "startapp":
                // Final so the listener can read the loaded ads. On success they reach the adapter
                // in one batch, and a failure is ignored.
                final StartAppNativeAd startAppAd = new StartAppNativeAd(getActivity());
                startAppAd.loadAd(new NativeAdPreferences()
                        .setAdsNumber(3)                // Load 3 Native Ads
                        .setAutoBitmapDownload(true)
                        .setPrimaryImageSize(2), new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        try {
                            if(contentType == 0)
                                imageAdapter.addNativeAds(startAppAd.getNativeAds());
                            else
                                textAdapter.addNativeAds(startAppAd.getNativeAds());
                        }catch (Exception e){e.printStackTrace();}
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad failedAd) {
                    }
                });
        }
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
        // Clears the whole menu first, so after inflation it holds only this fragment's search
        // item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // Attach the query listener to the SearchView
        MenuItem myActionMenuItem = menu.findItem( R.id.search);
        // The search field collapses to an icon and expands from it when there is room in the bar.
        myActionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchQueryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Typing does nothing; only a submitted query acts.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Search queries are redirected to SearchQuotes activity
            Intent i = new Intent(getActivity(), SearchQuotes.class);
            i.putExtra("search", query);
            // The content type goes along so the search screen can match the tab: 0 image, 1 text.
            i.putExtra("pos", contentType);
            startActivity(i);
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        swipeRefresh = view.findViewById(R.id.refresh);

        apiHelper = new ApiClient(getActivity());

        // Defaults to image quotes when the key is absent. getArguments is dereferenced directly,
        // so the fragment has to be created through newInstance.
        contentType = getArguments().getInt("someInt", 0);

        // Both lists are created before the first loadPage, whose callbacks read them.
        quotes = new ArrayList<Quote>();
        cachedQuotes = new ArrayList<>();

        progressBar = view.findViewById(R.id.loader);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        retryButton = view.findViewById(R.id.btn_empty_try);

        recyclerView = view.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        // Image and text lists detect the end of scrolling differently, but both load only when
        // endReached is false and canLoadMore is true.
        if(contentType == 0) {
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    recyclerView.canScrollVertically(1);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Reached the bottom while scrolling down
                    if (!recyclerView.canScrollVertically(1) && dy > 0) {
                        if (!endReached && canLoadMore) { // more pages available: load the next one
                            // it shows load bar at last if more data is available otherwise shows no more quotes
                            loadingMore = true;
                            // Cleared before the request starts, so further scroll events at the
                            // bottom cannot start a second load.
                            canLoadMore = false;
                            //Show loader progress bar at last when fetching new page
                            progressBar.setVisibility(View.VISIBLE);
                            loadPage();
                        } else { // no more pages: remove the footer
                            imageAdapter.removeFooter();
                        }
                    } else {
                        recyclerView.canScrollVertically(-1);
                    }
                }
            });
        }else{
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            // EndlessScrollListener decides when the end is near and calls onLoadMore. The page
            // counter it passes is ignored in favour of pageNumber.
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached && canLoadMore) {
                        // it shows load bar at last if more data is available otherwise shows no more quotes
                        loadingMore = true;
                        canLoadMore = false;
                        //Show loader progress bar at last when fetching new page
                        progressBar.setVisibility(View.VISIBLE);
                        loadPage();
                    } else {
                        textAdapter.removeFooter();
                    }
                }
            });
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the current page without resetting the lists or the paging state.
                loadPage();
            }
        });

        //Load the first page of quotes from API
        loadPage();

        //Action for swipe refresh
        swipeRefresh.setOnRefreshListener(this::refreshQuotes);

        // Required for onCreateOptionsMenu to be called, which adds the search item.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDestroy() {
        // Releases only the adapter for this fragment's type, since this fragment does not create
        // the other type's adapter.
        if(contentType == 0 && imageAdapter != null)
            imageAdapter.release();
        else if (contentType == 1) {
            if(textAdapter != null)
                textAdapter.release();
        }

        super.onDestroy();
    }

    /**
     * An instance method used as a factory: it returns a separate fragment and leaves this one
     * untouched. num is stored under "someInt" and read back as contentType.
     */
    public QuotesListFragment newInstance(int num) {
        QuotesListFragment fragment = new QuotesListFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", num);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sticky on the main thread. The lists are replaced from FavoriteStore only when the quote at
     * the event's position has the event's id. An exception, such as a position outside
     * cachedQuotes, still ends by removing the sticky event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(LikeChangeEvent event) {
        try {
            if (getActivity() != null) {
                // Only events whose type matches this page are handled and removed. An event for
                // the other type stays sticky for the page showing that type.
                if (event.getType().equals("text") && contentType == 1) {
                    if (cachedQuotes.get(event.getPosition()).getId().equals(event.getQuoteId())) {
                        cachedQuotes.clear();
                        cachedQuotes.addAll(FavoriteStore.getInstance().getAllQuotes());

                        quotes.clear();
                        quotes.addAll(FavoriteStore.getInstance().getQuotes());
                        textAdapter.notifyDataSetChanged();
                    }
                    // Remove the sticky event so it is not delivered again
                    AppEventBus.getInstance().removeStickyEvent(event);
                } else if (event.getType().equals("image") && contentType == 0) {
                    if (cachedQuotes.get(event.getPosition()).getId().equals(event.getQuoteId())){
                        cachedQuotes.clear();
                        cachedQuotes.addAll(FavoriteStore.getInstance().getAllQuotes());

                        quotes.clear();
                        quotes.addAll(FavoriteStore.getInstance().getQuotes());
                        imageAdapter.notifyDataSetChanged();
                    }
                    // Remove the sticky event so it is not delivered again
                    AppEventBus.getInstance().removeStickyEvent(event);
                }
            }else{
                AppEventBus.getInstance().removeStickyEvent(event);
            }
        }catch (Exception e){
            AppEventBus.getInstance().removeStickyEvent(event);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so sticky like events posted while the fragment is
        // stopped are delivered on its next start.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }
}
