// Working replacement for the handmark pull-to-refresh library (com.handmark.pulltorefresh.library) header/footer view; the library is not served.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The strip shown above (or below) the list while pulling and refreshing: an icon or a spinner,
 * a main label and an optional last-updated line. Its height is set by PullToRefreshBase.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final ImageView icon;
    private final ProgressBar progress;
    private final TextView label;
    private final TextView subLabel;
    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel;

    LoadingLayout(Context context, boolean fromStart) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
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
        pullLabel = fromStart ? "Pull to refresh..." : "Pull up to load more...";
        releaseLabel = "Release to refresh...";
        refreshingLabel = "Loading...";
        reset();
    }

    void reset() {
        progress.setVisibility(GONE);
        icon.setVisibility(icon.getDrawable() != null ? VISIBLE : GONE);
        label.setText(pullLabel);
    }

    void pullToRefresh() {
        label.setText(pullLabel);
    }

    void releaseToRefresh() {
        label.setText(releaseLabel);
    }

    void refreshing() {
        icon.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        label.setText(refreshingLabel);
    }

    CharSequence getLabelText() {
        return label.getText();
    }

    CharSequence getLastUpdatedText() {
        return subLabel.getVisibility() == VISIBLE ? subLabel.getText() : null;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence text) {
        subLabel.setText(text);
        subLabel.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
        if (progress.getVisibility() != VISIBLE) {
            icon.setVisibility(drawable != null ? VISIBLE : GONE);
        }
    }

    @Override
    public void setPullLabel(CharSequence text) {
        pullLabel = text;
        if (progress.getVisibility() != VISIBLE) {
            label.setText(text);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence text) {
        refreshingLabel = text;
        if (progress.getVisibility() == VISIBLE) {
            label.setText(text);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence text) {
        releaseLabel = text;
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        label.setTypeface(tf);
        subLabel.setTypeface(tf);
    }

    /** Shows the strip at {@code height} pixels (0 hides it). */
    void setVisibleHeight(int height) {
        android.view.ViewGroup.LayoutParams p = getLayoutParams();
        if (p != null && p.height != height) {
            p.height = height;
            setLayoutParams(p);
        }
    }

    int getVisibleHeight() {
        android.view.ViewGroup.LayoutParams p = getLayoutParams();
        return p == null ? 0 : p.height;
    }
}
