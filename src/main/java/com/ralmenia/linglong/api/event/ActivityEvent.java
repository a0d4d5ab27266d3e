package com.ralmenia.linglong.api.event;

import com.ralmenia.linglong.api.protocal.ApiType;
import com.ralmenia.linglong.api.protocal.Request;
import com.ralmenia.linglong.api.protocal.RequestParams;

/**
 * A protocol request sent by a screen, handed back to it answered through BaseActivity.onEvent
 * (and the hook of the name it was sent under); its type is the request's ApiType.
 */
public class ActivityEvent extends Request {

    public ActivityEvent(ApiType type, RequestParams params) {
        super(type, params);
    }

    public ApiType getType() {
        return getApi();
    }
}
