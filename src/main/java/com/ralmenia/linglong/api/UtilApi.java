/*
 * Holds utility requests built on the Api base class. getSettings and getVersionUp each start from
 * getParamsMap(), add the app's version name, post a FormRequest and parse a BaseResponse with
 * Gson. getH5Bundle instead hands its endpoint, parameters, result class and callback to the
 * inherited post helper. getSettings reports nothing to a caller; on error code 0 it stores the
 * invitation code in preferences, and it ignores transport errors. getVersionUp reports through
 * its callback, with a fixed message and code -1 for both parse and transport failures.
 */
package com.ralmenia.linglong.api;

import com.google.gson.Gson;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.network.FormRequest;
import com.ralmenia.linglong.model.BaseResponse;
import com.ralmenia.linglong.model.H5Bundle;
import com.ralmenia.linglong.model.Settings;
import com.ralmenia.linglong.model.VersionUpInfo;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.PrefsUtils;

import java.util.HashMap;

public class UtilApi extends Api {
    private final static String TAG = UtilApi.class.getSimpleName();

    /**
     * Stores the server's invitation code under "pref_settings_invitation_code"; a non-zero error
     * code or a transport error leaves the stored value unchanged.
     */
    public static void getSettings() {
        HashMap<String, String> paramsMap = getParamsMap();
        paramsMap.put("version",LinglongApplication.getInstance().getVersionName());
        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), "util/setting");
        AppUtils.logDebug(TAG, "url=" + url);
        FormRequest request = new FormRequest(Request.Method.POST, url, paramsMap, new Response
                .Listener<String>() {

            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(TAG, response);

                try {
                    Gson gson = new Gson();
                    BaseResponse<Settings> resp = gson.fromJson(response,
                            new TypeToken<BaseResponse<Settings>>() {
                            }.getType());
                    int errorCode = resp.getErrorCode();
                    if (errorCode == 0) {
                        // getInvitationCode returns an int, so a null result throws here and is
                        // caught below rather than writing anything.
                        int invitationCode = resp.getResult().getInvitationCode();
                        PrefsUtils.put(
                                LinglongApplication.getInstance(),
                                "pref_settings_invitation_code",
                                invitationCode
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    
                    AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                }
            }
        }, new Response.ErrorListener() {

            // Transport errors are dropped without any report, so the stored settings simply stay
            // as they were last written.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        LinglongApplication.getInstance().getRequestQueue().add(request);
    }
    /**
     * Asks actauth/version about the running version name; the callback is used without a null
     * check, so callers must pass one.
     */
    public static void getVersionUp(final  IResponseCallback<VersionUpInfo> callback) {
        HashMap<String, String> paramsMap = getParamsMap();
        paramsMap.put("version",LinglongApplication.getInstance().getVersionName());
        
        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), "actauth/version");
        
        AppUtils.logDebug(TAG, "url=" + url);
        FormRequest request = new FormRequest(Request.Method.POST, url, paramsMap, new Response
                .Listener<String>() {
            
            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(TAG, response);

                try {
                    Gson gson = new Gson();
                    BaseResponse<VersionUpInfo> resp = gson.fromJson(response,
                            new TypeToken<BaseResponse<VersionUpInfo>>() {
                            }.getType());
                    int errorCode = resp.getErrorCode();
                    if (errorCode == 0) {
                        // As elsewhere, an exception thrown by the callback is caught below and
                        // followed by onError("网络错误", -1).
                        callback.onSuccess(resp.getResult());
                    } else {
                        callback.onError(resp.getDescription(), errorCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    
                    AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                    callback.onError("网络错误", -1);
                }
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError("网络错误", -1);
            }
        });

        LinglongApplication.getInstance().getRequestQueue().add(request);
    }

    /** The web page bundle that the local server serves under /dist/. */
    public static void getH5Bundle(IResponseCallback<H5Bundle> callback) {
        // Unlike the methods above, parsing and dispatch are left to post, which receives
        // H5Bundle.class in place of a TypeToken.
        post("util/getH5Bundle", getParamsMap(), H5Bundle.class, callback);
    }
}
