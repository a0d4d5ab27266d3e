package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.PostList;

import java.util.HashMap;

/**
 * Reports (type "1" a take-part, "2" a salon, with a reason key of ReportReasons) and the post
 * lists the report screens read.
 */
public class ReportService extends Api {

    public static void report(String type, String targetId, String reasonKey, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("type", type);
        params.put("targetId", targetId);
        params.put("reason", reasonKey);
        post("report/add", params, Object.class, callback);
    }

    /** The same call as {@link #report} under the name SalonDetailWebActivity uses. */
    public static void reportPost(String type, String postId, String reasonKey, IResponseCallback<Object> callback) {
        report(type, postId, reasonKey, callback);
    }

    /**
     * A salon's take-parts, a page at a time: filter 5 all, 6 by the people I follow, 3 those the
     * owner answered; sort 0 hottest, 1 newest. Folded take-parts are left out.
     */
    public static void getPosts(String salonId, String filter, String sort, String page, String perPage,
                                IResponseCallback<PostList> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("salonId", salonId);
        params.put("type", filter);
        params.put("sort", sort);
        params.put("page", page);
        params.put("size", perPage);
        post("post/queryPostsBySalonId", params, PostList.class, callback);
    }

    /** One take-part followed by its answers. */
    public static void getPostList(String postId, IResponseCallback<PostList> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("postId", postId);
        post("post/queryPostById", params, PostList.class, callback);
    }
}
