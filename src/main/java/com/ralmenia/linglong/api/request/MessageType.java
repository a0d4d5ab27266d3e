package com.ralmenia.linglong.api.request;

import com.ralmenia.linglong.api.protocal.ApiType;

/**
 * The ApiTypes sent through BaseActivity.sendRequest, under the names its screens use.
 */
public final class MessageType {
    public static final ApiType SET_PUSH_CONFIG = ApiType.SET_PUSH_CONFIG;

    private MessageType() {
    }
}
