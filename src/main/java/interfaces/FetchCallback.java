package interfaces;

import java.util.ArrayList;

import models.Quote;

public interface FetchCallback {
    void onStart();

    /**
     * @param total the server's record count for the whole list
     */
    void onEnd(String status, String code, String message, ArrayList<Quote> items, int total);
}
