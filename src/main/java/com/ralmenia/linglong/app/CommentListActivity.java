// SKELETON: filled by issue 7
package com.ralmenia.linglong.app;

import android.support.v4.widget.SwipeRefreshLayout;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for the comments of a take-part (extra "extra_post_id").
 */
public class CommentListActivity extends BaseActivity {
    SwipeRefreshLayout swipeRefresh;
    boolean atBottom;

    void loadMore() {
    }

    void openWriteComment() {
    }
}
