// SKELETON: filled by issue 6
package com.ralmenia.linglong.adapter;

/**
 * Adapter of recommended users to check for following; its listener is told when the user goes on.
 */
public class UserCheckAdapter {

    /** The user pressed next. */
    public interface OnUserCheckListener {
        void onNextPressed();
    }
}
