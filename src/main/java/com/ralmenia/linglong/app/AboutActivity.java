// SKELETON: filled by issue 6
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for the about page of the settings.
 */
public class AboutActivity extends BaseActivity {
}
