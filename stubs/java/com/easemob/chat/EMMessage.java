// Working replacement for the Easemob chat SDK's message (handed between screens as an extra); the SDK is not served.
package com.easemob.chat;

import java.io.Serializable;

/** One chat message. */
public class EMMessage implements Serializable {
    private boolean unread = true;

    public boolean isUnread() {
        return unread;
    }
}
