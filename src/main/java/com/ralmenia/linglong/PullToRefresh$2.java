package com.ralmenia.linglong;

import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PullToRefresh$2 implements PullToRefreshBase.OnLastItemVisibleListener {
    final PullToRefresh this$0;

    PullToRefresh$2(PullToRefresh this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onLastItemVisible() {
        // Short toast shown each time the list's last item scrolls into view.
        Toast.makeText(this.this$0, "End of List!", 0).show();
    }
}
