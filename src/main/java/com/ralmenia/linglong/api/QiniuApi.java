package com.ralmenia.linglong.api;

import android.util.Base64;

import com.ralmenia.linglong.model.QiniuToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The upload token: an image upload goes to the upload host with it and is served afterwards
 * from the image host under its key.
 */
public class QiniuApi extends Api {

    public static void getQiniuToken(IResponseCallback<QiniuToken> callback) {
        post("upload/getToken", getParamsMap(), QiniuToken.class, callback);
    }

    /** Uploads an image under key (null: the host makes one); the answer's "key" names it on the image host. */
    public static void upload(String token, String key, byte[] bytes, IResponseCallback<Map> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("token", token);
        params.put("key", key);
        params.put("file", Base64.encodeToString(bytes, Base64.NO_WRAP));
        post("upload/put", params, Map.class, callback);
    }
}
