/*
 * Fetches special-topic data and hot labels from the server, one static method per endpoint, and
 * every method follows the same path. It builds a form parameter map, adding the account token
 * only when Account reports a valid account. It resolves the endpoint against the base URL, posts
 * a FormRequest through the application's shared request queue, and reports back through an
 * IResponseCallback that may be null. Responses are parsed with Gson into a BaseResponse wrapper:
 * error code 0 hands the result to onSuccess, and any other code hands the server's description
 * and code to onError. Parse failures and transport failures both report code -1, and parse
 * failures also save the URL and raw body to the error log.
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
import com.ralmenia.linglong.model.HotLabelResponse;
import com.ralmenia.linglong.model.SingleSpecial;
import com.ralmenia.linglong.model.SpecialByLabel;
import com.ralmenia.linglong.model.SpecialByPage;
import com.ralmenia.linglong.utils.AppUtils;

import java.util.HashMap;

/**
 * Stateless collection of static request methods; the log tag is its only field.
 */
public class SpecialApi {
    private static final String TAG = SpecialApi.class.getSimpleName();

    /**
     * Requests one special by id from special/get; a signed-in user posts token, app_id and id, an
     * anonymous one only app_id and id.
     */
    public static void getSingleSpecial(String id, final IResponseCallback<SingleSpecial> callback) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Only a valid account adds its token, so anonymous users can call this too; the check
        // runs at call time, so signing in between calls changes later requests.
        if (Account.hasValidAccount()) {
            paramsMap.put("token", Account.getAccount().getToken());
        }

        // app_id is fixed to "android" in every method of this class except getHotLabels.
        paramsMap.put("app_id", "android");
        paramsMap.put("id", id);

        // Final because the response listener captures it to write the error log entry.
        final String url = AppUtils.buildUrl(
                AppUtils.getBaseUrl(),
                "special/get");

        AppUtils.logDebug(TAG, "url=" + url);

