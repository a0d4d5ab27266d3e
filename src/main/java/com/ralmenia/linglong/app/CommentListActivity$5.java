package com.ralmenia.linglong.app;

import android.view.View;
import android.widget.AdapterView;

import com.ralmenia.linglong.R;

class CommentListActivity$5 implements AdapterView.OnItemClickListener {
    final CommentListActivity activity;

    CommentListActivity$5(CommentListActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.getId() == R.id.footer_wrapper) {
            activity.loadMore();
        }
    }
}
