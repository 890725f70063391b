/*
 * Two-step callback; onEnd reports result, status, message and a user id.
 */
package app.quote.listener;

public interface RegisterListener {
    void onStart();

    void onEnd(String result, String status, String message, String userId);
}
