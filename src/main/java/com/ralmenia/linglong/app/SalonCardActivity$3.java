package com.ralmenia.linglong.app;

import android.os.Build;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;

class SalonCardActivity$3 implements AbsListView.OnScrollListener {
    final SalonCardActivity this$0;

    SalonCardActivity$3(SalonCardActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // image loading runs only while the list is idle
        if(scrollState == 0) {
            // isDestroyed exists only from API 17, so older versions skip this check. On newer
            // versions the call below is skipped once the activity is destroyed.
            if(Build.VERSION.SDK_INT >= 17 && this.this$0.isDestroyed()) {
                return;
            }

            Glide.with(this.this$0).resumeRequests();
        }
        else {
            Glide.with(this.this$0).pauseRequests();
        }

        // More items load only when scrolling stops with the end of the list in view.
        if(scrollState == 0 && this.this$0.lastItemVisible) {
            this.this$0.loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView v, int firstItemPos, int visibleItemCount, int totalItemCount) {
        // True once the last visible row reaches the second-to-last item. For example, first 15, 4
        // visible and 20 total gives 19 >= 19. An empty list never counts.
        this.this$0.lastItemVisible = totalItemCount > 0 && firstItemPos + visibleItemCount >= totalItemCount - 1;
    }
}
