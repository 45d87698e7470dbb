/*
 * Start and result notices of a request that delivers six separate quote lists in one result.
 */
package interfaces;

import java.util.ArrayList;

import models.Quote;

public interface HomeQuotesCallback {
    void onStart();

    void onResult(String code, String message, ArrayList<Quote> featured, ArrayList<Quote> latest,
                  ArrayList<Quote> popular, ArrayList<Quote> topLiked, ArrayList<Quote> qotd, ArrayList<Quote> text);
}
