package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.GetSubscribeResponse;

/**
 * Label subscriptions under the names the label screens use; each one is a
 * {@link SubscribeLabelsApi} call.
 */
public class AttentionApi extends Api {

    public static void getSubscribeStatus(String topicId, IResponseCallback<GetSubscribeResponse> callback) {
        SubscribeLabelsApi.getSubscribe(topicId, callback);
    }

    public static void subscribe(String topicId, IResponseCallback<Object> callback) {
        SubscribeLabelsApi.addSubscribeLabels(topicId, callback);
    }

    public static void unsubscribe(String topicId, IResponseCallback<Object> callback) {
        SubscribeLabelsApi.removeSubscribeLabels(topicId, callback);
    }

    /** Subscribes to several labels at once: ids joined by commas. */
    public static void subscribeLabels(String ids, IResponseCallback<Object> callback) {
        SubscribeLabelsApi.addSubscribeLabels(ids, callback);
    }
}
