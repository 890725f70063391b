/*
 * Measures the soft keyboard using an invisible popup. The popup has zero width and full height,
 * and its window resizes for the keyboard. On each global layout of its content, the gap between
 * the display height and the bottom of the visible frame is taken as the keyboard height. That
 * height is stored per orientation and passed to the listener. show works only once the activity
 * content has a window token; release drops the listener and dismisses.
 */
package com.example.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.louisehayquotesandaffirmations.R;

import core.app.listeners.KeyboardHeightListener;

public class KeyboardHeightPopup extends PopupWindow {

    private View popupView;
    private int portraitKeyboardHeight;
    private int landscapeKeyboardHeight;
    private Activity activity;
    private View anchorView;

    public KeyboardHeightPopup(Activity hostActivity) {
        super(hostActivity);
        activity = hostActivity;
        LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView =  inflater.inflate(R.layout.popupwindow, null, false);
        setContentView(popupView);
        // Resize mode makes the popup window shrink when the keyboard opens, so its visible frame
        // reveals the keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        anchorView = hostActivity.findViewById(android.R.id.content);
        // Zero width takes no visible space, while full height lets the visible frame span the
        // screen vertically.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Fires on every layout pass after the popup is shown, including keyboard open and close.
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                if (popupView != null) {
                    measureKeyboardHeight();
                }
            }
        });
    }

    private KeyboardHeightListener listener;

    private void notifyListener(int keyboardHeight, int orientation) {
        if (listener != null) {
            listener.onKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void measureKeyboardHeight() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        int orientation = getOrientation();
        // Example: display height 1920 and visible bottom 1200 give 720.
        int keyboardHeight = screenSize.y - rect.bottom;
        // A closed keyboard reports 0 without overwriting the stored heights.
        if (keyboardHeight == 0) {
            notifyListener(0, orientation);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitKeyboardHeight = keyboardHeight;
            notifyListener(portraitKeyboardHeight, orientation);

        } else {
            landscapeKeyboardHeight = keyboardHeight;
            notifyListener(landscapeKeyboardHeight, orientation);

        }
    }

    public void release() {
        // drop the listener and close the popup so nothing keeps a reference to it
        listener = null;
        dismiss();
    }

    public void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The token check avoids showing before the anchor is attached to a window, and isShowing
        // prevents a second show.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            // A fully transparent background keeps the popup invisible.
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }
}
