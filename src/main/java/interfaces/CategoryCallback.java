/*
 * Start and result notices of a request that returns Category items.
 */
package interfaces;

import java.util.ArrayList;

import models.Category;

public interface CategoryCallback {
    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Category> categories);
}
