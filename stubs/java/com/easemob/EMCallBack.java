// Working replacement for the Easemob chat SDK (com.easemob) callback; the SDK is not served.
package com.easemob;

/** Outcome of an asynchronous chat call (login, logout, send). */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
