// SKELETON: filled by issue 9
package com.ralmenia.linglong.app;

import android.support.v4.widget.SwipeRefreshLayout;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for the list of special topics.
 */
public class SpecialListActivity extends BaseActivity {
    SwipeRefreshLayout refreshLayout;
    boolean atBottom;

    void loadMore() {
    }
}
