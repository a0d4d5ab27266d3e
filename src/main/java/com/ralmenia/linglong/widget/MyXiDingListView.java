/*
 * A ListView with the three standard constructors that also carries scroll-listener callbacks;
 * nothing here registers it as its own listener, so those callbacks run only if a caller passes it
 * to setOnScrollListener.
 */
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class MyXiDingListView extends ListView implements AbsListView.OnScrollListener{
    public MyXiDingListView(Context context) {
        super(context);
    }

    public MyXiDingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyXiDingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
