package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.BaseMessageV2;

import java.util.HashMap;
import java.util.Map;

/**
 * The message calls: a page of my messages of some categories, marking messages read, ignoring a
 * whole category.
 */
public class MessageApi extends Api {

    /** categories: one category id or several joined by commas. */
    public static void getMessages(String categories, String page, String size, IResponseCallback<BaseMessageV2> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("type", categories);
        params.put("page", page);
        params.put("size", size);
        post("message/getMessages", params, BaseMessageV2.class, callback);
    }

    /** ids: "type:id" of each message, joined by commas. */
    public static void markAsRead(String ids, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("ids", ids);
        post("message/read", params, Object.class, callback);
    }

    /** markAsRead for one message. */
    public static void readMessage(String id, IResponseCallback<Object> callback) {
        markAsRead(id, callback);
    }

    /** Marks all my messages of the category read. */
    public static void ignoreAll(String categoryId, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("type", categoryId);
        post("message/ignoreAll", params, Object.class, callback);
    }

    /** My unread messages: {category id: count}, for the categories that have any. */
    public static void getUnreadCount(IResponseCallback<Map> callback) {
        post("message/getUnreadCount", getParamsMap(), Map.class, callback);
    }
}
