/*
 * Two-step callback; onEnd brings result, status, message, the quotes and an integer total.
 */
package app.quotes.listener;

import java.util.ArrayList;

import app.quotes.model.Quote;

public interface QuoteCategoryListener {
    void onStart();

    void onEnd(String result, String status, String message, ArrayList<Quote> quotes, int total);
}
