package com.ralmenia.linglong.EM;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * Manages the chat session of the signed-in account (log-out on sign-out).
 */
public class ImManager {
    private static final ImManager INSTANCE = new ImManager();

    public static ImManager getInstance() {
        return INSTANCE;
    }

    /** Ends the chat session; callback (may be null) hears when it is done. */
    public void logout(boolean unbindToken, EMCallBack callback) {
        EMChatManager.getInstance().logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
