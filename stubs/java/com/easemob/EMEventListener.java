// Working replacement for the Easemob chat SDK (com.easemob) event listener; the SDK is not served.
package com.easemob;

/** Told about chat events, e.g. a new message for the logged-in account. */
public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
