package com.ralmenia.linglong.app;

import android.widget.TextView;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;

/**
 * The about page of the settings: the app's name and version.
 */
public class AboutActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initViews() {
        setTitleText("关于我们");
        ((TextView) findViewById(R.id.tv_version)).setText("版本 " + LinglongApplication.getInstance().getVersionName());
    }
}
