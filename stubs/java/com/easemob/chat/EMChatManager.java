// Working replacement for the Easemob chat SDK (com.easemob.chat), an in-memory chat store inside this process; the SDK is not served.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps, per account, the conversations with other users, in memory for the life of the
 * process. {@link #login} succeeds for any non-empty user name and makes it the current account;
 * {@link #sendMessage} files the message in the sender's conversation and a received, unread
 * copy in the receiver's. Callbacks run on the calling thread before the call returns.
 * {@link #importMessage} files a message (e.g. one from the service account) as if it had
 * arrived; listeners hear of messages received by the current account.
 */
public class EMChatManager {
    public static final int ERROR_INVALID_USER_NAME = 101;
    public static final int ERROR_NOT_LOGGED_IN = 201;
    public static final int ERROR_INVALID_RECEIVER = 500;

    private static final EMChatManager INSTANCE = new EMChatManager();

    /** account -> (other user -> conversation). */
    private final Map<String, Map<String, EMConversation>> store = new HashMap<>();
    private final List<EMEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String currentUser;

    EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Logs {@code userName} in (any non-empty name); the callback runs before this returns. */
    public void login(String userName, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(userName)) {
            if (callback != null) {
                callback.onError(ERROR_INVALID_USER_NAME, "invalid user name");
            }
            return;
        }
        currentUser = userName;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout() {
        currentUser = null;
    }

    public void logout(EMCallBack callback) {
        logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        logout(callback);
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    /** The logged-in user name, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    /** Conversations are always in memory; nothing to load. */
    public void loadAllConversations() {
    }

    /** The current account's conversation with {@code username}, created empty if new. */
    public synchronized EMConversation getConversation(String username) {
        return conversationOf(accountKey(currentUser), username);
    }

    /** The current account's conversations that hold at least one message, by other user. */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        Hashtable<String, EMConversation> result = new Hashtable<>();
        Map<String, EMConversation> mine = store.get(accountKey(currentUser));
        if (mine != null) {
            for (Map.Entry<String, EMConversation> e : mine.entrySet()) {
                if (e.getValue().getMsgCount() > 0) {
                    result.put(e.getKey(), e.getValue());
                }
            }
        }
        return result;
    }

    /** Unread received messages over all of the current account's conversations. */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        Map<String, EMConversation> mine = store.get(accountKey(currentUser));
        if (mine != null) {
            for (EMConversation c : mine.values()) {
                count += c.getUnreadMsgCount();
            }
        }
        return count;
    }

    public synchronized void markAllConversationsAsRead() {
        Map<String, EMConversation> mine = store.get(accountKey(currentUser));
        if (mine != null) {
            for (EMConversation c : mine.values()) {
                c.markAllMessagesAsRead();
            }
        }
    }

    /** Removes the current account's conversation with {@code username}. */
    public synchronized boolean deleteConversation(String username) {
        Map<String, EMConversation> mine = store.get(accountKey(currentUser));
        return mine != null && mine.remove(username) != null;
    }

    /** Empties the current account's conversation with {@code username}. */
    public synchronized boolean clearConversation(String username) {
        Map<String, EMConversation> mine = store.get(accountKey(currentUser));
        EMConversation c = mine == null ? null : mine.get(username);
        if (c == null) {
            return false;
        }
        c.clear();
        return true;
    }

    /** Sends from the current account; throws when not logged in or without a receiver. */
    public void sendMessage(EMMessage message) throws EaseMobException {
        String error = deliver(message);
        if (error != null) {
            throw new EaseMobException(errorCode(error), error);
        }
    }

    /** Sends from the current account; the callback runs before this returns. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        String error = deliver(message);
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onError(errorCode(error), error);
        }
    }

    /**
     * Files a message as it stands: a RECEIVE message in its receiver's conversation with the
     * sender, a SEND message in its sender's. A received message for the current account is
     * reported to the listeners.
     */
    public void importMessage(EMMessage message, boolean needUpdateConversation) {
        boolean received = message.direct == EMMessage.Direct.RECEIVE;
        String account;
        synchronized (this) {
            account = received ? message.getTo() : message.getFrom();
            if (account == null) {
                account = currentUser;
            }
            if (message.getUserName() == null) {
                return;
            }
            EMConversation c = conversationOf(accountKey(account), message.getUserName());
            if (c.getMessage(message.getMsgId()) == null) {
                c.addMessage(message);
            }
        }
        if (received && account != null && account.equals(currentUser)) {
            notifyNewMessage(message);
        }
    }

    public void registerEventListener(EMEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /** Returns an error text, or null when the message was sent. */
    private String deliver(EMMessage message) {
        String from = currentUser;
        if (from == null) {
            message.status = EMMessage.Status.FAIL;
            return "not logged in";
        }
        String to = message.getTo();
        if (TextUtils.isEmpty(to)) {
            message.status = EMMessage.Status.FAIL;
            return "no receiver";
        }
        synchronized (this) {
            message.setFrom(from);
            message.direct = EMMessage.Direct.SEND;
            message.setUnread(false);
            message.status = EMMessage.Status.SUCCESS;
            EMConversation mine = conversationOf(from, to);
            if (mine.getMessage(message.getMsgId()) == null) {
                mine.addMessage(message);
            }
            if (to.equals(from)) {
                return null;
            }
            conversationOf(to, from).addMessage(message.receivedCopy());
        }
        return null;
    }

    private void notifyNewMessage(EMMessage message) {
        EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
        for (EMEventListener l : listeners) {
            l.onEvent(event);
        }
    }

    private static int errorCode(String error) {
        return "not logged in".equals(error) ? ERROR_NOT_LOGGED_IN : ERROR_INVALID_RECEIVER;
    }

    private static String accountKey(String account) {
        return account == null ? "" : account;
    }

    private EMConversation conversationOf(String account, String other) {
        Map<String, EMConversation> conversations = store.get(account);
        if (conversations == null) {
            conversations = new LinkedHashMap<>();
            store.put(account, conversations);
        }
        EMConversation c = conversations.get(other);
        if (c == null) {
            c = new EMConversation(other);
            conversations.put(other, c);
        }
        return c;
    }
}
