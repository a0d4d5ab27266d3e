/*
 * Lists the calls of the request protocol, each pairing a backend path with the class its whole
 * answer is read into. Request.send posts to getPath() and gives getResponseType() to Gson, both
 * for the real answer and for the built failure answer. Calls whose answer carries no result use
 * BaseResponse itself.
 */
package com.ralmenia.linglong.api.protocal;

import com.ralmenia.linglong.api.base.BaseResponse;
import com.ralmenia.linglong.model.CommodityPageResponse;
import com.ralmenia.linglong.model.GrassResponse;
import com.ralmenia.linglong.model.HotUserMasterResponse;

/**
 * The calls of the request protocol (BaseFragment.sendRequest, BaseActivity.sendRequest and
 * requestData): each names its "module/action" path and the class its whole answer is read into.
 */
public enum ApiType {
    SEND_VOICE_CODE("user/sendVoiceCode", BaseResponse.class),
    FIND_PASSWORD("user/findPassword", BaseResponse.class),
    HOTUSER_LATELY("user/getHotUsers", HotUserMasterResponse.class),
    GET_GRASS("salon/getGrass", GrassResponse.class),
    SET_PUSH_CONFIG("user/setPushConfig", BaseResponse.class),
    COMMODITY_BY_TAG("commodity/getByTag", CommodityPageResponse.class),
    COMMODITY_PREVIOUS("commodity/getPrevious", CommodityPageResponse.class),
    COMMODITY_SEARCH("commodity/search", CommodityPageResponse.class);

    private final String path;
    /**
     * Bounded by BaseResponse because Request.isSuccess reads errorCode from whatever Gson builds
     * into this class.
     */
    private final Class<? extends BaseResponse> responseType;

    ApiType(String path, Class<? extends BaseResponse> responseType) {
        this.path = path;
        this.responseType = responseType;
    }

    public String getPath() {
        return path;
    }

    public Class<? extends BaseResponse> getResponseType() {
        return responseType;
    }
}
