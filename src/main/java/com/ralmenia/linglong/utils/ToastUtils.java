/*
 * All three entry points lead to showText. It drops null or empty text, then shows the toast at
 * once on the main thread or posts it there through a Handler bound to the main looper.
 */
package com.ralmenia.linglong.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralmenia.linglong.LinglongApplication;

/**
 * Toasts over the application context, so callers need no Context. Empty texts show nothing;
 * calls from other threads are posted to the main thread.
 */
public class ToastUtils {

    public static void show(String text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    /**
     * The string is looked up from the application context on the calling thread, before any
     * posting.
     */
    public static void show(int resId) {
        showText(LinglongApplication.getAppContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        showText(text, Toast.LENGTH_LONG);
    }

    private static void showText(final String text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context context = LinglongApplication.getAppContext();
        // Comparing the caller's looper with the main looper tells whether the caller is already
        // on the main thread, so main-thread calls show the toast without a post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
