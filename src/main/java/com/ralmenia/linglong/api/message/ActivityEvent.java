package com.ralmenia.linglong.api.message;

import com.ralmenia.linglong.api.protocal.ApiType;

/**
 * The answered request of BaseActivity.requestData, handed to onRequestSuccess/onRequestError.
 */
public class ActivityEvent extends com.ralmenia.linglong.api.event.ActivityEvent {

    public ActivityEvent(ApiType type, MessageParams params) {
        super(type, params);
    }
}
