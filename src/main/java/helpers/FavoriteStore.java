package helpers;

import java.util.ArrayList;

import models.Quote;

/**
 * The quote lists handed between a list screen and the details screen.
 */
public class FavoriteStore {

    private static FavoriteStore instance;

    private final ArrayList<Quote> quotes = new ArrayList<>();
    private final ArrayList<Quote> allQuotes = new ArrayList<>();

    public static synchronized FavoriteStore getInstance() {
        if (instance == null) {
            instance = new FavoriteStore();
        }
        return instance;
    }

    /**
     * The display list: quotes plus null ad slots.
     */
    public ArrayList<Quote> getQuotes() {
        return quotes;
    }

    /**
     * The quotes only.
     */
    public ArrayList<Quote> getAllQuotes() {
        return allQuotes;
    }
}
