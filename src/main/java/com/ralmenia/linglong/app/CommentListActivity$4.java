package com.ralmenia.linglong.app;

import android.widget.AbsListView;

class CommentListActivity$4 implements AbsListView.OnScrollListener {

    final CommentListActivity activity;

    CommentListActivity$4 (CommentListActivity activity){
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && activity.atBottom) {
            activity.loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        activity.atBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 1);
    }
}
