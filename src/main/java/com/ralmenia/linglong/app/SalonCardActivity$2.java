package com.ralmenia.linglong.app;

/**
 * Puts the activity's refreshLayout into the refreshing state when run.
 */
class SalonCardActivity$2 implements Runnable {
    final SalonCardActivity this$0;

    SalonCardActivity$2(SalonCardActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void run() {
        this.this$0.refreshLayout.setRefreshing(true);
    }
}
