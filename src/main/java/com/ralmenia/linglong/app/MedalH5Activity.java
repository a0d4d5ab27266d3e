// SKELETON: filled by issue 10
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for the medal web page.
 */
public class MedalH5Activity extends BaseActivity {
    public static final String EXTRA_URL = "extra_url";
}
