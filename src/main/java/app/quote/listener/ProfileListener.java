/*
 * Two-step callback; onEnd adds a profile image to result, status and message.
 */
package app.quote.listener;

public interface ProfileListener {
    void onStart();

    void onEnd(String profileImage, String result, String status, String message);
}
