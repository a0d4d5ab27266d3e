// SKELETON: filled by issue 6
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for the account info of the settings.
 */
public class AccountInfoActivity extends BaseActivity {
}
