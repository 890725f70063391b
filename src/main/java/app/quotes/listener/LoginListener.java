/*
 * Two-step callback; onEnd brings result, status, message, user id and name.
 */
package app.quotes.listener;

public interface LoginListener {
    void onStart();

    void onEnd(String result, String status, String message, String userId, String userName);
}
