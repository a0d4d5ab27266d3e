// Working replacement for the Easemob chat SDK's conversation; the SDK is not served.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** The messages exchanged with one peer, oldest first. */
public class EMConversation {
    private final String username;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String username) {
        this.username = username;
    }

    /** The peer's chat account. */
    public String getUserName() {
        return username;
    }

    public synchronized int getUnreadMsgCount() {
        int unread = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                unread++;
            }
        }
        return unread;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    /** The latest message, or null when there is none. */
    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }
}
