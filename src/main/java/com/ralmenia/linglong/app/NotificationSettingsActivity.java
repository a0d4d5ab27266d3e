package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.fragment.MessageSettingsFragment;

/**
 * The notification settings of the settings screen: the message settings page
 * (MessageSettingsFragment, also opened from the Messages tab, with its own title bar) in a
 * screen of its own.
 */
public class NotificationSettingsActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_notification_settings;
    }

    @Override
    public void initViews() {
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new MessageSettingsFragment()).commit();
    }
}
