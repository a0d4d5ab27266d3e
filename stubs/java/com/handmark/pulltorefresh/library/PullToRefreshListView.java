// Working replacement for the handmark pull-to-refresh library (com.handmark.pulltorefresh.library), on a plain ListView; the library is not served.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a plain {@link ListView}. The layout attributes are also handed to the
 * ListView (divider, selector, ...), which gets the id {@code android.R.id.list}. The
 * last-item-visible listener fires each time the list's last item scrolls into view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private AbsListView.OnScrollListener onScrollListener;
    private boolean lastItemVisible;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public PullToRefreshListView(Context context) {
        super(context);
        listenToScroll();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenToScroll();
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
        listenToScroll();
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = attrs == null ? new ListView(context) : new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    private void listenToScroll() {
        getRefreshableView().setOnScrollListener(new ScrollWatcher());
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    /** A scroll listener of the caller's own; it still gets every scroll call. */
    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** {@code emptyView} must already be in the layout; the list shows it while empty. */
    public final void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        if (list.getFirstVisiblePosition() > 0) {
            return false;
        }
        return list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        if (list.getLastVisiblePosition() < adapter.getCount() - 1) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    /** Watches the list scroll; fires the last-item listener when the end comes into view. */
    private final class ScrollWatcher implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(view, state);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            boolean atEnd = totalItemCount > 0 && visibleItemCount > 0
                    && firstVisibleItem + visibleItemCount >= totalItemCount;
            // Only a list that was scrolled (not one that simply fits) reports its end.
            boolean scrolled = firstVisibleItem > 0
                    || scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            if (atEnd && scrolled && !lastItemVisible) {
                lastItemVisible = true;
                if (onLastItemVisibleListener != null) {
                    onLastItemVisibleListener.onLastItemVisible();
                }
            } else if (!atEnd) {
                lastItemVisible = false;
            }
            if (onScrollListener != null) {
                onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }
}
