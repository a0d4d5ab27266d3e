package com.ralmenia.linglong;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

class PullToRefresh$1 implements PullToRefreshBase.OnRefreshListener<ListView> {
    final PullToRefresh this$0;

    PullToRefresh$1(PullToRefresh this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Shows the time of this pull as the last-updated text before the refresh starts.
        String label = DateUtils.formatDateTime(this.this$0.getApplicationContext(), System.currentTimeMillis(), 524305);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // A new task for every pull, because an AsyncTask instance can only be executed once.
        PullToRefresh.RefreshTask refreshTask = this.this$0.new RefreshTask();
        Void[] voidArr = new Void[0];
        if (refreshTask instanceof AsyncTask) {
            NBSAsyncTaskInstrumentation.execute((AsyncTask) refreshTask, voidArr);
        } else {
            refreshTask.execute(voidArr);
        }
    }
}
