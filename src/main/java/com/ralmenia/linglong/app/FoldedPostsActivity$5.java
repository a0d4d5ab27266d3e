package com.ralmenia.linglong.app;

import android.os.Build;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;

class FoldedPostsActivity$5 implements AbsListView.OnScrollListener {
	final FoldedPostsActivity this$0;

	FoldedPostsActivity$5(FoldedPostsActivity activity) {
		this$0 = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView abslistview, int scrollState) {
		// pause image loading while the list moves
		if (scrollState == 0) {
			// isDestroyed needs API 17. Returning here also skips the next-page check below.
			if (Build.VERSION.SDK_INT >= 17 && this$0.isDestroyed())
				return;
			Glide.with(this$0).resumeRequests();
		} else {
			Glide.with(this$0).pauseRequests();
		}
		if (scrollState == 0 && this$0.isAtBottom)
			this$0.loadNextPage();
	}

	@Override
	public void onScroll(AbsListView abslistview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The bottom counts as reached when the last or second-to-last row is visible. For
		// example, first 0, visible 10, total 11 gives 10 >= 10.
		this$0.isAtBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}
}
