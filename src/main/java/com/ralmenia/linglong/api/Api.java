/*
 * Builds the request form and sends form POST requests through Volley, reading each JSON answer
 * with Gson as a BaseResponse of the wanted result type. Callers take a form from getParamsMap,
 * add their fields, then pass it to post with a path. Every request goes into the one request
 * queue held by LinglongApplication, and its outcome reaches the caller's IResponseCallback.
 */
package com.ralmenia.linglong.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.BaseResponse;
import com.ralmenia.linglong.network.FormRequest;
import com.ralmenia.linglong.utils.AppUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Base of the API classes: the form that every call starts from, and the one way a call is sent.
 */
public class Api {
    /**
     * Sent as app_id in every form.
     */
    public static final String APP_ID = "android";
    private static final String TAG = Api.class.getSimpleName();

    public static HashMap<String, String> getParamsMap() {
        HashMap<String, String> params = new HashMap<>();
        // The token is added only for a valid account; otherwise the form holds just app_id.
        if (Account.hasValidAccount()) {
            params.put("token", Account.getAccount().getToken());
        }
        params.put("app_id", APP_ID);
        return params;
    }

    /**
     * Posts params to "module/action" and reads the answer's result as resultType. errorCode 0
     * gives onSuccess(result), any other code onError(description, code); an unreadable answer
     * goes to the error log and, like a network failure, gives onError("网络错误", -1). callback
     * may be null.
     */
    protected static <T> FormRequest post(String path, HashMap<String, String> params, Class<T> resultType,
                                          final IResponseCallback<T> callback) {
        // Built at run time because T is erased, so for resultType PostList Gson reads a
        // BaseResponse<PostList>.
        final Type type = TypeToken.getParameterized(BaseResponse.class, resultType).getType();
        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), path);
        AppUtils.logDebug(TAG, "url=" + url);
        FormRequest request = new FormRequest(Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(TAG, response);
                BaseResponse<T> resp = null;
                // A parse failure is caught here and leaves resp null; Gson also returns null for
                // an empty body.
                try {
                    resp = new Gson().fromJson(response, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resp == null) {
                    // Saves the URL and the raw body to the error log before the callback runs.
                    AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                    if (callback != null) {
                        callback.onError("网络错误", -1);
                    }
                    return;
                }
                // Unreadable answers are logged even when there is no callback; readable ones with
                // no callback end here.
                if (callback == null) {
                    return;
                }
                // Only error code 0 counts as success, and its result is passed on as it is, null
                // included.
                if (resp.getErrorCode() == 0) {
                    callback.onSuccess(resp.getResult());
                } else {
                    callback.onError(resp.getDescription(), resp.getErrorCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure gets the same message and code -1 as an unreadable answer, so
                // callers cannot tell the two apart by code.
                if (callback != null) {
                    callback.onError("网络错误", -1);
                }
            }
        });
        // The request is queued and also returned to the caller.
        LinglongApplication.getInstance().getRequestQueue().add(request);
        return request;
    }
}
