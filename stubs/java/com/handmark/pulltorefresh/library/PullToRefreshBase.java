// Working replacement for the handmark pull-to-refresh library (com.handmark.pulltorefresh.library); the library is not served.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout holding a header strip above the refreshable view.
 *
 * <p>Dragging down while the view is at its top opens the strip; releasing past its full height
 * starts a refresh, which calls the refresh listener. {@link #setRefreshing()} starts one from
 * code (and also calls the listener); {@link #onRefreshComplete()} ends it.</p>
 *
 * <p>{@link #onInterceptTouchEvent} and {@link #onTouchEvent} are not final, so subclasses can
 * put their own touch handling in front.</p>
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final int stripHeight;
    private final int touchSlop;

    private boolean refreshing;
    /** While dragging: the strip is open far enough that releasing refreshes. */
    private boolean releaseReady;

    private float initialMotionX;
    private float initialMotionY;
    private boolean isBeingDragged;

    private OnRefreshListener<T> onRefreshListener;

    PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        stripHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Creates the wrapped view; called once from the constructor. */
    abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view is scrolled to its start, so a pull down may begin. */
    abstract boolean isReadyForPullStart();

    final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Starts a refresh from code: shows the header strip and calls the refresh listener. */
    public final void setRefreshing() {
        if (!refreshing) {
            startRefreshing();
        }
    }

    /** Ends the refresh and hides the strip. */
    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            resetStrip();
        }
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return headerLayout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = event.getX();
                initialMotionY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing) {
                    break;
                }
                float dy = event.getY() - initialMotionY;
                float dx = event.getX() - initialMotionX;
                if (dy > touchSlop && dy > Math.abs(dx) && isReadyForPullStart()) {
                    startDrag(event);
                }
                break;
            default:
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = event.getX();
                initialMotionY = event.getY();
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged && !refreshing
                        && event.getY() - initialMotionY > touchSlop && isReadyForPullStart()) {
                    startDrag(event);
                }
                if (isBeingDragged) {
                    pullEvent(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (releaseReady && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                    } else if (!refreshing) {
                        resetStrip();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startDrag(MotionEvent event) {
        isBeingDragged = true;
        initialMotionY = event.getY();
    }

    /** Follows the finger: the strip opens by half the distance pulled. */
    private void pullEvent(float y) {
        int height = Math.max(0, Math.round((y - initialMotionY) / FRICTION));
        headerLayout.setVisibleHeight(height);
        boolean pastThreshold = height >= stripHeight;
        if (pastThreshold != releaseReady) {
            releaseReady = pastThreshold;
            if (pastThreshold) {
                headerLayout.releaseToRefresh();
            } else {
                headerLayout.pullToRefresh();
            }
        }
    }

    private void startRefreshing() {
        refreshing = true;
        releaseReady = false;
        headerLayout.refreshing();
        headerLayout.setVisibleHeight(stripHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void resetStrip() {
        isBeingDragged = false;
        releaseReady = false;
        headerLayout.setVisibleHeight(0);
        headerLayout.reset();
    }
}
