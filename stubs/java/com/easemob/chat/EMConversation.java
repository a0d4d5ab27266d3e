// Working replacement for the Easemob chat SDK's conversation; the SDK is not served.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** The messages exchanged with one peer. */
public class EMConversation {
    private final String username;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String username) {
        this.username = username;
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
}
