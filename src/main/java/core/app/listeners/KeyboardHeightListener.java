/*
 * Receives the keyboard height along with the screen orientation when either changes.
 */
package core.app.listeners;

public interface KeyboardHeightListener {
    void onKeyboardHeightChanged(int height, int orientation);
}
