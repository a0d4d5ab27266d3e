// SKELETON: filled by issue 11
package com.ralmenia.linglong.EM;

/**
 * The app's chat client: logs the account into the chat server and keeps its state.
 */
public class ChatClient {
    private static final ChatClient INSTANCE = new ChatClient();
    private String currentUserName;

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public void login(String userName, String password) {
    }

    public void setCurrentUserName(String userName) {
        this.currentUserName = userName;
    }
}
