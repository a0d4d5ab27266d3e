/*
 * Screen for starting a salon. It gives the base activity its layout and sets the title text and a
 * close icon, with no views or event handling of its own.
 */
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.event.ActivityEvent;

public class SalonCreateActivity extends BaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_creater_salon;
    }

    @Override
    public void initViews() {
        setTitleText("发起沙龙");
        setLeftImage(R.drawable.login_register_title_close);

    }

    @Override
    public void onEvent(ActivityEvent event) {

    }
}
