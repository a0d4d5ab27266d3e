// Working replacement for the Easemob chat SDK (com.easemob) exception; the SDK is not served.
package com.easemob.exceptions;

/** A failed chat call, with an error code. */
public class EaseMobException extends Exception {
    private int errorCode = -1;

    public EaseMobException() {
    }

    public EaseMobException(String message) {
        super(message);
    }

    public EaseMobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
