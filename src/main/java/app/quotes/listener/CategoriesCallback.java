/*
 * Two-step callback; onEnd brings result, status, message and the category list.
 */
package app.quotes.listener;

import java.util.ArrayList;

import app.quotes.item.Category;

public interface CategoriesCallback {
    void onStart();

    void onEnd(String result, String status, String message, ArrayList<Category> categories);
}
