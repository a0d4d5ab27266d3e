package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.PostList;

import java.util.HashMap;

/**
 * Take-part lists that are not the salon page's main list.
 */
public class PostApi extends Api {

    /** A salon's folded take-parts, a page at a time; type as in {@link ReportService#getPosts}. */
    public static void queryFoldedPostsBySalonId(String salonId, String type, String page, String size,
                                                 IResponseCallback<PostList> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("salonId", salonId);
        params.put("type", type);
        params.put("page", page);
        params.put("size", size);
        post("post/queryFoldedPostsBySalonId", params, PostList.class, callback);
    }
}
