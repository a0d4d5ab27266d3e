package com.ralmenia.linglong.app;

import android.view.View;
import android.widget.AdapterView;

import com.ralmenia.linglong.R;

class FoldedPostsActivity$6 implements AdapterView.OnItemClickListener {

	final FoldedPostsActivity this$0;

	FoldedPostsActivity$6(FoldedPostsActivity activity) {
		this$0 = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only a tap on the footer row loads more; taps on other rows do nothing here.
		if (view.getId() == R.id.footer_wrapper)
			this$0.loadNextPage();
	}
}
