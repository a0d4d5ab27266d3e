// SKELETON: filled by issue 6
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for log-in and registration.
 */
public class LoginOrRegistActivity extends BaseActivity {
}
