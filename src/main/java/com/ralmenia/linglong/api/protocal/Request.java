package com.ralmenia.linglong.api.protocal;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.api.Api;
import com.ralmenia.linglong.api.base.BaseResponse;
import com.ralmenia.linglong.network.FormRequest;
import com.ralmenia.linglong.utils.AppUtils;

import java.util.HashMap;

/**
 * One call of the request protocol: its type, its parameters and, once answered, the whole answer
 * read into the class its ApiType names. An answer that cannot be had or read becomes one with
 * errorCode -1 and description "网络错误", as the API classes report it.
 */
public class Request {

    /** Gets the request back once its answer is in. */
    public interface Callback {
        void onResult(Request request);
    }

    private static final String TAG = Request.class.getSimpleName();
    private static final String FAILURE = "{\"errorCode\":-1,\"description\":\"网络错误\"}";

    private final ApiType api;
    private final RequestParams params;
    private BaseResponse data;

    public Request(ApiType api, RequestParams params) {
        this.api = api;
        this.params = params;
    }

    public ApiType getApi() {
        return api;
    }

    public RequestParams getParams() {
        return params;
    }

    public BaseResponse getData() {
        return data;
    }

    public boolean isSuccess() {
        return data != null && data.getErrorCode() == 0;
    }

    /** Posts the parameters, with token and app_id, to the type's path. */
    public void send(final Callback callback) {
        HashMap<String, String> form = Api.getParamsMap();
        form.putAll(params.getFields());
        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), api.getPath());
        AppUtils.logDebug(TAG, "url=" + url);
        FormRequest request = new FormRequest(com.android.volley.Request.Method.POST, url, form,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logDebug(TAG, response);
                        try {
                            data = new Gson().fromJson(response, api.getResponseType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (data == null) {
                            AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                            data = new Gson().fromJson(FAILURE, api.getResponseType());
                        }
                        callback.onResult(Request.this);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        data = new Gson().fromJson(FAILURE, api.getResponseType());
                        callback.onResult(Request.this);
                    }
                });
        LinglongApplication.getInstance().getRequestQueue().add(request);
    }
}
