/*
 * Builds the home screen from one "get_home" request: HomeQuotesTask returns featured, latest,
 * popular, top-liked, text and quote-of-the-day lists, which are appended into fields and shown
 * through a featured ViewPager, a quote-of-the-day card, count labels and a vertical text list.
 * List taps, pager buttons and card buttons pass a section string to quoteActions.openSection, and
 * the QuoteItemClickListener given to ApiClient branches on those same strings. Before a detail
 * screen opens, the FavoriteStore singleton's list is replaced with the tapped section's list.
 * Pull-to-refresh clears every list before reloading, and the like toggles send "get_image_like"
 * requests and adjust the local like count and icon when the server answers.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.fragments.main.MoreQuotesActivity;
import com.dorraro.HindiShayari.quotesdiary.LoginActivity;
import com.dorraro.HindiShayari.quotesdiary.MainActivity;
import com.dorraro.HindiShayari.quotesdiary.QuoteDetailsImage;
import com.dorraro.HindiShayari.quotesdiary.SearchQuotes;
import com.dorraro.HindiShayari.utils.SwipeToRefresh;

import helpers.ApiClient;
import helpers.DeviceInfo;
import helpers.FavoriteStore;
import helpers.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import adapters.QuoteTextAdapter;

import asynctask.HomeQuotesTask;
import asynctask.ImageLikeTask;

import interfaces.HomeQuotesCallback;
import interfaces.LikeCallback;
import interfaces.QuoteItemClickListener;

import models.Quote;

/**
 * All views, lists and helpers are created in onCreateView, so the menu, refresh and like code
 * assume that method has run.
 */
public class HomeFragment extends Fragment {

    private RecyclerView popularList, latestList, textList, topList;
    private QuoteTextAdapter textAdapter;
    private LinearLayout homeContainer, popularSection, latestSection, textSection, topSection;
    /**
     * Each list is created once per view and then changed in place, because the text adapter and
     * the pager adapter read these same list objects.
     */
    private ArrayList<Quote> latestQuotes, popularQuotes, featuredQuotes, topLikedQuotes, textQuotes, qotdQuotes;
    /**
     * quoteActions does the online check, request building, sharing and messages, and holds the
     * section-click listener built in onCreateView.
     */
    private ApiClient quoteActions;
    private DeviceInfo sessionManager;
    private FragmentManager fragmentManager;
    private TextView latestCountText, popularCountText, topCountText, textCountText;
    private AppCompatButton allLatestButton, allPopularButton, allTopButton, allTextButton;
    private CardView qotdCard;
    private ImageView qotdImage, qotdShareButton, qotdLikeButton;
    private FrameLayout emptyView;
    private ProgressBar progressBar;
    /**
     * Set to the no-connection text when offline and to the server error text after every load
     * callback that runs.
     */
    private String errorMessage;
    private HomeQuotesPagerAdapter pagerAdapter;
    private ViewPager featuredPager;
    SwipeToRefresh refreshLayout;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The search item collapses its action view and shows in the bar only if there is room.
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM |
                        MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // The search item's action view is the SearchView that receives the query listener below.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // searchListener is a field initialiser, so it exists before the menu is created.
        searchView.setOnQueryTextListener(searchListener);

        // setHasOptionsMenu(true) in onCreateView is what makes this callback run.
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent search = new Intent(getActivity(), SearchQuotes.class);
            search.putExtra("search", query);
            search.putExtra("pos", 0);
            startActivity(search);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default behaviour; nothing is
            // searched until submit.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        refreshLayout = v.findViewById(R.id.refresh);
        sessionManager = new DeviceInfo(getActivity());

