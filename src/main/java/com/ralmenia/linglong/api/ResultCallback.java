package com.ralmenia.linglong.api;

/**
 * IResponseCallback under the name the older screens use; the API classes take IResponseCallback,
 * so a ResultCallback goes to them as it is.
 */
public interface ResultCallback<T> extends IResponseCallback<T> {
}
