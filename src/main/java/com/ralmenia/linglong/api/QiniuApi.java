package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.QiniuToken;

/**
 * The upload token: an image upload goes to the upload host with it and is served afterwards
 * from the image host under its key.
 */
public class QiniuApi extends Api {

    public static void getQiniuToken(IResponseCallback<QiniuToken> callback) {
        post("upload/getToken", getParamsMap(), QiniuToken.class, callback);
    }
}
