// Working replacement for the Easemob chat SDK's chat manager: conversations kept in memory per account; the SDK is not served.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

/** Logs an account into chat and keeps its conversations, one per peer. */
public class EMChatManager {
    public static final int ERROR_INVALID_USER_NAME = 101;
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Any non-empty user name logs in; the callback runs before the call returns. */
    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.length() == 0) {
            callback.onError(ERROR_INVALID_USER_NAME, "invalid user name");
            return;
        }
        synchronized (this) {
            currentUser = userName;
        }
        callback.onSuccess();
    }

    /** Conversations live in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** The current account's conversation with a peer, created empty when new. */
    public synchronized EMConversation getConversation(String username) {
        Map<String, EMConversation> mine = conversations.get(currentUser);
        if (mine == null) {
            mine = new HashMap<>();
            conversations.put(currentUser, mine);
        }
        EMConversation conversation = mine.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            mine.put(username, conversation);
        }
        return conversation;
    }
}
