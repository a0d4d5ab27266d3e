// Working replacement for the handmark pull-to-refresh library (com.handmark.pulltorefresh.library) header/footer view; the library is not served.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The strip shown above the list while pulling and refreshing: a spinner (while refreshing), a
 * main label and an optional last-updated line. Its height is set by PullToRefreshBase.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private static final String PULL_LABEL = "Pull to refresh...";
    private static final String RELEASE_LABEL = "Release to refresh...";
    private static final String REFRESHING_LABEL = "Loading...";

    private final ProgressBar progress;
    private final TextView label;
    private final TextView subLabel;

    LoadingLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = pad;
        addView(progress, lp);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        subLabel = new TextView(context);
        subLabel.setGravity(Gravity.CENTER);
        subLabel.setVisibility(GONE);
        texts.addView(label);
        texts.addView(subLabel);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    void reset() {
        progress.setVisibility(GONE);
        label.setText(PULL_LABEL);
    }

    void pullToRefresh() {
        label.setText(PULL_LABEL);
    }

    void releaseToRefresh() {
        label.setText(RELEASE_LABEL);
    }

    void refreshing() {
        progress.setVisibility(VISIBLE);
        label.setText(REFRESHING_LABEL);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence text) {
        subLabel.setText(text);
        subLabel.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** Shows the strip at {@code height} pixels (0 hides it). */
    void setVisibleHeight(int height) {
        ViewGroup.LayoutParams p = getLayoutParams();
        if (p != null && p.height != height) {
            p.height = height;
            setLayoutParams(p);
        }
    }
}
