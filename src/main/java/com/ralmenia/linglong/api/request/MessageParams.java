package com.ralmenia.linglong.api.request;

import com.ralmenia.linglong.api.protocal.RequestParams;

/**
 * RequestParams under the name BaseActivity.sendRequest takes.
 */
public class MessageParams extends RequestParams {

    public void putInt(String key, int value) {
        put(key, value);
    }
}
