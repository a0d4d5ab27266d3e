package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.BaseCommodityInfo;
import com.ralmenia.linglong.model.CommodityHeaderInfo;
import com.ralmenia.linglong.model.CommodityTag;
import com.ralmenia.linglong.model.Result;
import com.ralmenia.linglong.model.TagAndBuyResponse;

import java.util.HashMap;

/**
 * Shop calls: the shop tab's header, labels and daily specials, the goods by tag, a salon's goods
 * and the presale reminder.
 */
public class CommodityApi extends Api {

    /** A salon's goods, a page at a time. */
    public static void getCommodities(String salonId, String page, String size, IResponseCallback<Result> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("salonId", salonId);
        params.put("page", page);
        params.put("size", size);
        post("commodity/getBySalon", params, Result.class, callback);
    }

    /** Recommended salons with their goods, and the presales with my reminder state. */
    public static void getCommodityHeader(IResponseCallback<CommodityHeaderInfo> callback) {
        post("commodity/getHeader", getParamsMap(), CommodityHeaderInfo.class, callback);
    }

    /** The shop's labels and its daily specials. */
    public static void getTagAndBuy(IResponseCallback<TagAndBuyResponse> callback) {
        post("commodity/getTagAndBuy", getParamsMap(), TagAndBuyResponse.class, callback);
    }

    public static void getCommodityTag(IResponseCallback<CommodityTag> callback) {
        post("commodity/getTags", getParamsMap(), CommodityTag.class, callback);
    }

    /** Goods of one tag (0 = all tags), a page at a time. */
    public static void getCommodityTagInfoById(int page, int size, int tagId,
                                               IResponseCallback<BaseCommodityInfo> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        params.put("tagId", String.valueOf(tagId));
        post("commodity/getByTag", params, BaseCommodityInfo.class, callback);
    }

    /** Turns my reminder for a presale on when notice (its current state) is 0, else off. */
    public static void setAdvancesNotification(int advanceId, int notice, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("id", String.valueOf(advanceId));
        params.put("notice", String.valueOf(notice));
        post("commodity/setAdvanceNotice", params, Object.class, callback);
    }
}
