/*
 * A pull-to-refresh list that acts as a nested-scrolling child, so a cooperating parent can take
 * vertical drags before the list does. Every NestedScrollingChild method forwards to one
 * NestedScrollingChildHelper. onInterceptTouchEvent follows the first pointer: DOWN starts a
 * vertical nested scroll, MOVE measures the drag against the touch slop and offers it to the
 * parent, and UP or CANCEL end the nested scroll and reset the tracking state. When the parent
 * takes part of a drag the list does not intercept; otherwise the pull-to-refresh superclass
 * decides.
 */
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralmenia.linglong.utils.AppUtils;

public class NestedScrollPullToRefreshListView extends PullToRefreshListView implements NestedScrollingChild {

    private static final int INVALID_POINTER = -1;
    private static final String TAG = NestedScrollPullToRefreshListView.class.getSimpleName();
    /**
     * Id of the pointer followed since DOWN; INVALID_POINTER between gestures, which makes MOVE
     * events return false.
     */
    private int activePointerId = INVALID_POINTER;
    /**
     * Reused on each MOVE to receive the helper's output pairs without allocating.
     */
    private final int[] scrollConsumed = new int[2];
    private final int[] scrollOffset = new int[2];
    private float lastMotionY;
    private boolean isBeingDragged = false;
    private int touchSlop;
    public NestedScrollPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Works here because field initializers, including childHelper, run before this
        // constructor body.
        setNestedScrollingEnabled(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public NestedScrollPullToRefreshListView(Context context) {
        this(context, null);
    }

    private NestedScrollingChildHelper  childHelper = new NestedScrollingChildHelper(this);

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        AppUtils.logDebug(TAG,"onInterceptTouchEvent action="+action);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            activePointerId = MotionEventCompat.getPointerId(ev, 0);
            final float y = getPointerY(ev, activePointerId);
            // If the first pointer is missing from the event, handling stops without intercepting.
            if (y == -1) {
                return false;
            }
            lastMotionY = y;
            startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
            // The superclass sees this DOWN here and again at the final return, and that second
            // result is what gets returned.
            super.onInterceptTouchEvent(ev);
            isBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (activePointerId == INVALID_POINTER) {
                return false;
            }
            final float floatY = getPointerY(ev, activePointerId);
            if (floatY == -1f) {
                return false;
            }
            // Positive when the finger moves up: a move from 300 to 280 gives 20.
            int deltaY = (int) (lastMotionY - floatY);
            // Until a drag starts, lastMotionY stays at DOWN, so the moves add up: with a slop of
            // 16, two moves of 10 start a drag.
            if (Math.abs(deltaY) >= touchSlop) {
                isBeingDragged = true;
            }
            if (isBeingDragged) {
                lastMotionY = floatY;
            }
            if (isBeingDragged && dispatchNestedPreScroll(0, deltaY, scrollOffset, scrollConsumed)) {

                // By argument order, scrollOffset receives what the parent consumed and
                // scrollConsumed the list's shift in the window; the shift is taken out of
                // lastMotionY and the event so later deltas use the moved frame, and the consumed
                // part comes off deltaY.
                lastMotionY -= scrollConsumed[1];
                deltaY -= scrollOffset[1];

                ev.offsetLocation(0, scrollConsumed[1]);
                // The remainder is offered again as unconsumed scroll, and any further window
                // shift is applied the same way.
                if (dispatchNestedScroll(0, 0, 0, deltaY, scrollConsumed)) {
                    lastMotionY -= scrollConsumed[1];
                    ev.offsetLocation(0, scrollConsumed[1]);
                }
                // the nested parent handled the scroll, so this list doesn't intercept
                return false;
            }else {
                // No drag yet, or the parent took nothing: the superclass keeps its own pull and
                // scroll handling.
                return super.onInterceptTouchEvent(ev);
            }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Ends the nested scroll started on DOWN; resetting the pointer makes stray MOVEs
            // return false until the next DOWN.
            stopNestedScroll();
            activePointerId = INVALID_POINTER;
            isBeingDragged = false;
            return super.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returns the y coordinate of the given pointer, or -1 if the event doesn't contain it.
     */
    private float getPointerY(MotionEvent event, int activePointerId) {
        int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
        if (pointerIndex < 0) {
            return -1;
        }
        return MotionEventCompat.getY(event, pointerIndex);
    }
}