        // The request runs asynchronously; this method returns before either listener runs, so
        // results only come back through the callback.
        FormRequest request = new FormRequest(
                Request.Method.POST,
                url,
                paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logDebug(TAG, response);

                        try {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic argument
                            // SingleSpecial at runtime, which erasure would otherwise lose, so
                            // Gson can build the result object.
                            BaseResponse<SingleSpecial> resp = gson.fromJson(response, new TypeToken<BaseResponse<SingleSpecial>>() {
                            }.getType());
                            // If Gson returns null, as it does for an empty body, this call throws
                            // and the catch below reports it like malformed JSON.
                            int errorCode = resp.getErrorCode();
                            // Zero is the only success code: errorCode 0 gives onSuccess(result),
                            // while for example errorCode 3 gives onError(description, 3).
                            if (errorCode == 0) {
                                if (callback != null) {
                                    // The result is passed on as parsed, so a body with error code
                                    // 0 but no result field reaches onSuccess with null.
                                    callback.onSuccess(resp.getResult());
                                }
                            } else {
                                // Non-zero codes pass the server's description and code through
                                // unchanged.
                                if (callback != null) {
                                    callback.onError(resp.getDescription(), errorCode);
                                }
                            }

                        } catch (Exception e) {
                            // The try also covers the callbacks, so an exception thrown from
                            // onSuccess lands here too and is followed by onError("", -1).
                            e.printStackTrace();
                            Log.e(TAG, "exception when parsing : " + response);
                            if (callback != null) {
                                callback.onError("", -1);
                            }

                            // The entry joins the request URL and the raw body with "--", so the
                            // endpoint can be matched to the payload that broke parsing.
                            AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures, including HTTP error statuses, get a fixed
                        // network-error message and code -1, the same code a parse failure gets;
                        // only the message, which is empty for parsing, tells them apart.
                        if (callback != null) {
                            callback.onError("出现错误，请检查网络", -1);
                        }
                    }
                });

        // Nothing is sent until the request joins the application-wide queue here.
        LinglongApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Lists specials for a label from special/getByLabel; parsing and error handling match
     * getSingleSpecial, with SpecialByLabel as the result type.
     */
    public static void getSpecialsByLabel(final String label, final IResponseCallback<SpecialByLabel> callback) {
        HashMap<String, String> paramsMap = new HashMap<>();

        if (Account.hasValidAccount()) {
            paramsMap.put("token", Account.getAccount().getToken());
        }
        paramsMap.put("app_id", "android");
        // A null label is left out of the form rather than posted.
        if (label != null) {
            paramsMap.put("label", label);
        }


        final String url = AppUtils.buildUrl(
                AppUtils.getBaseUrl(),
                "special/getByLabel");

        AppUtils.logDebug(TAG, "专题" + "url=" + url);

        FormRequest request = new FormRequest(
                Request.Method.POST,
                url,
                paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logDebug(TAG, response);

                        try {
                            Gson gson = new Gson();
                            BaseResponse<SpecialByLabel> resp = gson.fromJson(response, new TypeToken<BaseResponse<SpecialByLabel>>() {
                            }.getType());
                            int errorCode = resp.getErrorCode();
                            if (errorCode == 0) {
                                if (callback != null) {
                                    callback.onSuccess(resp.getResult());
                                }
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

                            AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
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
     * Takes the same parameters and returns the same SpecialByLabel type as getSpecialsByLabel;
     * only the endpoint differs, special/getMLabel instead of special/getByLabel.
     */
    public static void getMainSpecialsByLabel(final String label, final IResponseCallback<SpecialByLabel> callback) {
        HashMap<String, String> paramsMap = new HashMap<>();

        if (Account.hasValidAccount()) {
            paramsMap.put("token", Account.getAccount().getToken());
        }
        paramsMap.put("app_id", "android");
        if (label != null) {
            paramsMap.put("label", label);
        }


        final String url = AppUtils.buildUrl(
                AppUtils.getBaseUrl(),
                "special/getMLabel");

        AppUtils.logDebug(TAG, "专题" + "url=" + url);

        FormRequest request = new FormRequest(
                Request.Method.POST,
                url,
                paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logDebug(TAG, response);

                        try {
                            Gson gson = new Gson();
                            // Sharing SpecialByLabel with getSpecialsByLabel means both endpoints
                            // must answer in the same JSON shape for parsing to succeed.
                            BaseResponse<SpecialByLabel> resp = gson.fromJson(response, new TypeToken<BaseResponse<SpecialByLabel>>() {
                            }.getType());
                            int errorCode = resp.getErrorCode();
                            if (errorCode == 0) {
                                if (callback != null) {
                                    callback.onSuccess(resp.getResult());
                                }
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

                            AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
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
     * Fetches one page of specials; page, size and label are posted as given, so page "2", size
     * "10" and label "art" post the pairs page=2, size=10 and label=art beside app_id and the
     * optional token.
     */
    public static void getSpecialsByPage(final String page, final String size, String label,
                                         final IResponseCallback<SpecialByPage> callback,
                                         boolean isAdvert) {
        HashMap<String, String> paramsMap = new HashMap<>();

        if (Account.hasValidAccount()) {
            paramsMap.put("token", Account.getAccount().getToken());
        }
        paramsMap.put("app_id", "android");
        // Each of label, page and size goes in unconditionally, unlike the null-checked label in
        // the two label methods.
        paramsMap.put("label", label);
        paramsMap.put("page", page);
        paramsMap.put("size", size);

        final String url;
        // isAdvert true selects special/getByPage and false selects special/getByMPage; parameters
        // and response handling are identical either way.
        if (isAdvert) {
            url = AppUtils.buildUrl(AppUtils.getBaseUrl(),
                    "special/getByPage");
        } else {
            url = AppUtils.buildUrl(AppUtils.getBaseUrl(),
                    "special/getByMPage");
        }
        AppUtils.logDebug(TAG, "url=" + url);

        FormRequest request = new FormRequest(
                Request.Method.POST,
                url,
                paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logDebug(TAG, response);

                        try {
                            Gson gson = new Gson();
                            // Both endpoints are parsed into SpecialByPage, so they must return
                            // one JSON shape.
                            BaseResponse<SpecialByPage> resp = gson.fromJson(response, new TypeToken<BaseResponse<SpecialByPage>>() {
                            }.getType());
                            int errorCode = resp.getErrorCode();
                            if (errorCode == 0) {
                                if (callback != null) {
                                    callback.onSuccess(resp.getResult());
                                }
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

                            AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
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
     * Fetches hot labels from salon/hotLabels and, unlike the other methods here, sends no app_id,
     * so an anonymous call posts an empty form.
     */
    public static void getHotLabels(final IResponseCallback<HotLabelResponse> callback) {
        HashMap<String, String> paramsMap = new HashMap<>();

        if (Account.hasValidAccount()) {
            paramsMap.put("token", Account.getAccount().getToken());
        }
        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(),
                "salon/hotLabels");

        AppUtils.logDebug(TAG, "url=" + url);

        // Response handling matches the other methods, with HotLabelResponse as the result type.
        FormRequest request = new FormRequest(
                Request.Method.POST,
                url,
                paramsMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logDebug(TAG, response);

                        try {
                            Gson gson = new Gson();
                            BaseResponse<HotLabelResponse> resp = gson.fromJson(response,
                                    new TypeToken<BaseResponse<HotLabelResponse>>() {
                                    }.getType());
                            int errorCode = resp.getErrorCode();
                            if (errorCode == 0) {
                                if (callback != null) {
                                    callback.onSuccess(resp.getResult());
                                }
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

                            AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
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
}
