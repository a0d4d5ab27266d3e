// SKELETON: filled by issue 6
package com.ralmenia.linglong.app;

import android.view.View;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for editing the account info.
 */
public class EditAccountInfoActivity extends BaseActivity {
    View confirmButton;
}
