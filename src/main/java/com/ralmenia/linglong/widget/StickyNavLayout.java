package com.ralmenia.linglong.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout of a header, a tab strip and a pager, in that order: the last child is the
 * pager, the one before it the tab strip, and all children above the strip make the header. The
 * pager is as tall as the layout minus the strip. Scrolling up (a list in the pager, or a drag on
 * the header) first scrolls the header away until the strip sticks at the top; scrolling down
 * brings it back once the list is at its top. The listener hears when the strip sticks or leaves.
 */
public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {

    public interface OnStickyNavLayoutStateListener {
        void onStickyStateChanged(boolean isSticky);
    }

    private OnStickyNavLayoutStateListener listener;
    private boolean sticky;
    private float lastY;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnStickyNavLayoutStateListener(OnStickyNavLayoutStateListener listener) {
        this.listener = listener;
    }

    /** How far the content scrolls before the tab strip sticks: the top of the strip. */
    private int headerHeight() {
        return getChildCount() < 2 ? 0 : getChildAt(getChildCount() - 2).getTop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        if (count >= 2) {
            int pagerHeight = Math.max(0, getMeasuredHeight() - getChildAt(count - 2).getMeasuredHeight());
            getChildAt(count - 1).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(pagerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int max = headerHeight();
        y = Math.max(0, Math.min(y, max));
        super.scrollTo(x, y);
        boolean nowSticky = max > 0 && y >= max;
        if (nowSticky != sticky) {
            sticky = nowSticky;
            if (listener != null) {
                listener.onStickyStateChanged(sticky);
            }
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? getScrollY() > 0 : getScrollY() < headerHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(0, (int) (lastY - event.getY()));
                lastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
    }

    @Override
    public void onStopNestedScroll(View target) {
    }

    /** Takes the part of a list's scroll that moves the header, before the list scrolls itself. */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        boolean hide = dy > 0 && getScrollY() < headerHeight();
        boolean show = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hide || show) {
            int before = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
