/*
 * Each call builds a new TextView inside a full-width PopupWindow pinned to the top of the given
 * root. The popup is kept in a field so the next call can dismiss it first. A delayed task posted
 * on the root dismisses that one popup after SHOW_MILLIS.
 */
package com.ralmenia.linglong.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmenia.linglong.R;

/**
 * Shows a short message in a bar across the top of a screen for two seconds.
 */
public class TipHelper {
    private static final long SHOW_MILLIS = 2000;

    private final Activity activity;
    private PopupWindow popup;

    public TipHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(ViewGroup root, String msg) {
        if (TextUtils.isEmpty(msg) || root == null || !AppUtils.isAlive(activity)) {
            return;
        }
        // Dismissing the previous bar first stops bars from stacking when calls come less than two
        // seconds apart.
        if (popup != null) {
            popup.dismiss();
        }
        TextView tip = new TextView(activity);
        tip.setText(msg);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(activity.getResources().getColor(R.color.tip_text));
        tip.setBackgroundColor(activity.getResources().getColor(R.color.tip_background));
        int padding = AppUtils.dpToPx(activity, 10);
        tip.setPadding(padding, padding, padding, padding);
        final PopupWindow shown = new PopupWindow(tip, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup = shown;
        shown.showAtLocation(root, Gravity.TOP, 0, 0);
        // The task captures the local shown, not the field, so a late timer closes only its own
        // bar and never a newer one. It skips a bar that is already dismissed, and does nothing
        // once AppUtils.isAlive reports the activity as not alive.
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shown.isShowing() && AppUtils.isAlive(activity)) {
                    shown.dismiss();
                }
            }
        }, SHOW_MILLIS);
    }
}
