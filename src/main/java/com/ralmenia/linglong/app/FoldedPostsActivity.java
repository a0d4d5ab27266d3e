// SKELETON: filled by issue 7
package com.ralmenia.linglong.app;

import android.support.v4.widget.SwipeRefreshLayout;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for the folded take-parts of a salon.
 */
public class FoldedPostsActivity extends BaseActivity {
    SwipeRefreshLayout refreshLayout;
    ReplyAdapter replyAdapter;
    int targetId;
    boolean isAtBottom;

    void loadNextPage() {
    }

    /** The folded take-parts and the reply typed for each. */
    static class ReplyAdapter {
        void setReply(int targetId, String reply) {
        }
    }
}
