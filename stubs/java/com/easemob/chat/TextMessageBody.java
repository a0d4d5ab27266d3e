// Working replacement for the Easemob chat SDK (com.easemob.chat) text body; the SDK is not served.
package com.easemob.chat;

/** A text message's content. */
public class TextMessageBody extends MessageBody {
    private static final long serialVersionUID = 1L;
    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}
