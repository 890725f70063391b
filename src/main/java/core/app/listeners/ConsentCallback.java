/*
 * Single-method callback invoked to signal that consent is ready.
 */
package core.app.listeners;

public interface ConsentCallback {
    void onConsentReady();
}
