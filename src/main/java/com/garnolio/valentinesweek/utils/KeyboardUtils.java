package com.garnolio.valentinesweek.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides. The activity resizes for the keyboard
 * (adjustResize), so its content shrinks well below the window's height while the keyboard shows.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private final View mRootView;
    private final SoftKeyboardToggleListener mCallback;
    private Boolean mWasVisible;

    private KeyboardUtils(Activity activity, SoftKeyboardToggleListener listener) {
        mCallback = listener;
        mRootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        new KeyboardUtils(activity, listener);
    }

    @Override
    public void onGlobalLayout() {
        int windowHeight = mRootView.getRootView().getHeight();
        // More than a quarter of the window taken from the content is the keyboard, not the bars.
        boolean isVisible = windowHeight - mRootView.getHeight() > windowHeight / 4;
        if (mWasVisible == null || mWasVisible != isVisible) {
            mWasVisible = isVisible;
            mCallback.onToggleSoftKeyboard(isVisible);
        }
    }
}
