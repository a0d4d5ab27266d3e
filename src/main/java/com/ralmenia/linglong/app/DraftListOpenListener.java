package com.ralmenia.linglong.app;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * Opens the draft list from SalonEntryActivity when the bound view is clicked.
 */
class DraftListOpenListener implements View.OnClickListener {

    final SalonEntryActivity entryActivity;

    DraftListOpenListener(SalonEntryActivity activity) {
        this.entryActivity = activity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        Intent intent = new Intent();
        intent.setClass(this.entryActivity, DraftListActivity.class);
        this.entryActivity.startActivity(intent);
    }
}
