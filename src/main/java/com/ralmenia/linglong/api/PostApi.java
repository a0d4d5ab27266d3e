package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.PostList;

import java.util.HashMap;
import java.util.Map;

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

    /** Publishes a take-part or an answer, or updates the one named by "id"; the answer's "id" names it. */
    public static void addPost(Map<String, String> fields, IResponseCallback<Map> callback) {
        HashMap<String, String> params = getParamsMap();
        params.putAll(fields);
        post("post/add", params, Map.class, callback);
    }

    /** The salon owner folds (fold "1") or unfolds ("0") a take-part. */
    public static void foldPost(String postId, String fold, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("postId", postId);
        params.put("fold", fold);
        post("post/fold", params, Object.class, callback);
    }

    /** Deletes a take-part: the salon owner's or one's own. */
    public static void deletePost(String postId, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("postId", postId);
        post("post/delete", params, Object.class, callback);
    }
}
