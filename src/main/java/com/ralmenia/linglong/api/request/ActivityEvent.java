package com.ralmenia.linglong.api.request;

import com.ralmenia.linglong.api.protocal.ApiType;

/**
 * The answered request of BaseActivity.sendRequest, handed to onMessage/onMessageError with the
 * parameters it was sent with.
 */
public class ActivityEvent extends com.ralmenia.linglong.api.event.ActivityEvent {

    public ActivityEvent(ApiType type, MessageParams params) {
        super(type, params);
    }

    @Override
    public MessageParams getParams() {
        return (MessageParams) super.getParams();
    }
}
