package com.ralmenia.linglong.api.message;

import com.ralmenia.linglong.api.protocal.ApiType;

/**
 * The ApiTypes sent through BaseActivity.requestData, under the names its screens use.
 */
public final class MessageType {
    public static final ApiType GET_GRASS = ApiType.GET_GRASS;

    private MessageType() {
    }
}
