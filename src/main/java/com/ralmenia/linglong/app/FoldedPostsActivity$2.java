package com.ralmenia.linglong.app;

class FoldedPostsActivity$2 implements Runnable {

    final FoldedPostsActivity this$0;

    FoldedPostsActivity$2(FoldedPostsActivity activity) {
        this$0 = activity;
    }

    /**
     * As a Runnable this can be posted to a view's queue instead of being run inline.
     */
    @Override
    public void run() {
        this$0.refreshLayout.setRefreshing(true);
    }
}
