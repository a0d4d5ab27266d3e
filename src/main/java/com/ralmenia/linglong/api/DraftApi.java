package com.ralmenia.linglong.api;

/**
 * The draft call under the name the salon editor uses; it is {@link SalonDraftApi#delete}.
 */
public class DraftApi extends Api {

    public static void delete(String draftId, IResponseCallback<Object> callback) {
        SalonDraftApi.delete(draftId, callback);
    }
}
