// SKELETON: filled by issue 6
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for the notification settings.
 */
public class NotificationSettingsActivity extends BaseActivity {
}
