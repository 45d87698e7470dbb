/*
 * Shows one paged list of quotes, either image quotes in a two-column grid (content type 0) or
 * text quotes in a single column (any other type), and mixes ad slots into it. loadQuotes fetches
 * one page in the background, and its callback appends the items to quotes and loadedQuotes,
 * inserting null entries as ad slots. refreshList then binds or refreshes the adapter. An endless
 * scroll listener triggers the next page, and the first load starts either when the view is
 * created (images) or when the fragment becomes visible (text). Sticky like-change events from the
 * event bus replace both lists with the favourites store's contents.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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

import java.util.ArrayList;

import adapters.ImageQuotesAdapter;
import adapters.QuotesAdapterBase;
import adapters.TextQuotesAdapter;

import asynctask.QuotesFetchTask;

import events.AppEventBus;
import events.DeleteEvent;
import events.LikeChangeEvent;

import interfaces.FetchCallback;

import models.Quote;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.ApiRequest;

import helpers.ApiClient;
import utils.AppConfig;
import helpers.DeviceInfo;
import helpers.EndlessScrollListener;
import helpers.FavoriteStore;

public class QuoteListFragment extends Fragment {
    /**
     * Set once a page comes back empty, which stops further scroll-triggered loads.
     */
    private Boolean reachedEnd = false;
    /**
     * Once true, refreshList only notifies the existing adapter instead of building a new one.
     */
    private Boolean isLoadingMore = false;
    /**
     * Set by every loadQuotes call so that setUserVisibleHint starts at most one initial load.
     */
    private Boolean requested = false;
    private Boolean viewCreated = false;
    /**
     * Next page to request; it only advances after a non-empty page, so a failed or empty response
     * leaves it unchanged.
     */
    private int page = 1;
    private int contentType;
    /**
     * Only the fetched quotes, with no ad slots; its size is compared against the server's total
     * count.
     */
    private ArrayList<Quote> loadedQuotes;
    /**
     * The displayed sequence, meaning loadedQuotes plus null entries that mark ad positions.
     */
    private ArrayList<Quote> quotes;
    private RecyclerView recyclerView;
    private TextQuotesAdapter textAdapter;
    private ImageQuotesAdapter imageAdapter;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    private ProgressBar loader;
    private ApiClient apiClient;

    /**
     * Always marks the fragment as requested, even when offline, so a later visibility change will
     * not start another initial load.
     */
    private void loadQuotes() {
        requested = true;

        if (apiClient.isOnline()) {
            // Type 0 asks the API for image quotes and any other type for text quotes, passing the
            // current page and this device's id.
            ApiRequest quotesRequest = contentType == 0 ? apiClient.buildRequest("get_image_quotes", page, "", "", "", "", "", "", "", "", "", "", "", "", "", new DeviceInfo(getActivity()).getDeviceId(), "", null) : apiClient.buildRequest("get_text_quotes", page, "", "", "", "", "", "", "", "", "", "", "", "", "", new DeviceInfo(getActivity()).getDeviceId(), "", null);

            new QuotesFetchTask(new FetchCallback() {
                @Override
                public void onStart() {
                    // The full-screen loader replaces the list only while nothing is shown yet, so
                    // later pages load with the list still visible.
                    if (quotes.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loader.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String code, String message, ArrayList<Quote> items, int totalCount) {
                    // The callback can arrive after the fragment has left its activity, and
                    // getString would then throw, so the whole result is ignored in that case.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // Code -2 shows the banned message and -1 an unauthorised-access
                            // dialog; neither changes the lists or the page.
                            if (code.equals("-1") || code.equals("-2")) {
                                if (code.equals("-2")) apiClient.showBannedMessage(message);
                                else
                                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                // An empty page marks the end of the data, and no further scroll
                                // loads are started. On the very first load no adapter exists yet,
                                // so removeFooter throws and the catch absorbs it.
                                if (items.size() == 0) {
                                    reachedEnd = true;
                                    try {
                                        if (contentType == 0) imageAdapter.removeFooter();
                                        else textAdapter.removeFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showState(true, getString(R.string.err_no_quotes_found));
                                } else {
                                    loadedQuotes.addAll(items);
                                    for (int i = 0; i < items.size(); i++) {
                                        quotes.add(items.get(i));

                                        if (AppConfig.adsEnabled) {
                                            // Ad slots are null entries in quotes, so the last
                                            // null marks the last slot. With no slot yet,
                                            // lastIndexOf returns -1 and the distance is simply
                                            // quotes.size(). AppConfig.adInterval must be
                                            // non-zero, or the modulo throws ArithmeticException.
                                            int lastNullItem = quotes.lastIndexOf(null);
                                            int distanceToLastAd = quotes.size() - (lastNullItem + 1);

                                            // With adInterval 4, an ad slot follows every fourth
                                            // real quote. After quotes 1 to 4, quotes has size 4
                                            // and no null, so the distance is 4 and a null is
                                            // added at index 4. After quote 8, the size is 9 and
                                            // the last null is at 4, so the distance is 9 - 5 = 4
                                            // and another slot follows.
                                            if (distanceToLastAd % AppConfig.adInterval == 0) {
                                                // No slot is appended after the very last item of
                                                // the whole data set (the last item of this page
                                                // once loadedQuotes reaches totalCount), so the list
                                                // never ends with an ad.
                                                if (!(((items.size() - 1) == i) && (loadedQuotes.size() == totalCount))) {
                                                    quotes.add(null);
                                                } //end if
                                            } //end if
                                        } //end if
                                    } //end for

                                    page++;
                                    refreshList();
                                } //end if
                            } //end if
                        } else {
                            // Any status other than "1" is treated as a server failure; the list
                            // stays visible if it already has quotes.
                            showState(false, getString(R.string.err_server));
                        } //end if
                        loader.setVisibility(View.GONE);
                    } //end if
                } //end onEnd
            }, quotesRequest).execute();
        } else {
            showState(false, getString(R.string.err_internet_not_conn));
            loader.setVisibility(View.GONE);
        } //end if
    } //end loadQuotes()

    /**
     * Runs only when ads are enabled and quotes, ad slots included, holds at least 10 entries. An
     * adNetwork value not in the switch does nothing.
     */
    @SuppressLint("MissingPermission")
    private void loadNativeAds() {
        if (AppConfig.adsEnabled && quotes.size() >= 10) {
            switch (AppConfig.adNetwork) {
                case "admob":
                case "facebook":
                    // Both the "admob" and "facebook" settings load through the AdMob AdLoader,
                    // and the Facebook mediation adapter gets the same extras. Each ad delivered
                    // is handed to the current adapter, and exceptions such as a missing adapter
                    // are swallowed.
                    AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdUnitId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            try {
                                if (contentType == 0) imageAdapter.addNativeAd(ad);
                                else textAdapter.addNativeAd(ad);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).build();

                    Bundle extras = new Bundle();
                    // Any consent status other than PERSONALIZED adds "npa" = "1", which asks for
                    // non-personalised ads.
                    if (ConsentInformation.getInstance(getActivity()).getConsentStatus() != ConsentStatus.PERSONALIZED)
                        extras.putString("npa", "1");

                    AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).addNetworkExtrasBundle(FacebookMediationAdapter.class, extras).build();
                    // Requests up to five native ads in one call; each arrives separately through
                    // the listener above.
                    adLoader.loadAds(adRequest, 5);
                    break;

                case "startapp":
                    final StartAppNativeAd nativeAd = new StartAppNativeAd(getActivity());
                    // StartApp asks for three ads with bitmaps downloaded automatically. On
                    // success the whole batch goes to the adapter, and a failure is ignored.
                    nativeAd.loadAd(
                            new NativeAdPreferences().setAdsNumber(3).setAutoBitmapDownload(true).setPrimaryImageSize(2), new AdEventListener() {
                                @Override
                                public void onReceiveAd(Ad ad) {
                                    try {
                                        if (contentType == 0) {
                                            imageAdapter.addNativeAds(nativeAd.getNativeAds());
                                        } else {
                                            textAdapter.addNativeAds(nativeAd.getNativeAds());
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
                case "applovins":
                    // For these two networks the adapter only gets a flag; loading is left to the
                    // adapter.
                    if (contentType == 0) imageAdapter.setNativeAdsEnabled(true);
                    else textAdapter.setNativeAdsEnabled(true);
                    break;
                case "wortise":
                    if (contentType == 0) imageAdapter.setNativeAdsEnabled(true);
                    else textAdapter.setNativeAdsEnabled(true);
                    break;
            } //end switch
        } //end if
    } //end loadNativeAds()

    /**
     * The first load, or any load with isLoadingMore still false, builds a fresh adapter over
     * quotes and loadedQuotes and requests native ads. Scroll-triggered loads only notify the
     * adapter already attached.
     */
    private void refreshList() {
        if (!isLoadingMore) {
            if (contentType == 0) {
                imageAdapter = new ImageQuotesAdapter(getActivity(), true, quotes, loadedQuotes);
                recyclerView.setAdapter(imageAdapter);
            } else {
                textAdapter = new TextQuotesAdapter(getActivity(), true, quotes, loadedQuotes);
                recyclerView.setAdapter(textAdapter);
            }
            loadNativeAds();
        } else {
            if (contentType == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }
        }

        // Reveals the list if quotes is non-empty; otherwise the no-quotes message is shown.
        showState(true, getString(R.string.err_no_quotes_found));
    }

    /**
     * The list is shown only when status is true and quotes is non-empty. Otherwise the message is
     * shown, so status true with an empty list still shows the message.
     */
    private void showState(Boolean status, String message) {
        if (status && quotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        rootView.findViewById(R.id.refresh).setEnabled(false);

        apiClient = new ApiClient(getActivity());
        // getArguments must be non-null, as withContentType ensures, or this line throws. A
        // missing key falls back to type 0, image quotes.
        contentType = getArguments().getInt("someInt", 0);
        quotes = new ArrayList<>();
        loadedQuotes = new ArrayList<>();
        loader = rootView.findViewById(R.id.loader);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        emptyText = rootView.findViewById(R.id.tv_empty);
        retryButton = rootView.findViewById(R.id.btn_empty_try);

        // Setup RecyclerView
        recyclerView = rootView.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (contentType == 0) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Plain quote cells (view type below the footer's, not an ad) take one of the 2
                    // columns. Every other position takes the span from getSpanCount().
                    return (imageAdapter.getItemViewType(position) < QuotesAdapterBase.VIEW_FOOTER) && !imageAdapter.isAdAt(position) ? 1 : gridLayoutManager.getSpanCount();
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            // The page number passed in by the listener is ignored; loadQuotes uses this
            // fragment's own page field. Loads are deferred by 500 ms on the current thread's
            // looper, and once the end is reached each further trigger just removes the footer.
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemCount) {
                    if (!reachedEnd) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Set before loading so that refreshList notifies the existing
                                // adapter instead of replacing it and losing the scroll position.
                                isLoadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        imageAdapter.removeFooter();
                    }
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemCount) {
                    if (!reachedEnd) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        textAdapter.removeFooter();
                    }
                }
            });
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads the same page because page was not advanced on failure.
                loadQuotes();
            }
        });

        viewCreated = true;

        // Image lists load immediately; text lists wait for setUserVisibleHint to report the
        // fragment as visible.
        if (contentType == 0) {
            loadQuotes();
        }

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDelete(DeleteEvent doneEvent) {
        try {
            if (getActivity() != null) {
                throw new NullPointerException();
            } else {
                AppEventBus.getInstance().removeStickyEvent(doneEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sticky delivery means an event posted while the fragment was stopped arrives when onStart
     * registers it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLikeChange(LikeChangeEvent changesMade) {
        try {
            if (getActivity() != null) {
                // Only events whose type matches this list are handled. If the quote at the
                // event's position still has the event's id, both lists are replaced with the
                // favourites store's contents and the adapter is notified. An index outside
                // loadedQuotes throws, and the catch swallows it.
                if (changesMade.getType().equals("text") && contentType == 1) {
                    if (loadedQuotes.get(changesMade.getPosition()).getId().equals(changesMade.getQuoteId())) {
                        loadedQuotes.clear();
                        loadedQuotes.addAll(FavoriteStore.getInstance().getAllQuotes());
                        quotes.clear();
                        quotes.addAll(FavoriteStore.getInstance().getQuotes());

                        textAdapter.notifyDataSetChanged();
                    }

                    // The matching event is consumed whether or not the ids matched, so it is not
                    // delivered again on the next registration.
                    AppEventBus.getInstance().removeStickyEvent(changesMade);
                } else if (changesMade.getType().equals("image") && contentType == 0) {
                    if (loadedQuotes.get(changesMade.getPosition()).getId().equals(changesMade.getQuoteId())) {
                        loadedQuotes.clear();
                        loadedQuotes.addAll(FavoriteStore.getInstance().getAllQuotes());
                        quotes.clear();
                        quotes.addAll(FavoriteStore.getInstance().getQuotes());

                        imageAdapter.notifyDataSetChanged();
                    }

                    AppEventBus.getInstance().removeStickyEvent(changesMade);
                }
            } else {
                // With no activity the event is consumed without touching the lists.
                AppEventBus.getInstance().removeStickyEvent(changesMade);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events are delivered only between onStart and
        // onStop.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // Starts the initial load only once, only after onCreateView has set up the views and
        // lists, and only when the fragment becomes visible.
        if (!requested && viewCreated && visible) loadQuotes();
        super.setUserVisibleHint(visible);
    }

    /**
     * Builds a new fragment and ignores the receiver's state; type 0 selects image quotes, and any
     * other value selects text quotes.
     */
    public QuoteListFragment withContentType(int type) {
        QuoteListFragment quoteListFragment = new QuoteListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("someInt", type);
        quoteListFragment.setArguments(bundle);
        return quoteListFragment;
    }
}
