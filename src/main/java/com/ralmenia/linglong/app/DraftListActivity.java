// SKELETON: filled by issue 8
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for the list of salon drafts.
 */
public class DraftListActivity extends BaseActivity {
}
