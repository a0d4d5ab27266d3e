/*
 * Empty activity: both BaseActivity hooks, initViews and onEvent, are overridden with no body.
 */
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.api.event.ActivityEvent;

public class PopupMenuActivity extends BaseActivity {

    @Override
    public void initViews() {

    }

    @Override
    public void onEvent(ActivityEvent event) {

    }
}
