// SKELETON: filled by issue 6
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for resetting a forgotten password.
 */
public class UpdatePasswordActivity extends BaseActivity {
    /** Shows the step of the given name ("setPassword": the new password). */
    public void switchFragment(String name) {
    }
}
