package com.ralmenia.linglong.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A SwipeRefreshLayout around nested scrolling content (a StickyNavLayout with lists in a pager):
 * a pull starts a refresh only when neither the content nor any list shown on screen inside it
 * can scroll further up.
 */
public class NestedScrollSwipeRefreshLayout extends SwipeRefreshLayout {
    private final Rect visible = new Rect();

    public NestedScrollSwipeRefreshLayout(Context context) {
        super(context);
    }

    public NestedScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        return super.canChildScrollUp() || canScrollUp(this);
    }

    private boolean canScrollUp(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE || !child.getGlobalVisibleRect(visible)) {
                continue;
            }
            if (child.canScrollVertically(-1) || (child instanceof ViewGroup && canScrollUp((ViewGroup) child))) {
                return true;
            }
        }
        return false;
    }
}
