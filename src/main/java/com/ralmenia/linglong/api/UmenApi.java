/*
 * Sends two requests whose outcome the caller does not receive: getUmenBuriedPointInfo posts one
 * statistics record to statistic/add, and getUuid asks user/getUuid for a uuid and stores it in
 * preferences under "duiuuid". Neither method takes a callback. The first ignores the response
 * body and only logs transport errors, while the second writes the preference as a side effect
 * that other code can read later. Both build a form map, resolve the URL against the base URL and
 * enqueue a FormRequest on the application's shared queue.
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
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.PrefsUtils;

import java.util.HashMap;

public class UmenApi {
    private static final String TAG = UmenApi.class.getSimpleName();


    /**
     * All five values are posted as given under their own names, with no app_id or token added.
     */
    public static void getUmenBuriedPointInfo(
            String uuid,
            String view,
            String event,
            String actionId,
            String periodTime) {
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("uuid", uuid);
        paramsMap.put("view", view);
        paramsMap.put("event", event);
        paramsMap.put("actionId", actionId);
        paramsMap.put("periodTime", periodTime);


        final String url = AppUtils.buildUrl(
                AppUtils.getBaseUrl(),
                "statistic/add");

        AppUtils.logDebug(TAG, "url=" + url);

        FormRequest request = new FormRequest(
                Request.Method.POST,
                url,
                paramsMap,
                new Response.Listener<String>() {
                    // The body is not read, so the server's error code has no effect here.
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logDebug(TAG, error.getMessage());
                    }
                });

        LinglongApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sends the caller's uuid, plus the token when an account is valid, and expects a BaseResponse
     * whose result is an Account carrying the uuid to store.
     */
    public static void getUuid(
            String uuid
    ) {
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("uuid", uuid);
        if (Account.hasValidAccount()) {
            paramsMap.put("token", Account.getAccount().getToken());
        }
        final String url = AppUtils.buildUrl(
                AppUtils.getBaseUrl(),
                "user/getUuid");

        AppUtils.logDebug(TAG, "url=" + url);

        FormRequest request = new FormRequest(
                Request.Method.POST,
                url,
                paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            //解析数据 拿到UUID
                            Gson gson = new Gson();
                            BaseResponse<Account> resp = gson.fromJson(response,
                                    new TypeToken<BaseResponse<Account>>() {
                                    }.getType());
                            // The error code is not checked: any body that parses with a non-null
                            // result overwrites "duiuuid", while a null result throws inside the
                            // try, so the old value stays and the body is logged.
                            PrefsUtils.put(
                                    LinglongApplication.getInstance(),
                                    "duiuuid",
                                    resp.getResult().getUuid()
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "exception when parsing : " + response);
                            AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logDebug(TAG, error.getMessage());
                    }
                });

        LinglongApplication.getInstance().getRequestQueue().add(request);
    }
}
