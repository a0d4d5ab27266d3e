package com.ralmenia.linglong.EM;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.utils.AppUtils;

/**
 * The app's chat client: logs the signed-in account into the chat server (as "linglong_" + user
 * id) and passes each chat message that arrives on to the screens: the local broadcast
 * "easemob.has.new.msg" (extra "msg") and "ACTION_SET_MSG_ICON", which lights the Messages tab.
 */
public class ChatClient {
    public static final String ACTION_NEW_CHAT_MESSAGE = "easemob.has.new.msg";
    private static final String TAG = ChatClient.class.getSimpleName();
    private static final ChatClient INSTANCE = new ChatClient();
    private String currentUserName;

    private ChatClient() {
        EMChatManager.getInstance().addMessageListener(new NewMessageListener());
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    /** True when the chat session is the signed-in account's. */
    public boolean isLoggedIn() {
        return Account.hasValidAccount()
                && ("linglong_" + Account.getAccount().getUserid()).equals(EMChatManager.getInstance().getCurrentUser());
    }

    public boolean isConnected() {
        return isLoggedIn() && EMChatManager.getInstance().isConnected();
    }

    public void login(final String userName, String password) {
        EMChatManager.getInstance().login(userName, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                setCurrentUserName(userName);
                EMChatManager.getInstance().loadAllConversations();
            }

            @Override
            public void onError(int code, String message) {
                AppUtils.logDebug(TAG, "chat login failed: " + code + " " + message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    public void setCurrentUserName(String userName) {
        this.currentUserName = userName;
    }

    /** Broadcasts each arriving chat message to the screens. */
    private static class NewMessageListener implements EMMessageListener {
        @Override
        public void onMessageReceived(EMMessage message) {
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(LinglongApplication.getInstance());
            Intent intent = new Intent(ACTION_NEW_CHAT_MESSAGE);
            intent.putExtra("msg", message);
            broadcasts.sendBroadcast(intent);
            broadcasts.sendBroadcast(new Intent("ACTION_SET_MSG_ICON"));
        }
    }
}
