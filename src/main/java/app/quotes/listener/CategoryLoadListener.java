/*
 * Two-step callback; onResult brings result, status, message and separate image and text
 * categories.
 */
package app.quotes.listener;

import java.util.ArrayList;

import app.quotes.item.Category;

public interface CategoryLoadListener {
    void onStart();

    void onResult(String result, String status, String message, ArrayList<Category> imageCats, ArrayList<Category> textCats);
}
