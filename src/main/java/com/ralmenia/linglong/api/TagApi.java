/*
 * Loads the tags of one type from tag/getTag and reports them as Tag.Tags through an
 * IResponseCallback. It posts type and app_id without any token, parses the body with Gson, and
 * separates three outcomes by error code. Code 0 goes to onSuccess, and -10002 replaces the stored
 * account with a new Account and leaves the callback uncalled. Any other code goes to onError with
 * the server's description, and transport failures send a fixed network-error message with code
 * -1.
 */
package com.ralmenia.linglong.api;

import com.google.gson.Gson;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.network.FormRequest;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.BaseResponse;
import com.ralmenia.linglong.model.Tag;
import com.ralmenia.linglong.utils.AppUtils;

import java.util.HashMap;

public class TagApi {
    private static final String TAG = TagApi.class.getSimpleName();

    public static void getTags(String type,final IResponseCallback<Tag.Tags> callback){
        HashMap<String, String> paramsMap=new HashMap<>();
        paramsMap.put("type",type);
        paramsMap.put("app_id","android");
        final String url = AppUtils.buildUrl(
                AppUtils.getBaseUrl(),
                "tag/getTag");
        AppUtils.logDebug(TAG, "url=" + url);
        FormRequest request=new FormRequest(
                Request.Method.POST, url,paramsMap,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(TAG,response);
                //解析数据
                Gson gson = new Gson();
                // Starts as null so that an exception from Gson leaves it null and falls into the
                // same null check as an empty body, instead of reaching getErrorCode.
                BaseResponse<Tag.Tags> resp = null;
                try {
                    resp = gson.fromJson(response,new TypeToken<BaseResponse<Tag.Tags>>(){}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty or unreadable answer is an error like a failed request.
                if (resp == null) {
                    if (callback != null) {
                        callback.onError("出现错误，请检查网络", -1);
                    }
                    return;
                }
                int errorCode = resp.getErrorCode();
                if (errorCode == 0) {
                    if (callback != null) {
                        callback.onSuccess(resp.getResult());
                    }
                } else if (errorCode == -10002) {
                    Account.setAccount(new Account());
                } else {
                    if (callback != null) {
                        callback.onError(resp.getDescription(), errorCode);
                    }
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError("出现错误，请检查网络", -1);
                }
            }
        });
        LinglongApplication.getInstance().getRequestQueue().add(request);
    }
}
