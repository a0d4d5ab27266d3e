package com.ralmenia.linglong.adapter;

/**
 * Names the listener of the recommended-user check list: the page that lists the users to check
 * for following is told when the user goes on.
 */
public class UserCheckAdapter {

    /** The user pressed next. */
    public interface OnUserCheckListener {
        void onNextPressed();
    }
}
