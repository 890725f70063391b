/*
 * Two-step callback: onStart, then onEnd carrying a result, a message and six named quote lists.
 */
package app.quote.listener;

import java.util.ArrayList;

import app.quotes.model.Quote;

public interface HomeCallback {
    void onStart();

    void onEnd(String result, String message, ArrayList<Quote> featured, ArrayList<Quote> latest, ArrayList<Quote> popular, ArrayList<Quote> topLiked, ArrayList<Quote> today, ArrayList<Quote> latestText);
}