        // The branch is picked by comparing from with localized strings, so callers must pass
        // exactly getString of the same resource. Each list branch copies its list into
        // FavoriteStore and also passes the list as the "arr" extra. ArrayList implements
        // Serializable, so the list goes through putExtra's Serializable overload.
        quoteActions = new ApiClient(getActivity(), new QuoteItemClickListener() {
            @Override
            public void onItemClick(int pos, String from) {

                if (from.equals(getString(R.string.latest))) {
                    FavoriteStore.getInstance().getQuotes().clear();
                    FavoriteStore.getInstance().getQuotes().addAll(latestQuotes);

                    Intent open = new Intent(getActivity(), QuoteDetailsImage.class);
                    open.putExtra("pos", pos);
                    open.putExtra("arr", latestQuotes);
                    startActivity(open);
                } else if (from.equals(getString(R.string.popular))) {

                    FavoriteStore.getInstance().getQuotes().clear();
                    FavoriteStore.getInstance().getQuotes().addAll(popularQuotes);

                    Intent open = new Intent(getActivity(), QuoteDetailsImage.class);
                    open.putExtra("pos", pos);
                    open.putExtra("arr", popularQuotes);
                    startActivity(open);
                } else if (from.equals(getString(R.string.topliked))) {

                    FavoriteStore.getInstance().getQuotes().clear();
                    FavoriteStore.getInstance().getQuotes().addAll(topLikedQuotes);

                    Intent open = new Intent(getActivity(), QuoteDetailsImage.class);
                    open.putExtra("pos", pos);
                    open.putExtra("arr", topLikedQuotes);
                    startActivity(open);
                } else if (from.equals(getString(R.string.share))) {
                    // Share reads featuredQuotes at pos, matching the pager's share button, which
                    // passes its page position.
                    quoteActions.shareQuote("share", featuredQuotes.get(pos).getImageUrl(), featuredQuotes.get(pos).getId());
                } else if (from.equals(getString(R.string.featured))) {

                    FavoriteStore.getInstance().getQuotes().clear();
                    FavoriteStore.getInstance().getQuotes().addAll(featuredQuotes);

                    Intent open = new Intent(getActivity(), QuoteDetailsImage.class);
                    open.putExtra("pos", pos);
                    open.putExtra("arr", featuredQuotes);
                    startActivity(open);
                } else if (from.equals(getString(R.string.quote_of_day))) {

                    // Index 0 is used because the quote-of-the-day card is made visible only when
                    // qotdQuotes is not empty.
                    quoteActions.shareQuote("share", qotdQuotes.get(0).getImageUrl(), qotdQuotes.get(0).getId());
                } else if (from.equals(getString(R.string.liked))) {

                    // The current liked flag is passed so toggleQotdLike can ask for the opposite
                    // state.
                    toggleQotdLike(qotdQuotes.get(0).getId(), 0, qotdQuotes.get(0).isLiked());
                }

            }
        });

        // Transactions on this manager add fragments into R.id.frame_layout on top of the home
        // screen.
        fragmentManager = getFragmentManager();

        // New empty lists on every view creation; a recreated view starts with no data until
        // loadHomeQuotes completes.
        latestQuotes = new ArrayList<>();
        popularQuotes = new ArrayList<>();
        featuredQuotes = new ArrayList<>();
        topLikedQuotes = new ArrayList<>();
        textQuotes = new ArrayList<>();
        qotdQuotes = new ArrayList<>();

        qotdCard = v.findViewById(R.id.cv_qotd);
        homeContainer = v.findViewById(R.id.ll_home);
        latestSection = v.findViewById(R.id.ll_home_latest);
        popularSection = v.findViewById(R.id.ll_home_pop);
        textSection = v.findViewById(R.id.ll_home_text);
        topSection = v.findViewById(R.id.ll_home_top);
        emptyView = v.findViewById(R.id.fl_empty);
        progressBar = v.findViewById(R.id.loader);
        latestCountText = v.findViewById(R.id.tv_no_latest);
        popularCountText = v.findViewById(R.id.tv_no_pop);
        topCountText = v.findViewById(R.id.tv_no_top);
        textCountText = v.findViewById(R.id.tv_no_text);
        allLatestButton = v.findViewById(R.id.button_all_latest);
        allPopularButton = v.findViewById(R.id.button_all_popular);
        allTopButton = v.findViewById(R.id.button_all_top);
        allTextButton = v.findViewById(R.id.button_all_text);
        qotdImage = v.findViewById(R.id.iv_home_quote_of_day);
        qotdShareButton = v.findViewById(R.id.iv_home_qotd_share);
        qotdLikeButton = v.findViewById(R.id.iv_home_qotd_like);

        latestList = v.findViewById(R.id.rv_home_latest);
        // Nested scrolling is turned off so these inner lists do not take part in nested scrolling
        // with the scrolling parent.
        latestList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManagerLatest = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        latestList.setLayoutManager(layoutManagerLatest);

