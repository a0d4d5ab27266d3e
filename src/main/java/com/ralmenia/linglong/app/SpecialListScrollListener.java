/*
 * Loads more items once scrolling stops near the list end: onScroll records atBottom on every
 * scroll, and onScrollStateChanged checks it when the list goes idle.
 */
package com.ralmenia.linglong.app;

import android.widget.AbsListView;

class SpecialListScrollListener implements AbsListView.OnScrollListener
{
    final SpecialListActivity activity;

    SpecialListScrollListener(SpecialListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        { //no scroll
            if (activity.atBottom)
            {
                activity.loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Near means within one item of the end: with 20 items, 15 first and 4 visible gives 19 >=
        // 19, so the value is true; an empty list is never at the bottom.
        activity.atBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
    }//End onScroll()
}// End Class
