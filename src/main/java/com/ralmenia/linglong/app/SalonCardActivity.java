// SKELETON: filled by issue 5
package com.ralmenia.linglong.app;

import android.support.v4.widget.SwipeRefreshLayout;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for a list of salon cards.
 */
public class SalonCardActivity extends BaseActivity {
    SwipeRefreshLayout refreshLayout;
    boolean lastItemVisible;

    void loadMore() {
    }
}