        popularList = v.findViewById(R.id.rv_home_popular);
        popularList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManagerPopular = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        popularList.setLayoutManager(layoutManagerPopular);

        topList = v.findViewById(R.id.rv_home_top);
        topList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManagerTopQuotes = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        topList.setLayoutManager(layoutManagerTopQuotes);

        featuredPager = v.findViewById(R.id.vp_home);
        textList = v.findViewById(R.id.rv_home_text);
        textList.setNestedScrollingEnabled(false);
        // No orientation is given, so the text list is vertical, unlike the three horizontal image
        // lists.
        LinearLayoutManager layoutManagerTextsQuotes = new LinearLayoutManager(getActivity());
        textList.setLayoutManager(layoutManagerTextsQuotes);

        // The error layout is inflated without a parent and then added to emptyView, which
        // loadHomeQuotes shows when offline.
        LayoutInflater inflaterServerError = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewError = inflaterServerError.inflate(R.layout.layout_err_internet, null);
        emptyView.addView(viewError);

        // The retry button runs the same load as the first display, so its onStart hides the error
        // view again.
        viewError.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadHomeQuotes();
            }
        });

        // A tap on a row passes its adapter position and the section string to openSection.
        latestList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                quoteActions.openSection(position, getString(R.string.latest));
            }
        }));

        popularList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                quoteActions.openSection(position, getString(R.string.popular));
            }
        }));

        topList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                quoteActions.openSection(position, getString(R.string.topliked));
            }
        }));

        allLatestButton.setOnClickListener(view -> {
            openLatestQuotes(view);
        });

        // The fragment's root view v is passed, and its context starts the activity.
        allTextButton.setOnClickListener(view -> {
            openMoreQuotes(v, view);
        });

        allTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh fragment is added above the current one rather than replacing it, so
                // back-navigation returns to a hidden but intact screen.
                TopLikedFragment topLiked = new TopLikedFragment();
                FragmentTransaction fts = fragmentManager.beginTransaction();
                // The index equals the number of back-stack entries. With one fragment added per
                // entry on top of the first one, this picks the fragment added most recently,
                // which is then hidden.
                Fragment prev = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount());
                fts.hide(prev);
                fts.add(R.id.frame_layout, topLiked, getString(R.string.topliked));
                fts.addToBackStack(getString(R.string.topliked));

                // The title is set right after commit; the cast requires the host activity to be
                // MainActivity.
                fts.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.topliked));
            }
        });

        allPopularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same add-and-hide pattern as the top-liked button, with the popular fragment and
                // the popular title.
                PopularQuotesFragment popular = new PopularQuotesFragment();
                FragmentTransaction fts = fragmentManager.beginTransaction();
                Fragment prev = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount());
                fts.hide(prev);
                fts.add(R.id.frame_layout, popular, getString(R.string.topliked));
                fts.addToBackStack(getString(R.string.topliked));
                fts.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
            }
        });


        qotdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The quote-of-the-day list, which holds at most what the server sent, becomes the
                // shared list, and the detail screen opens at its first item.
                FavoriteStore.getInstance().getQuotes().clear();
                FavoriteStore.getInstance().getQuotes().addAll(qotdQuotes);

                Intent open = new Intent(getActivity(), QuoteDetailsImage.class);
                open.putExtra("pos", 0);
                open.putExtra("arr", qotdQuotes);
                startActivity(open);
            }
        });

        qotdLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through openSection with the liked string, whose branch calls
                // toggleQotdLike for item 0.
                quoteActions.openSection(0, getString(R.string.liked));
            }
        });

        qotdShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The quote_of_day string selects the branch that shares the first
                // quote-of-the-day image.
                quoteActions.openSection(0, getString(R.string.quote_of_day));
            }
        });

        // The first load runs while the view is being built, so the callbacks assume these fields
        // are already assigned.
        loadHomeQuotes();

        // A pull clears all data before loading, so results are not appended twice.
        refreshLayout.setOnRefreshListener(() -> {
            refreshHome();

        });


        // Without this call, onCreateOptionsMenu and the search item would not be set up.
        setHasOptionsMenu(true);
        return v;
    }


    /**
     * Runs the home request only if quoteActions reports a connection; otherwise it shows the
     * error view at once. While the request runs, onStart shows only the progress bar. When it
     * ends, onResult does nothing if the fragment has no activity. A code of "1" fills the lists
     * and views, "-2" shows the banned message, and any other code changes no data. Then the
     * section visibility, container and progress bar are reset for every code.
     */
    private void loadHomeQuotes() {

        if (quoteActions.isOnline()) {

            new HomeQuotesTask(new HomeQuotesCallback() {
                @Override
                public void onResult(String responseCode, String responseMessage, ArrayList<Quote> featured, ArrayList<Quote> latest,
                                     ArrayList<Quote> popular, ArrayList<Quote> topLiked, ArrayList<Quote> qotd, ArrayList<Quote> text) {

                    if (getActivity() != null) {
                        try {
                            // Stops the pull-to-refresh spinner; any exception thrown here is
                            // ignored so the rest of the result handling still runs.
                            refreshLayout.setRefreshing(false);
                        } catch (Exception ex) {
                        }

                        if (responseCode.equals("1")) {

                            try {
                                // Results are appended to the existing lists, not swapped in, so
                                // refreshHome clears every one of them before a reload.
                                featuredQuotes.addAll(featured);
                                latestQuotes.addAll(latest);
                                popularQuotes.addAll(popular);
                                topLikedQuotes.addAll(topLiked);
                                textQuotes.addAll(text);
                                qotdQuotes.addAll(qotd);

                                // Only the latest list is shuffled, so its order changes on each
                                // load while the count labels stay the same.
                                Collections.shuffle(latestQuotes);

                                // The label is the size, a space and the localized word, e.g. 12
                                // items gives "12 " followed by the quotes string.
                                latestCountText.setText(latestQuotes.size() + " " + getString(R.string.quotes));
                                popularCountText.setText(popularQuotes.size() + " " + getString(R.string.quotes));
                                topCountText.setText(topLikedQuotes.size() + " " + getString(R.string.quotes));
                                textCountText.setText(textQuotes.size() + " " + getString(R.string.quotes));

                                // A new adapter is made on each successful load, over the same
                                // textQuotes object that refreshHome clears.
                                textAdapter = new QuoteTextAdapter(getActivity(), textQuotes);
                                textList.setAdapter(textAdapter);

                                // With an empty quote-of-the-day list the card is hidden, which
                                // keeps the index-0 reads in the card handlers from running.
                                if (qotdQuotes.size() > 0) {
                                    Picasso.get().load(qotdQuotes.get(0).getImageUrl()).into(qotdImage);

                                    // The like icon starts from the server's liked flag;
                                    // toggleQotdLike later changes it directly.
                                    if (qotdQuotes.get(0).isLiked()) {
                                        qotdLikeButton.setImageResource(R.drawable.ic_like_hover);
                                    } else {
                                        qotdLikeButton.setImageResource(R.drawable.ic_like);
                                    }

                                    qotdCard.setVisibility(View.VISIBLE);
                                } else {
                                    qotdCard.setVisibility(View.GONE);
                                }

                                // A new pager adapter is set on each load; its page count comes
                                // from featuredQuotes.
                                pagerAdapter = new HomeQuotesPagerAdapter();
                                featuredPager.setAdapter(pagerAdapter);

                            } catch (Exception ex) {
                                // A failure partway through binding is only logged; the visibility
                                // updates below still run.
                                ex.printStackTrace();
                            }
                        } else if (responseCode.equals("-2")) {
                            quoteActions.showBannedMessage(responseMessage);
                        }

                        // Runs for every response code, so the text section reflects whatever
                        // textQuotes holds afterwards, even when empty after a failed reload.
                        updateSectionVisibility();

                        homeContainer.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        errorMessage = getString(R.string.err_server);
                    }
                }

                @Override
                public void onStart() {
                    emptyView.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, quoteActions.buildRequest("get_home", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", sessionManager.getDeviceId(), "", null))
                    .execute();

        } else {
            // Offline path: the error view with its retry button replaces the progress bar, and
            // the spinner stops.
            errorMessage = getString(R.string.err_internet_not_conn);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }
    }

    private void openMoreQuotes(View view, View button) {

        // Starts MoreQuotesActivity from the given view's context; the button argument is not
        // read.
        Intent intent = new Intent(view.getContext(), MoreQuotesActivity.class);
        startActivity(intent);
    }

    private void openLatestQuotes(View view) {
        // Shows CategoryTabsFragment built with true, added above the hidden current fragment as
        // in the other see-all buttons.
        CategoryTabsFragment latest = new CategoryTabsFragment(true);
        FragmentTransaction fts = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount());
        fts.hide(prev);
        // The fragment tag uses the text string, while the back-stack entry name uses the latest
        // string.
        fts.add(R.id.frame_layout, latest, getString(R.string.text));
        fts.addToBackStack(getString(R.string.latest));

        fts.commit();
        ActionBar actionBar = ((MainActivity) requireActivity()).getSupportActionBar();
        // Throws a NullPointerException if the activity has no support action bar, before the
        // title is set.
        Objects.requireNonNull(actionBar);
        actionBar.setTitle(getString(R.string.latest));

    }

    private void refreshHome() {
        // Every list the load appends to is cleared here. textAdapter and pagerAdapter stay null
        // until a load succeeds, so only existing adapters are notified before the new load.
        featuredQuotes.clear();
        latestQuotes.clear();
        popularQuotes.clear();
        topLikedQuotes.clear();
        textQuotes.clear();
        qotdQuotes.clear();

        // If notifying or starting the load throws, the spinner is stopped here so the pull
        // gesture does not stay active.
        try {
            if (textAdapter != null) textAdapter.notifyDataSetChanged();
            if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
            // The new load's onResult appends to the now-empty lists and stops the spinner.
            loadHomeQuotes();
        } catch (Exception ex) {
            refreshLayout.setRefreshing(false);
        }
    }

    // The image sections stay hidden; only the text section follows its data.
    private void updateSectionVisibility() {

        popularSection.setVisibility(View.GONE);
        latestSection.setVisibility(View.GONE);
        topSection.setVisibility(View.GONE);

        if (latestQuotes.size() == 0) {
            latestSection.setVisibility(View.GONE);
        }
        if (popularQuotes.size() == 0) {
            popularSection.setVisibility(View.GONE);
        }
        if (topLikedQuotes.size() == 0) {
            topSection.setVisibility(View.GONE);
        }

        if (textQuotes.size() == 0) {
            textSection.setVisibility(View.GONE);
        } else {
            textSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server to set the opposite of isLiked: "1" to like when not yet liked, "0" to
     * unlike. The reply's isLike, not the request, decides the direction of the local change. For
     * example, a count of "41" with isLike "1" becomes "42" and the quote is marked liked. After
     * that, the pager is notified so its pages are rebuilt with the new count and icon. Offline,
     * only a message is shown.
     */
    private void toggleQuoteLike(String quoteId, int position, Boolean isLiked) {


        if (quoteActions.isOnline()) {

            String like = "0";

            if (!isLiked) {
                like = "1";

            }

            new ImageLikeTask(new LikeCallback() {
                @Override
                public void onEnd(String responseCode, String isLike, String responseMessage) {

                    // The result is dropped if the fragment has lost its activity before the
                    // request finished.
                    if (getActivity() != null) {

                        if (responseCode.equals("1")) {
                            String apiLikeCount = "0";

                            if (isLike.equals("1")) {
                                // The count is stored as a string, so it is parsed, changed by one
                                // and written back as text.
                                apiLikeCount = String.valueOf(Integer.parseInt(featuredQuotes.get(position).getLikeCount()) + 1);
                                featuredQuotes.get(position).setLiked(true);
                            } else {
                                apiLikeCount = String.valueOf(Integer.parseInt(featuredQuotes.get(position).getLikeCount()) - 1);
                                featuredQuotes.get(position).setLiked(false);
                            }
                            featuredQuotes.get(position).setLikeCount(apiLikeCount);
                            // getItemPosition returns POSITION_NONE, so this call makes the pager
                            // rebuild its pages from featuredQuotes.
                            pagerAdapter.notifyDataSetChanged();
                            quoteActions.showMessage(responseMessage);
                        }
                    }
                }

                @Override
                public void onStart() {

                }
            }, quoteActions.buildRequest("get_image_like", 0, quoteId, "", like, "", "", "", "", "", "", "", "", "", "", sessionManager.getDeviceId(), "", null))
                    .execute();

        } else {
            quoteActions.showMessage(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Same request and count update as toggleQuoteLike, but for qotdQuotes at pos. Here the
     * quote-of-the-day like button's icon is changed directly, because that card is not built by
     * an adapter.
     */
    private void toggleQotdLike(String quoteId, int pos, Boolean isLiked) {


        if (quoteActions.isOnline()) {

            String like = "0";

            if (!isLiked) {
                like = "1";

            }

            new ImageLikeTask(new LikeCallback() {
                @Override
                public void onEnd(String responseCode, String isLike, String responseMessage) {

                    if (responseCode.equals("1")) {
                        String apiLikeCount = "0";

                        if (isLike.equals("1")) {
                            // For example, a count of "7" with isLike "1" becomes "8", and the
                            // icon switches to the hover version.
                            apiLikeCount = String.valueOf(Integer.parseInt(qotdQuotes.get(pos).getLikeCount()) + 1);
                            qotdQuotes.get(pos).setLiked(true);
                            qotdLikeButton.setImageResource(R.drawable.ic_like_hover);

                        } else {
                            apiLikeCount = String.valueOf(Integer.parseInt(qotdQuotes.get(pos).getLikeCount()) - 1);
                            qotdQuotes.get(pos).setLiked(false);
                            qotdLikeButton.setImageResource(R.drawable.ic_like);

                        }

                        qotdQuotes.get(pos).setLikeCount(apiLikeCount);
                        quoteActions.showMessage(responseMessage);

                    }
                }

                @Override
                public void onStart() {

                }
            }, quoteActions.buildRequest("get_image_like", 0, quoteId, "", like, "", "", "", "", "", "", "", "", "", "", sessionManager.getDeviceId(), "", null))
                    .execute();

        } else {
            quoteActions.showMessage(getString(R.string.err_internet_not_conn));
        }
    }

    // Pages over the featured quotes.
    private class HomeQuotesPagerAdapter extends PagerAdapter {

        /**
         * Obtained once from the fragment's getLayoutInflater when the adapter is built after a
         * successful load.
         */
        private LayoutInflater inflater;

        public HomeQuotesPagerAdapter() {
            inflater = getLayoutInflater();
        }

        /**
         * Builds one page for the featured quote at position. The like count is parsed from its
         * string as a Double and formatted by quoteActions, the image loads through Picasso with a
         * placeholder, and the like icon follows isLiked. Every click listener captures position,
         * so later actions use the same index into featuredQuotes.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View itemView = inflater.inflate(R.layout.layout_viewpager_home, container, false);
            RoundedImageView imageView = itemView.findViewById(R.id.iv_vp_home);
            LinearLayout likeLayout = itemView.findViewById(R.id.ll_vp_home_like);
            LinearLayout shareLayout = itemView.findViewById(R.id.ll_vp_home_share);
            ImageView likeImageView = itemView.findViewById(R.id.iv_vp_home_like);
            TextView likeCountTextView = itemView.findViewById(R.id.tv_home_vp_like);

            likeCountTextView.setText(quoteActions.formatLikeCount(Double.valueOf(featuredQuotes.get(position).getLikeCount())));
            Picasso.get().load(featuredQuotes.get(position).getImageUrl()).placeholder(R.drawable.placeholder).into(imageView);

            if (featuredQuotes.get(position).isLiked()) {
                likeImageView.setImageResource(R.mipmap.ic_like_grey_hover);
            } else {
                likeImageView.setImageResource(R.mipmap.ic_like_grey);
            }

            // Share goes through openSection with the share string, whose branch shares
            // featuredQuotes at this position.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    quoteActions.openSection(position, getString(R.string.share));
                }
            });

            // Liking needs a logged-in session; otherwise LoginActivity opens with "from" set to
            // "app" and no like is sent.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sessionManager.isLoggedIn()) {
                        toggleQuoteLike(featuredQuotes.get(position).getId(), position, featuredQuotes.get(position).isLiked());

                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("from", "app");
                        startActivity(intent);
                    }

                }
            });

            // An image tap uses the featured branch, which copies featuredQuotes into
            // FavoriteStore and opens the detail screen at this position.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    quoteActions.openSection(position, getString(R.string.featured));
                }
            });

            // The page view is both added to the container and returned as its key, which
            // isViewFromObject compares against.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reads the live list, so the count drops to zero after refreshHome clears it.
            return featuredQuotes.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as changed, so notifyDataSetChanged destroys and rebuilds all
            // pages; this is how like changes and refreshes show up.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key and the page view are the same object, so equality identifies the page.
            return view.equals(object);
        }
    }
}
