/*
 * Two-step callback: onStart, then onEnd with result, status and message.
 */
package app.quote.listener;

public interface ImageUploadCallback {
    void onStart();

    void onEnd(String result, String status, String message);
}
