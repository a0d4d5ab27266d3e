package com.ralmenia.linglong.app;

import android.view.View;
import android.widget.AdapterView;

import com.ralmenia.linglong.R;

class SalonCardActivity$4 implements AdapterView.OnItemClickListener {
    final SalonCardActivity this$0;

    SalonCardActivity$4(SalonCardActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Only the footer row triggers loading; taps on other rows do nothing here.
        if(view.getId() == R.id.footer_wrapper) {
            this.this$0.loadMore();
        }
    }
}
