/*
 * Shows one quote from a list passed in the Intent, as text with its own colours or as a loaded
 * image, and offers like, favourite and share. A like runs an ImageLikeTask; on success applyLike
 * updates this quote, its copies in FavoriteStore's two lists and the screen, then posts a
 * LikeChangeEvent. Favourites go through QuoteRepository, whose removal reports back through a
 * callback before the flag and button change.
 */
package com.dorraro.HindiShayari.quotesdiary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dorraro.HindiShayari.R;

import java.util.ArrayList;

import asynctask.ImageLikeTask;
import events.AppEventBus;
import events.LikeChangeEvent;
import helpers.ApiClient;
import helpers.DeviceInfo;
import helpers.FavoriteStore;
import interfaces.LikeCallback;
import models.Quote;
import quotes.QuoteRepository;

/**
 * One quote of the "arr" extra, the one at "pos": like it (logged in), save it to favourites and
 * share it. A like updates FavoriteStore and posts a sticky LikeChangeEvent for the list that
 * opened this screen.
 */
public class QuoteDetailsImage extends AppCompatActivity {

    private Quote quote;
    /**
     * Index of the quote in the arr extra; applyLike falls back to it when the quote is not in
     * FavoriteStore's quote-only list.
     */
    private int position;
    private ApiClient apiHelper;
    private DeviceInfo deviceInfo;
    private QuoteRepository repository;
    private TextView likesText;
    private Button likeButton, favButton;
    /**
     * Mirrors the repository state for the button label; it is read once in onCreate and then kept
     * in step by the favourite handler.
     */
    private boolean favorite;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_details);

        // pos defaults to 0 when absent; arr must be present and hold an entry at that index, or
        // get throws.
        position = getIntent().getIntExtra("pos", 0);
        ArrayList<Quote> quotes = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        quote = quotes.get(position);

        apiHelper = new ApiClient(this);
        deviceInfo = new DeviceInfo(this);
        repository = new QuoteRepository(this);

        ImageView imageView = findViewById(R.id.iv_details);
        TextView quoteText = findViewById(R.id.tv_details_quote);
        likesText = findViewById(R.id.tv_details_likes);
        likeButton = findViewById(R.id.btn_details_like);
        favButton = findViewById(R.id.btn_details_fav);

        // Text quotes hide the image view and show the text; any other type is treated as an image
        // and hides the text view.
        if (quote.getType().equals("text")) {
            imageView.setVisibility(View.GONE);
            quoteText.setText(quote.getQuote());
            try {
                // Color.parseColor throws on a string it cannot parse, and the catch absorbs it;
                // if the background parse fails, the text colour is not applied either.
                quoteText.setBackgroundColor(Color.parseColor(quote.getBgColor()));
                quoteText.setTextColor(Color.parseColor(quote.getFontColor()));
            } catch (Exception e) {
                // No or bad colour: the layout's colours stay.
            }
        } else {
            quoteText.setVisibility(View.GONE);
            Glide.with(this).load(quote.getImageUrl()).into(imageView);
        }

        // Favourites are looked up by id and type together.
        favorite = repository.isFavorite(quote.getId(), quote.getType());
        showLike();
        showFavorite();

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs a login; without one the prompt is shown and no request goes out.
                if (deviceInfo.isLoggedIn()) {
                    toggleLike();
                } else {
                    apiHelper.showLoginPrompt();
                }
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal flips the flag only when the repository calls onRemoved, while adding
                // flips it at once.
                if (favorite) {
                    repository.confirmRemove(quote.getId(), quote.getType(), new QuoteRepository.RemoveCallback() {
                        @Override
                        public void onRemoved() {
                            favorite = false;
                            showFavorite();
                        }
                    });
                } else {
                    repository.addQuote(quote, quote.getType());
                    favorite = true;
                    showFavorite();
                }
            }
        });

        findViewById(R.id.btn_details_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text quotes are shared as plain text through the system chooser; image quotes go
                // through ApiClient.shareQuote with their URL and id.
                if (quote.getType().equals("text")) {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, quote.getQuote());
                    startActivity(Intent.createChooser(send, getString(R.string.share)));
                } else {
                    apiHelper.shareQuote("share", quote.getImageUrl(), quote.getId());
                }
            }
        });
    }

    private void toggleLike() {
        if (!apiHelper.isOnline()) {
            apiHelper.showMessage(getString(R.string.err_internet_not_conn));
            return;
        }
        // The request asks for the opposite of the current state: 1 to like, 0 to unlike.
        String like = quote.isLiked() ? "0" : "1";
        new ImageLikeTask(new LikeCallback() {
            @Override
            public void onStart() {
                // The button stays disabled until onEnd, so a second tap cannot send an
                // overlapping toggle.
                likeButton.setEnabled(false);
            }

            @Override
            public void onEnd(String status, String isLike, String message) {
                likeButton.setEnabled(true);
                // ImageLikeTask hands on the server's error code when success was 1, otherwise the
                // status, so 1 means the like was taken, -2 and -1 are server refusals, and 0 or
                // anything else ends in the generic error.
                if (status.equals("1")) {
                    // The server's is_like decides the new state, not the value that was
                    // requested.
                    applyLike(isLike.equals("1"));
                    apiHelper.showMessage(message);
                } else if (status.equals("-2")) {
                    apiHelper.showBannedMessage(message);
                } else if (status.equals("-1")) {
                    apiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else {
                    apiHelper.showMessage(getString(R.string.err_server));
                }
            }
        }, apiHelper.buildRequest("get_image_like", 0, quote.getId(), "", like, "", "", "", "", "", "", "", "",
                "", "", deviceInfo.getDeviceId(), "", null)).execute();
    }

    /**
     * Sets the like on this quote and on its copies in FavoriteStore's lists, then tells the
     * opening list (sticky, it may be stopped) where the quote sits in its quote-only list.
     */
    private void applyLike(boolean liked) {
        if (liked != quote.isLiked()) {
            // Example: 12 likes and liked true gives 13; unliking 13 gives 12. The guard skips the
            // change when the server's state already matches what is shown.
            int count = Integer.parseInt(quote.getLikeCount()) + (liked ? 1 : -1);
            quote.setLikeCount(String.valueOf(count));
            quote.setLiked(liked);
        }
        ArrayList<Quote> quoteOnly = FavoriteStore.getInstance().getAllQuotes();
        int listPosition = position;
        // The loop runs to the end, so with duplicate ids the last match gives the position; when
        // none matches, the position from the Intent is used.
        for (int i = 0; i < quoteOnly.size(); i++) {
            if (quoteOnly.get(i).getId().equals(quote.getId())) {
                listPosition = i;
                updateCopy(quoteOnly.get(i));
            }
        }
        // Null entries are skipped; each copy with the same id gets this quote's liked flag and
        // count.
        for (Quote q : FavoriteStore.getInstance().getQuotes()) {
            if (q != null && q.getId().equals(quote.getId())) {
                updateCopy(q);
            }
        }
        showLike();
        // Posted after the copies are updated, so a list that reads FavoriteStore on this event
        // sees the new like.
        AppEventBus.getInstance().postSticky(new LikeChangeEvent(quote.getType(), listPosition, quote.getId()));
    }

    /**
     * Copies only the like state; every other field of the copy stays as it was.
     */
    private void updateCopy(Quote q) {
        q.setLiked(quote.isLiked());
        q.setLikeCount(quote.getLikeCount());
    }

    private void showLike() {
        // The count string is parsed as a double for ApiClient.formatLikeCount, so 13 reaches it
        // as 13.0.
        likesText.setText(getString(R.string.details_likes,
                apiHelper.formatLikeCount(Double.parseDouble(quote.getLikeCount()))));
        likeButton.setText(quote.isLiked() ? R.string.details_unlike : R.string.details_like);
    }

    private void showFavorite() {
        favButton.setText(favorite ? R.string.details_remove_fav : R.string.details_add_fav);
    }
}
