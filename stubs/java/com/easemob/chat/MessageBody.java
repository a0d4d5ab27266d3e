// Working replacement for the Easemob chat SDK (com.easemob.chat) message body; the SDK is not served.
package com.easemob.chat;

import java.io.Serializable;

/** The content of an EMMessage. */
public abstract class MessageBody implements Serializable {
    private static final long serialVersionUID = 1L;
}
