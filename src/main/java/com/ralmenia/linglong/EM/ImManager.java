// SKELETON: filled by issue 11
package com.ralmenia.linglong.EM;

import com.easemob.EMCallBack;

/**
 * Manages the chat session of the signed-in account (log-out on sign-out).
 */
public class ImManager {
    private static final ImManager INSTANCE = new ImManager();

    public static ImManager getInstance() {
        return INSTANCE;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
    }
}
