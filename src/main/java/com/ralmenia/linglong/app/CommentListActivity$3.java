package com.ralmenia.linglong.app;

class CommentListActivity$3 implements Runnable{

    final CommentListActivity activity;

    CommentListActivity$3(CommentListActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.swipeRefresh.setRefreshing(true);
    }
}
