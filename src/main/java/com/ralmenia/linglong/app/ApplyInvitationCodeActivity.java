// SKELETON: filled by issue 6
package com.ralmenia.linglong.app;

import android.view.View;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for asking for an invitation code.
 */
public class ApplyInvitationCodeActivity extends BaseActivity {
    View applyButton;
}
