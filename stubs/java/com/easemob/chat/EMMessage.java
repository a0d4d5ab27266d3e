// Working replacement for the Easemob chat SDK's message (handed between screens as an extra); the SDK is not served.
package com.easemob.chat;

import java.io.Serializable;

/** One text message between two chat accounts. */
public class EMMessage implements Serializable {
    private String from;
    private String to;
    private String text;
    private long msgTime;
    private boolean unread = true;

    /** A text message from the logged-in account to {@code to}, not sent yet. */
    public static EMMessage createTxtSendMessage(String text, String to) {
        EMMessage message = new EMMessage();
        message.from = EMChatManager.getInstance().getCurrentUser();
        message.to = to;
        message.text = text;
        message.msgTime = System.currentTimeMillis();
        message.unread = false;
        return message;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    /** When it was sent, in milliseconds. */
    public long getMsgTime() {
        return msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }

    void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
