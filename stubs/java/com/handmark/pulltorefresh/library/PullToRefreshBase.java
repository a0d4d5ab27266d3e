// Working replacement for the handmark pull-to-refresh library (com.handmark.pulltorefresh.library); the library is not served.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout holding a header strip, the refreshable view and a footer strip.
 *
 * <p>Dragging down while the view is at its top (or up while at its end, per {@link Mode})
 * opens the strip; releasing past its full height starts a refresh, which calls the refresh
 * listener. {@link #setRefreshing()} starts one from code (and also calls the listener);
 * {@link #onRefreshComplete()} ends it.</p>
 *
 * <p>{@link #onInterceptTouchEvent} and {@link #onTouchEvent} are not final, so subclasses can
 * put their own touch handling in front.</p>
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends may be pulled. */
    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH,
        MANUAL_REFRESH_ONLY;

        public static Mode getDefault() {
            return PULL_FROM_START;
        }

        boolean permitsPullToRefresh() {
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum State {
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING,
        MANUAL_REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Separate callbacks for a pull from the start (down) and from the end (up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final float FRICTION = 2.0f;

    private T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private int stripHeight;
    private int touchSlop;

    private Mode mode = Mode.getDefault();
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;

    private float initialMotionX;
    private float initialMotionY;
    private float lastMotionY;
    private boolean isBeingDragged;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        if (mode != null) {
            this.mode = mode;
        }
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        stripHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** Creates the wrapped view; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view is scrolled to its start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view is scrolled to its end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        if (mode != null && mode != this.mode) {
            this.mode = mode;
            if (!isRefreshing()) {
                resetStrips();
            }
        }
    }

    /** The end being refreshed or pulled. */
    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final State getState() {
        return state;
    }

    public final boolean isPullToRefreshEnabled() {
        return mode.permitsPullToRefresh();
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    /** Starts a refresh from code: shows the header strip and calls the refresh listener. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    public final void setRefreshing(boolean doScroll) {
        if (isRefreshing()) {
            return;
        }
        currentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        startRefreshing(State.MANUAL_REFRESHING);
    }

    /** Ends the refresh and hides the strip. */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            state = State.RESET;
            resetStrips();
        }
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new LoadingLayoutProxy(includeStart ? headerLayout : null,
                includeEnd ? footerLayout : null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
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
                initialMotionY = lastMotionY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRefreshing()) {
                    break;
                }
                float dy = event.getY() - initialMotionY;
                float dx = event.getX() - initialMotionX;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && mode.showHeaderLoadingLayout() && isReadyForPullStart()) {
                        startDrag(event, Mode.PULL_FROM_START);
                    } else if (dy < 0 && mode.showFooterLoadingLayout() && isReadyForPullEnd()) {
                        startDrag(event, Mode.PULL_FROM_END);
                    }
                }
                break;
            default:
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = event.getX();
                initialMotionY = lastMotionY = event.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged && !isRefreshing()) {
                    float dy = event.getY() - initialMotionY;
                    if (dy > touchSlop && mode.showHeaderLoadingLayout() && isReadyForPullStart()) {
                        startDrag(event, Mode.PULL_FROM_START);
                    } else if (dy < -touchSlop && mode.showFooterLoadingLayout() && isReadyForPullEnd()) {
                        startDrag(event, Mode.PULL_FROM_END);
                    }
                }
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH
                            && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing(State.REFRESHING);
                    } else if (!isRefreshing()) {
                        state = State.RESET;
                        resetStrips();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startDrag(MotionEvent event, Mode end) {
        isBeingDragged = true;
        currentMode = end;
        initialMotionY = event.getY();
        lastMotionY = initialMotionY;
    }

    /** Follows the finger: the strip opens by half the distance pulled. */
    private void pullEvent() {
        boolean fromStart = currentMode == Mode.PULL_FROM_START;
        float distance = fromStart ? lastMotionY - initialMotionY : initialMotionY - lastMotionY;
        int height = Math.max(0, Math.round(distance / FRICTION));
        LoadingLayout strip = fromStart ? headerLayout : footerLayout;
        strip.setVisibleHeight(height);
        if (height >= stripHeight) {
            if (state != State.RELEASE_TO_REFRESH) {
                state = State.RELEASE_TO_REFRESH;
                strip.releaseToRefresh();
            }
        } else if (state != State.PULL_TO_REFRESH) {
            state = State.PULL_TO_REFRESH;
            strip.pullToRefresh();
        }
    }

    private void startRefreshing(State newState) {
        state = newState;
        LoadingLayout strip = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
        LoadingLayout other = strip == headerLayout ? footerLayout : headerLayout;
        other.setVisibleHeight(0);
        other.reset();
        strip.refreshing();
        strip.setVisibleHeight(stripHeight);
        callRefreshListener();
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void resetStrips() {
        isBeingDragged = false;
        headerLayout.setVisibleHeight(0);
        footerLayout.setVisibleHeight(0);
        headerLayout.reset();
        footerLayout.reset();
        currentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
    }

    /** Applies a label or icon change to the header and/or footer. */
    private static final class LoadingLayoutProxy implements ILoadingLayout {
        private final LoadingLayout[] layouts;

        LoadingLayoutProxy(LoadingLayout start, LoadingLayout end) {
            layouts = new LoadingLayout[]{start, end};
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            for (LoadingLayout l : layouts) {
                if (l != null) {
                    l.setLastUpdatedLabel(label);
                }
            }
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            for (LoadingLayout l : layouts) {
                if (l != null) {
                    l.setLoadingDrawable(drawable);
                }
            }
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            for (LoadingLayout l : layouts) {
                if (l != null) {
                    l.setPullLabel(pullLabel);
                }
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            for (LoadingLayout l : layouts) {
                if (l != null) {
                    l.setRefreshingLabel(refreshingLabel);
                }
            }
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            for (LoadingLayout l : layouts) {
                if (l != null) {
                    l.setReleaseLabel(releaseLabel);
                }
            }
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            for (LoadingLayout l : layouts) {
                if (l != null) {
                    l.setTextTypeface(tf);
                }
            }
        }
    }
}
