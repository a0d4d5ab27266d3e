package com.ralmenia.linglong.model;

import com.ralmenia.linglong.api.base.BaseResponse;

/**
 * The whole answer of a goods page asked for through the request protocol (a shop category, the
 * earlier salons, a shop search).
 */
public class CommodityPageResponse extends BaseResponse {
    public BaseCommodityInfo result;
}
