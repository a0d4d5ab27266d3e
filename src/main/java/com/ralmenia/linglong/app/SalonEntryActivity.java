/*
 * The salon publishing entry screen has two buttons. One opens the editor for a new salon; the
 * other opens the draft list.
 */
package com.ralmenia.linglong.app;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;

/**
 * The entry to publishing a salon: write a new one, or open the draft box.
 */
public class SalonEntryActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_salon_entry;
    }

    @Override
    public void initViews() {
        setTitleText("发起沙龙");
        findViewById(R.id.tv_new_salon).setOnClickListener(this);
        findViewById(R.id.tv_draft_box).setOnClickListener(new DraftListOpenListener());
    }

    /**
     * The activity is the click listener only for tv_new_salon, so any click here opens the
     * editor.
     */
    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, SalonEditorNewActivity.class));
    }

    private class DraftListOpenListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The click is reported to the event tracing library before the draft list opens.
            NBSEventTrace.onClickEvent(view);
            Intent intent = new Intent();
            intent.setClass(SalonEntryActivity.this, DraftListActivity.class);
            startActivity(intent);
        }
    }
}
