package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.DutyResponse;

/**
 * The chat calls: the duty officer who answers in the official chat, and the sign-up of my chat
 * account that lets me receive chat messages.
 */
public class ChatApi extends Api {

    /** Makes sure my chat account exists; the answer is not needed. */
    public static void receiverChat() {
        post("chat/receiverChat", getParamsMap(), Object.class, null);
    }

    public static void getDutyInfo(IResponseCallback<DutyResponse> callback) {
        post("chat/getDutyInfo", getParamsMap(), DutyResponse.class, callback);
    }
}
