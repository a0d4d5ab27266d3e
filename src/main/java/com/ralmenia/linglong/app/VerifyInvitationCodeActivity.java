// SKELETON: filled by issue 6
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for entering an invitation code.
 */
public class VerifyInvitationCodeActivity extends BaseActivity {
}
