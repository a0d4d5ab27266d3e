package com.ralmenia.linglong.api;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(String msg, int code);
}
