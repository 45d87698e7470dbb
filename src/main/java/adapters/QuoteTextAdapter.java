package adapters;

import android.app.Activity;

import java.util.ArrayList;

import models.Quote;

/** The home screen's text list: all its quotes at once, so no ad slots and no loading row. */
public class QuoteTextAdapter extends TextQuotesAdapter {

    public QuoteTextAdapter(Activity activity, ArrayList<Quote> quotes) {
        super(activity, false, quotes, quotes);
        removeFooter();
    }
}
