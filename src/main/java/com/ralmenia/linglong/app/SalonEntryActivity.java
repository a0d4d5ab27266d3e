package com.ralmenia.linglong.app;

import android.content.Intent;
import android.view.View;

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
        findViewById(R.id.tv_draft_box).setOnClickListener(new DraftListOpenListener(this));
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, SalonEditorNewActivity.class));
    }
}
