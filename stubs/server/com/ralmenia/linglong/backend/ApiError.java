// Backend stand-in: a small in-memory server that answers the app's form posts; the real backend can't be had.
package com.ralmenia.linglong.backend;

/** A handler's refusal: becomes the envelope {errorCode: code, description: description, result: null}. */
public class ApiError extends RuntimeException {
    public static final int MISSING_PARAM = -10001;
    public static final int TOKEN_INVALID = -10002;
    public static final int NO_SUCH_USER = -10003;
    public static final int WRONG_PASSWORD = -10004;
    public static final int PHONE_TAKEN = -10005;
    public static final int BAD_PARAM = -10006;
    public static final int NOT_ALLOWED = -10007;
    public static final int NOT_FOUND = -404;
    public static final int SERVER_ERROR = -500;

    public final int code;

    public ApiError(int code, String description) {
        super(description);
        this.code = code;
    }
}
