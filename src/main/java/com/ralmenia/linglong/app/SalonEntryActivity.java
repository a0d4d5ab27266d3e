// SKELETON: filled by issue 8
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for the entry to publishing a salon.
 */
public class SalonEntryActivity extends BaseActivity {
}
