/*
 * Two-step callback; onResult gets the parse result, server status and message.
 */
package app.quotes.listener;

public interface AppDetailsListener {
    void onStart();

    void onResult(String result, String status, String message);
}
