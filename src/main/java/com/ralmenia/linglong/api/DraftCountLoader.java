package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.ServerDate;

/**
 * What the salon editors load before they show or save a draft: my server draft count and the
 * server's time.
 */
public class DraftCountLoader extends Api {

    public static void load(IResponseCallback<Integer> callback) {
        post("draft/count", getParamsMap(), Integer.class, callback);
    }

    /** {@link SalonDraftApi#getServerDate} under the editor's name. */
    public static void getServerTime(IResponseCallback<ServerDate> callback) {
        SalonDraftApi.getServerDate(callback);
    }
}
