// Working replacement for the Easemob chat SDK's message listener; the SDK is not served.
package com.easemob.chat;

/** Told, on the main thread, of each message that arrives for the logged-in account. */
public interface EMMessageListener {
    void onMessageReceived(EMMessage message);
}
