/*
 * EditText that passes each key event it sees before the input method to an optional listener, for
 * example back while the keyboard is open, and then lets normal handling continue.
 */
package com.example.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {
    private KeyImeListener keyImeListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeListener!=null){
            keyImeListener.onKeyPreIme2(keyCode, event);
        }
        // Returning false leaves the event unconsumed, so the keyboard and default handling still
        // receive it.
        return false;
    }

    public interface KeyImeListener {
        void onKeyPreIme2(int keyCode, KeyEvent event);
    }

    public void setKeyImeChangeListener(KeyImeListener keyImeListener){
        this.keyImeListener = keyImeListener;
    }
}
