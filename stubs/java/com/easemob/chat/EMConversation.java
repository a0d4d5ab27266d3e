// Working replacement for the Easemob chat SDK (com.easemob.chat) conversation; the SDK is not served.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The messages the logged-in account exchanged with one other user, oldest first. */
public class EMConversation {
    private final String userName;
    private final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());

    public EMConversation(String userName) {
        this.userName = userName;
    }

    /** The other user of this conversation. */
    public String getUserName() {
        return userName;
    }

    public boolean isGroup() {
        return false;
    }

    /** The live list of messages, oldest first. */
    public List<EMMessage> getAllMessages() {
        return messages;
    }

    public EMMessage getLastMessage() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public EMMessage getMessage(int position) {
        return messages.get(position);
    }

    public EMMessage getMessage(String msgId) {
        synchronized (messages) {
            for (EMMessage m : messages) {
                if (m.getMsgId().equals(msgId)) {
                    return m;
                }
            }
        }
        return null;
    }

    public int getMsgCount() {
        return messages.size();
    }

    public int getAllMsgCount() {
        return messages.size();
    }

    /** Received messages not yet marked read. */
    public int getUnreadMsgCount() {
        int count = 0;
        synchronized (messages) {
            for (EMMessage m : messages) {
                if (m.direct == EMMessage.Direct.RECEIVE && m.isUnread()) {
                    count++;
                }
            }
        }
        return count;
    }

    public void markAllMessagesAsRead() {
        synchronized (messages) {
            for (EMMessage m : messages) {
                m.setUnread(false);
            }
        }
    }

    public void resetUnreadMsgCount() {
        markAllMessagesAsRead();
    }

    public void markMessageAsRead(String msgId) {
        EMMessage m = getMessage(msgId);
        if (m != null) {
            m.setUnread(false);
        }
    }

    /** Adds a message to this conversation only (nothing is sent). */
    public void addMessage(EMMessage message) {
        messages.add(message);
    }

    public void removeMessage(String msgId) {
        EMMessage m = getMessage(msgId);
        if (m != null) {
            messages.remove(m);
        }
    }

    public void clear() {
        messages.clear();
    }

    /** Every message is already in memory, so there is never an older page to load. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        return new ArrayList<>();
    }
}
