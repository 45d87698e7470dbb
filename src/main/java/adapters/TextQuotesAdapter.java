package adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.HindiShayari.R;

import java.util.ArrayList;

import models.Quote;

/**
 * Text quotes, each in its own background colour, font colour and font when the quote has them, with null
 * entries of the display list as ad slots and a loading footer until removeFooter(). The flag
 * (grid in ImageQuotesAdapter) does not change a text row.
 */
public class TextQuotesAdapter extends QuotesAdapterBase {

    private static final int DEFAULT_BG = Color.parseColor("#37474F");

    public TextQuotesAdapter(Activity activity, boolean grid, ArrayList<Quote> quotes, ArrayList<Quote> quoteOnly) {
        super(activity, quotes, quoteOnly);
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TextHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_quote_text);
        }
    }

    @Override
    RecyclerView.ViewHolder createQuoteHolder(LayoutInflater inflater, ViewGroup parent) {
        return new TextHolder(inflater.inflate(R.layout.item_quote_text, parent, false));
    }

    @Override
    void bindQuote(RecyclerView.ViewHolder holder, Quote quote) {
        TextView text = ((TextHolder) holder).text;
        text.setText(quote.getQuote());
        text.setBackgroundColor(color(quote.getBgColor(), DEFAULT_BG));
        text.setTextColor(color(quote.getFontColor(), Color.WHITE));
        text.setTypeface(TextUtils.isEmpty(quote.getFont()) ? Typeface.DEFAULT : Typeface.create(quote.getFont(), Typeface.NORMAL));
    }

    /** A colour as the server sends it ("#RRGGBB"); anything else keeps the default. */
    private static int color(String value, int fallback) {
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
