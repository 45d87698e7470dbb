package adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.quotesdiary.QuoteDetailsImage;
import com.google.android.gms.ads.nativead.NativeAd;
import com.startapp.sdk.ads.nativead.NativeAdDetails;

import java.util.ArrayList;

import helpers.FavoriteStore;
import models.Quote;

/**
 * What the image and text quote lists share: the display list (quotes plus null ad slots), the
 * loading footer after the last row, the ad slots, and the tap that opens the details screen.
 */
public abstract class QuotesAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Quote cells are below 1000; the footer and ad slots take a whole grid row. */
    static final int VIEW_QUOTE = 0;
    public static final int VIEW_FOOTER = 1000;
    static final int VIEW_AD = 1001;

    final Activity activity;
    private final ArrayList<Quote> quotes;
    private final ArrayList<Quote> quoteOnly;
    private final ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private final ArrayList<NativeAdDetails> startAppAds = new ArrayList<>();
    private boolean nativeAdsEnabled = false;
    private boolean showFooter = true;

    QuotesAdapterBase(Activity activity, ArrayList<Quote> quotes, ArrayList<Quote> quoteOnly) {
        this.activity = activity;
        this.quotes = quotes;
        this.quoteOnly = quoteOnly;
    }

    abstract RecyclerView.ViewHolder createQuoteHolder(LayoutInflater inflater, ViewGroup parent);

    abstract void bindQuote(RecyclerView.ViewHolder holder, Quote quote);

    @Override
    public int getItemCount() {
        return quotes.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= quotes.size()) {
            return VIEW_FOOTER;
        }
        return quotes.get(position) == null ? VIEW_AD : VIEW_QUOTE;
    }

    public boolean isAdAt(int position) {
        return position < quotes.size() && quotes.get(position) == null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_QUOTE) {
            return createQuoteHolder(inflater, parent);
        }
        int layout = viewType == VIEW_AD ? R.layout.item_quote_ad : R.layout.item_quote_footer;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == VIEW_QUOTE) {
            final Quote quote = quotes.get(position);
            bindQuote(holder, quote);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openQuote(quote);
                }
            });
        } else if (type == VIEW_AD) {
            // The slot takes room only once an ad network has something for it.
            boolean hasAd = nativeAdsEnabled || !nativeAds.isEmpty() || !startAppAds.isEmpty();
            holder.itemView.setVisibility(hasAd ? View.VISIBLE : View.GONE);
        }
    }

    /** The details screen pages through this list's quotes, starting at the tapped one. */
    private void openQuote(Quote quote) {
        FavoriteStore store = FavoriteStore.getInstance();
        store.getQuotes().clear();
        store.getQuotes().addAll(quotes);
        store.getAllQuotes().clear();
        store.getAllQuotes().addAll(quoteOnly);

        Intent intent = new Intent(activity, QuoteDetailsImage.class);
        intent.putExtra("pos", quoteOnly.indexOf(quote));
        intent.putExtra("arr", quoteOnly);
        activity.startActivity(intent);
    }

    /** No more pages: the loading row goes. */
    public void removeFooter() {
        if (showFooter) {
            showFooter = false;
            notifyDataSetChanged();
        }
    }

    public void addNativeAd(NativeAd ad) {
        nativeAds.add(ad);
        notifyDataSetChanged();
    }

    public void addNativeAds(ArrayList<NativeAdDetails> ads) {
        startAppAds.addAll(ads);
        notifyDataSetChanged();
    }

    public void setNativeAdsEnabled(boolean enabled) {
        nativeAdsEnabled = enabled;
        notifyDataSetChanged();
    }

    /** Frees the native ads when the list goes away. */
    public void release() {
        for (NativeAd ad : nativeAds) {
            ad.destroy();
        }
        nativeAds.clear();
        startAppAds.clear();
    }
}
