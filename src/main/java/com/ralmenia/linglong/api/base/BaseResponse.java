package com.ralmenia.linglong.api.base;

/**
 * The backend's answer envelope without its result: errorCode 0 is success. Subclasses declare
 * their own typed {@code result} field.
 */
public class BaseResponse {
    public int errorCode;
    public String description;

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }
}
