package com.ralmenia.linglong.model;

/**
 * The backend's answer envelope: errorCode 0 is success, -10002 a missing or stale login.
 */
public class BaseResponse<T> {
    private int errorCode;
    private String description;
    private T result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    public T getResult() {
        return result;
    }
}
