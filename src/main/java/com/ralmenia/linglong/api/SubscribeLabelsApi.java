/*
 * Sends the subscription requests by hand instead of through the Api helpers. Each method fills a
 * fresh form map, builds the URL from AppUtils' base URL and an endpoint path, wraps both in a
 * FormRequest with a success and an error listener, and adds it to the application's request
 * queue. The success listener logs the raw body, parses it with Gson into a BaseResponse and
 * dispatches on its error code: 0 goes to onSuccess, and other codes besides the one handled
 * separately go to onError with the server's description. Parse failures and network failures both
 * reach onError with code -1.
 */
package com.ralmenia.linglong.api;

import android.util.Log;

import com.google.gson.Gson;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.network.FormRequest;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.BaseResponse;
import com.ralmenia.linglong.model.GetSubscribeResponse;
import com.ralmenia.linglong.utils.AppUtils;

import java.util.HashMap;

/**
 * Adds, removes and reads subscriptions. In all three methods the token is read without a
 * hasValidAccount check. Error code -10002 replaces the stored account with an empty Account and
 * does not call the callback. The caller gets neither onSuccess nor onError for that code.
 */
public class SubscribeLabelsApi {
    /**
     * This tag is used for both the raw-response info log and the parse-failure error log.
     */
    private static final String TAG = SubscribeLabelsApi.class.getSimpleName();

    /**
     * Subscribes to value. The result is parsed as a plain Object, so Gson yields maps, lists or
     * primitives rather than a model class.
     */
    public static void addSubscribeLabels(String value,final IResponseCallback<Object> callback){
        // The map is fresh, so none of the base params that getParamsMap supplies in the Api
        // subclasses are sent; only the keys put below go out.
        HashMap<String, String> paramsMap = new HashMap<>();

        // The token is read when the request is built, so a later change of account does not alter
        // what this request carries.
        paramsMap.put("token", Account.getAccount().getToken());
        paramsMap.put("value", value);
        paramsMap.put("app_id", "android");
        // The base URL is looked up on every call rather than kept in this class.
        final String url = AppUtils.buildUrl(
                AppUtils.getBaseUrl(),
                "subscribe/add");
        FormRequest request = new FormRequest(
                Request.Method.POST,
                url,
                paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo(TAG, response);

                        try {
                            Gson gson = new Gson();
                            BaseResponse<Object> resp = gson.fromJson(response,
                                    new TypeToken<BaseResponse<Object>>() {
                                    }.getType());
                            // If the body is empty, Gson returns null and this line throws; the
                            // catch below then turns that into onError("", -1).
                            int errorCode = resp.getErrorCode();
                            if (errorCode == 0) {
                                // Every use of the callback is null-guarded, so a caller may pass
                                // null to send the request and ignore its outcome.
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

                        } catch (Exception e) {
                            // This catches any exception in the try block, including one thrown
                            // inside the caller's onSuccess. In that case onError("", -1) is
                            // called as well, after onSuccess has already run.
                            e.printStackTrace();
                            Log.e(TAG, "exception when parsing : " + response);
                            if (callback != null) {
                                callback.onError("", -1);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // Volley-level failures, such as no connection, a timeout or an HTTP
                            // error status, arrive here with a fixed user-facing message and code
                            // -1. That is the same code a parse failure gets, so only the message
                            // tells the two apart.
                            callback.onError("出现错误，请检查网络", -1);
                        }
                    }
                });

        // Adding the request to the queue starts it. The method returns at once, and the outcome
        // arrives later through one of the two listeners.
        LinglongApplication.getInstance().getRequestQueue().add(request);

    }
    /**
     * Removes by id, where adding takes value. The form and response handling otherwise match
     * addSubscribeLabels.
     */
    public static void removeSubscribeLabels(String id,final IResponseCallback<Object> callback){
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("token", Account.getAccount().getToken());
        // The key is "id" rather than "value"; AttentionApi.unsubscribe passes the same topic id
        // that AttentionApi.subscribe sent as the value.
        paramsMap.put("id", id);
        paramsMap.put("app_id", "android");
        final String url = AppUtils.buildUrl(
                AppUtils.getBaseUrl(),
                "subscribe/unadd");
        FormRequest request = new FormRequest(
                Request.Method.POST,
                url,
                paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw body is logged before parsing, so it is visible even when
                        // parsing fails.
                        AppUtils.logInfo(TAG, response);

                        try {
                            Gson gson = new Gson();
                            BaseResponse<Object> resp = gson.fromJson(response,
                                    new TypeToken<BaseResponse<Object>>() {
                                    }.getType());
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

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "exception when parsing : " + response);
                            if (callback != null) {
                                callback.onError("", -1);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onError("出现错误，请检查网络", -1);
                        }
                    }
                });

        LinglongApplication.getInstance().getRequestQueue().add(request);

    }
    /**
     * Unlike the other two methods, this sends no app_id.
     */
    public static void getSubscribe(String id,final IResponseCallback<GetSubscribeResponse> callback){
        HashMap<String, String> paramsMap = new HashMap<>();

        // The token is read with the same lookup as the other two methods.
        paramsMap.put("token", Account.getAccount().getToken());
        paramsMap.put("id", id);
        final String url = AppUtils.buildUrl(
                AppUtils.getBaseUrl(),
                "subscribe/get");
        FormRequest request = new FormRequest(
                Request.Method.POST,
                url,
                paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logInfo(TAG, response);

                        try {
                            Gson gson = new Gson();
                            // The TypeToken keeps the generic argument at runtime; without it,
                            // Gson could not tell that the result is a GetSubscribeResponse and
                            // would build a map instead.
                            BaseResponse<GetSubscribeResponse> resp = gson.fromJson(response,
                                    new TypeToken<BaseResponse<GetSubscribeResponse>>() {
                                    }.getType());
                            int errorCode = resp.getErrorCode();
                            if (errorCode == 0) {
                                if (callback != null) {
                                    // If the body has no result field, Gson leaves it null, and
                                    // onSuccess receives null.
                                    callback.onSuccess(resp.getResult());
                                }
                            } else if (errorCode == -10002) {
                                Account.setAccount(new Account());
                            } else {
                                if (callback != null) {
                                    callback.onError(resp.getDescription(), errorCode);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "exception when parsing : " + response);
                            if (callback != null) {
                                callback.onError("", -1);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // As in the other two methods, the network failure message comes with
                            // code -1.
                            callback.onError("出现错误，请检查网络", -1);
                        }
                    }
                });

        // The request runs asynchronously, the same way as the add and remove calls.
        LinglongApplication.getInstance().getRequestQueue().add(request);

    }
}
