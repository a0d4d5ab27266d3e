package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.Result;

/**
 * The commodity call under the name SalonDetailActivity uses; it is {@link CommodityApi#getCommodities}.
 */
public class PostService extends Api {

    /** The first page of up to limit commodities of a salon; the commodity call takes no cache flag. */
    public static void getCommodities(String salonId, String isCache, String limit, IResponseCallback<Result> callback) {
        CommodityApi.getCommodities(salonId, "1", limit, callback);
    }
}
