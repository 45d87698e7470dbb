package adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorraro.HindiShayari.R;

import java.util.ArrayList;

import models.Quote;

/**
 * Image quotes, one per row or (grid) two per row, with null entries of the display list as ad
 * slots and a loading footer until removeFooter().
 */
public class ImageQuotesAdapter extends QuotesAdapterBase {

    private final boolean grid;

    public ImageQuotesAdapter(Activity activity, boolean grid, ArrayList<Quote> quotes, ArrayList<Quote> quoteOnly) {
        super(activity, quotes, quoteOnly);
        this.grid = grid;
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView likes;

        ImageHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_quote_image);
            likes = itemView.findViewById(R.id.tv_quote_likes);
        }
    }

    @Override
    RecyclerView.ViewHolder createQuoteHolder(LayoutInflater inflater, ViewGroup parent) {
        ImageHolder holder = new ImageHolder(inflater.inflate(R.layout.item_quote_image, parent, false));
        if (grid) {
            // Grid cells are half as wide, so they are made lower too.
            holder.image.getLayoutParams().height = (int) (160 * parent.getResources().getDisplayMetrics().density);
        }
        return holder;
    }

    @Override
    void bindQuote(RecyclerView.ViewHolder holder, Quote quote) {
        ImageHolder h = (ImageHolder) holder;
        h.likes.setText(quote.getLikeCount());
        String url = TextUtils.isEmpty(quote.getImageSmall()) ? quote.getImageUrl() : quote.getImageSmall();
        Glide.with(activity).load(url).placeholder(R.drawable.placeholder).into(h.image);
    }
}
