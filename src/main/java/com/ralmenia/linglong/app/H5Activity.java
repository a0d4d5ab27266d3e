// SKELETON: filled by issue 10
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for a web page (extra "signurl").
 */
public class H5Activity extends BaseActivity {
}
