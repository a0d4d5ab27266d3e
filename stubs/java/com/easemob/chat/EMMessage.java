// Working replacement for the Easemob chat SDK's message (handed between screens as an extra); the SDK is not served.
package com.easemob.chat;

import java.io.Serializable;

/** One chat message. */
public class EMMessage implements Serializable {
    private boolean unread = true;
    private String from;

    public boolean isUnread() {
        return unread;
    }

    /** The chat name of the sender. */
    public String getFrom() {
        return from;
    }
}
