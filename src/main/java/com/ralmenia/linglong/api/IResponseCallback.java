/*
 * Receives a request's outcome: either the parsed result, or a message with a code.
 */
package com.ralmenia.linglong.api;

public interface IResponseCallback<T> {
    void onSuccess(T result);

    void onError(String msg, int code);
}
