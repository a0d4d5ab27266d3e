package com.ralmenia.linglong.api;

import com.android.volley.Request;
import com.ralmenia.linglong.model.ExploredSalon;
import com.ralmenia.linglong.model.ExploredUser;

import java.util.HashMap;

/**
 * The search calls; the returned request can be cancelled while it runs.
 */
public class SearchApi extends Api {

    /** One page of the users whose name matches keyword. */
    public static Request<String> searchUsers(String keyword, String page, String size, String type,
                                              IResponseCallback<ExploredUser.ExploredUserWrapper> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("size", size);
        params.put("type", type);
        return post("search/searchUsers", params, ExploredUser.ExploredUserWrapper.class, callback);
    }

    /** One page of the salons and take-parts whose text holds keyword. */
    public static Request<String> searchSalons(String keyword, String page, String size,
                                               IResponseCallback<ExploredSalon> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("size", size);
        return post("search/searchSalons", params, ExploredSalon.class, callback);
    }
}
