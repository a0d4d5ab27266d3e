/*
 * Each method starts from the base params of getParamsMap, adds its own keys, and posts them to a
 * comment endpoint. The callback then receives the parsed answer.
 */
package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.CommentList;

import java.util.HashMap;

/**
 * Comments on a take-part: a page of them, writing one, deleting one's own.
 */
public class CommentApi extends Api {

    /**
     * page and size are sent exactly as the strings given, and the answer parses into a
     * CommentList.
     */
    public static void getComments(String postId, String page, String size, IResponseCallback<CommentList> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("postId", postId);
        params.put("page", page);
        params.put("size", size);
        post("comment/list", params, CommentList.class, callback);
    }

    public static void addComment(String postId, String content, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("postId", postId);
        params.put("content", content);
        post("comment/add", params, Object.class, callback);
    }

    /**
     * This is keyed by the comment's own id, not by the take-part's id.
     */
    public static void deleteComment(String commentId, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("commentId", commentId);
        post("comment/delete", params, Object.class, callback);
    }
}
