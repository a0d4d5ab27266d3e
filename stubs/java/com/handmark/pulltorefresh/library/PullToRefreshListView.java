// Working replacement for the handmark pull-to-refresh library (com.handmark.pulltorefresh.library), on a plain ListView; the library is not served.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a plain {@link ListView}. The layout attributes are also handed to the
 * ListView (divider, selector, ...), which gets the id {@code android.R.id.list}. The
 * last-item-visible listener fires each time the list's last item scrolls into view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private boolean lastItemVisible;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new ScrollWatcher());
    }

    @Override
    ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = attrs == null ? new ListView(context) : new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    @Override
    boolean isReadyForPullStart() {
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

    /** Watches the list scroll; fires the last-item listener when the end comes into view. */
    private final class ScrollWatcher implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            scrollState = state;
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
        }
    }
}
