// SKELETON: filled by issue 7
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for viewing images.
 */
public class ImageViewerActivity extends BaseActivity {
}
