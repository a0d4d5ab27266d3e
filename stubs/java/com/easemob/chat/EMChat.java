// Working replacement for the Easemob chat SDK (com.easemob.chat) entry point; the SDK is not served.
package com.easemob.chat;

import android.content.Context;

/** SDK set-up calls; the in-memory chat needs no set-up. */
public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setAutoLogin(boolean autoLogin) {
    }

    public void setAppInited() {
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().isLoggedIn();
    }
}
