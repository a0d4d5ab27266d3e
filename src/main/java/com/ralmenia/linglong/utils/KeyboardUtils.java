package com.ralmenia.linglong.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes on a screen: the part of the screen that the
 * window's content no longer covers is taken as the keyboard.
 */
public class KeyboardUtils {

    /** Heights below this (in dp) are taken as system bars, not a keyboard. */
    private static final int MIN_KEYBOARD_DP = 100;

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(int keyboardHeight, boolean visible);
    }

    /** The listener hears each change of the keyboard's visibility while the screen lives. */
    public static void addKeyboardListener(Activity activity, final KeyboardVisibilityListener listener) {
        final View root = activity.getWindow().getDecorView();
        final int minHeight = AppUtils.dpToPx(activity, MIN_KEYBOARD_DP);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean visible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                int keyboardHeight = root.getRootView().getHeight() - frame.bottom;
                boolean nowVisible = keyboardHeight > minHeight;
                if (nowVisible != visible) {
                    visible = nowVisible;
                    listener.onVisibilityChanged(nowVisible ? keyboardHeight : 0, nowVisible);
                }
            }
        });
    }
}
