package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.ServerDate;

import java.util.HashMap;

/**
 * Salon drafts kept on the server, and the server's clock that drafts and countdowns go by.
 */
public class SalonDraftApi extends Api {

    public static void delete(String draftId, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("draftId", draftId);
        post("draft/delete", params, Object.class, callback);
    }

    /** The server's time (systime, ms). */
    public static void getServerDate(IResponseCallback<ServerDate> callback) {
        post("util/getServerTime", getParamsMap(), ServerDate.class, callback);
    }
}
