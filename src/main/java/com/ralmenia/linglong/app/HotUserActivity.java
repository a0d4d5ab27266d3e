// SKELETON: filled by issue 9
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for the hot users.
 */
public class HotUserActivity extends BaseActivity {
}
