/*
 * Static helpers that wrap the live-room endpoints. Each method builds a form parameter map, adds
 * the account token when a valid account exists, and posts it with FormRequest to a path under
 * AppUtils.getBaseUrl(). The JSON reply is parsed into BaseResponse<T> with Gson. An error code of
 * 0 goes to callback.onSuccess with the result, and any other code goes to onError with the server
 * description. Parse failures and network failures go to onError with AGAIN as the code. Requests
 * join the application's shared Volley queue, so each method returns at once and the callback
 * fires later.
 */
package com.ralmenia.linglong.api;

import android.util.Log;

import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.network.FormRequest;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.BaseResponse;
import com.ralmenia.linglong.model.Demand;
import com.ralmenia.linglong.model.LiveHistoryMsgResponse;
import com.ralmenia.linglong.model.LiveInfo;
import com.ralmenia.linglong.model.MyLiveResponse;
import com.ralmenia.linglong.utils.AppUtils;

import java.util.HashMap;

/**
 * Holds no instance state: every method is static and reads only its arguments, the current
 * Account and the application's request queue.
 */
public class LiveApi {
    public static final String TAG = "LiveApi";
    /**
     * Live-room state codes. changeState forwards a state only when it is at least BE_DOING, so
     * NOT_START never goes out as a parameter.
     */
    public static final int NOT_START = 0;//未开始
    /**
     * Besides naming a state, AGAIN (-1) is the code that every method hands to onError when a
     * reply cannot be parsed or the request fails at the network level. Callers cannot tell those
     * two cases apart by code alone, and must not expect -1 from the server for them.
     */
    public static final int AGAIN = -1;//点播直播间
    public static final int BE_DOING = 1;//直播中
    public static final int DONE = 2;//已结束

    /**
     * action 直播间操作标识  0进入直播间 1离开 2禁言 3取消禁言
     * userId 被操作的对方用户id(action 3 有值)
     * state 直播状态标识 0未开始 1直播中 2已结束
     */
    public static void changeState(int id, int state, int action, int userId, final IResponseCallback<Object> callback) {
        // A fresh map per call, so concurrent calls never share parameters.
        final HashMap<String, String> params = new HashMap<String, String>();
        // Without a valid account the "token" key is left out entirely rather than sent empty.
        if (Account.hasValidAccount()) {
            params.put("token", Account.getAccount().getToken());
        }
        params.put("id", String.valueOf(id));
        // Only states at or above BE_DOING are sent. For example, state 1 sends "1" and state 2
        // sends "2", but state 0 or -1 leaves the "state" key out of the form altogether.
        if(state>=BE_DOING) {
            params.put("state", String.valueOf(state));
        }
        params.put("action", String.valueOf(action));
        // userId is always sent, even for actions that do not use it, so callers must pass some
        // value. For example, entering with action 0 and userId 0 still sends "userId"="0".
        params.put("userId", String.valueOf(userId));
        params.put("url", "");

        // Joins the configured base URL with the endpoint path. The same final string is reused in
        // logging and in the saved error log.
        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), "live/changeState");
        // A POST form request whose success listener receives the raw response body as a String,
        // before any JSON parsing.
        FormRequest request = new FormRequest(com.android.volley.Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(TAG, url + "  \n返回结果：" + response);
                try {
                    // The anonymous TypeToken subclass keeps the generic argument at runtime so
                    // Gson can build BaseResponse with the right result type. With Object, Gson
                    // fills the result with its own maps, lists or primitives.
                    BaseResponse<Object> baseResp = new Gson().fromJson(response, new com.google.gson.reflect.TypeToken<BaseResponse<Object>>() {
                    }.getType());
                    // If Gson returns null, as it does for an empty body, this call throws and
                    // control moves to the catch block below.
                    int code = baseResp.getErrorCode();
                    // Error code 0 is the only success case. The return keeps onError from also
                    // firing.
                    if (code == 0) {
                        if (callback != null) {
                            callback.onSuccess(baseResp.getResult());
                        }
                        return;
                    }
                    // Any non-zero code is passed through unchanged together with the server's
                    // description text.
                    if (callback != null) {
                        callback.onError(baseResp.getDescription(), code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "exception when parsing : " + response);
                    if (callback != null) {
                        callback.onError("", AGAIN);
                    }
                    // Keeps the endpoint and the raw body that failed to parse, so the bad reply
                    // can be inspected later.
                    AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached for failures Volley reports itself, such as no connection, a timeout or
                // a non-2xx status, before any body parsing happens.
                AppUtils.logDebug(TAG, error.getMessage());
                if (callback != null) {
                    // The message tells the user to check the network, and the code is always
                    // AGAIN, whatever the real cause was.
                    callback.onError("出现错误，请检查网络", AGAIN);
                }
            }
        });
        // Enqueues on the shared application queue. Nothing is returned, and results arrive only
        // through the callback.
        LinglongApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sends the room id and delivers the parsed LiveInfo through the same success, error and
     * parse-failure paths as changeState.
     */
    public static void getLiveInfo(int id, final IResponseCallback<LiveInfo> callback) {
        final HashMap<String, String> params = new HashMap<String, String>();
        if (Account.hasValidAccount()) {
            params.put("token", Account.getAccount().getToken());
        }
        params.put("id", String.valueOf(id));

        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), "live/getLiveInfo");
        FormRequest request = new FormRequest(com.android.volley.Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(TAG, url + "  \n返回结果：" + response);
                try {
                    BaseResponse<LiveInfo> baseResp = new Gson().fromJson(response, new com.google.gson.reflect.TypeToken<BaseResponse<LiveInfo>>() {
                    }.getType());
                    int code = baseResp.getErrorCode();
                    if (code == 0) {
                        if (callback != null) {
                            callback.onSuccess(baseResp.getResult());
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onError(baseResp.getDescription(), code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "exception when parsing : " + response);
                    if (callback != null) {
                        callback.onError("", AGAIN);
                    }
                    AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logDebug(TAG, error.getMessage());
                if (callback != null) {
                    callback.onError("出现错误，请检查网络", AGAIN);
                }
            }
        });
        LinglongApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sends page and size with the token and expects a MyLiveResponse result. Paging values are
     * forwarded as given, with no range check here.
     */
    public static void getMyLiveList(int page, int size, final IResponseCallback<MyLiveResponse> callback) {
        final HashMap<String, String> params = new HashMap<String, String>();
        if (Account.hasValidAccount()) {
            params.put("token", Account.getAccount().getToken());
        }
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), "live/getLiveInfo");
        FormRequest request = new FormRequest(com.android.volley.Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(TAG, url + "  \n返回结果：" + response);
                try {
                    BaseResponse<MyLiveResponse> baseResp = new Gson().fromJson(response, new com.google.gson.reflect.TypeToken<BaseResponse<MyLiveResponse>>() {
                    }.getType());
                    int code = baseResp.getErrorCode();
                    if (code == 0) {
                        if (callback != null) {
                            callback.onSuccess(baseResp.getResult());
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onError(baseResp.getDescription(), code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "exception when parsing : " + response);
                    if (callback != null) {
                        callback.onError("", AGAIN);
                    }
                    AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logDebug(TAG, error.getMessage());
                if (callback != null) {
                    callback.onError("出现错误，请检查网络", AGAIN);
                }
            }
        });
        LinglongApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 获取正在直播中的直播间
     */
    public static void getNowList(final IResponseCallback<MyLiveResponse> callback) {
        // Sends no arguments of its own, only the token when an account is valid, and parses the
        // reply as a MyLiveResponse.
        final HashMap<String, String> params = new HashMap<String, String>();
        if (Account.hasValidAccount()) {
            params.put("token", Account.getAccount().getToken());
        }

        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), "live/getNowList");
        FormRequest request = new FormRequest(com.android.volley.Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(TAG, url + "  \n返回结果：" + response);
                try {
                    BaseResponse<MyLiveResponse> baseResp = new Gson().fromJson(response, new com.google.gson.reflect.TypeToken<BaseResponse<MyLiveResponse>>() {
                    }.getType());
                    int code = baseResp.getErrorCode();
                    if (code == 0) {
                        if (callback != null) {
                            callback.onSuccess(baseResp.getResult());
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onError(baseResp.getDescription(), code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "exception when parsing : " + response);
                    if (callback != null) {
                        callback.onError("", AGAIN);
                    }
                    AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logDebug(TAG, error.getMessage());
                if (callback != null) {
                    callback.onError("出现错误，请检查网络", AGAIN);
                }
            }
        });
        LinglongApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 获取直播历史弹幕
     *
     * @param liveId 直播间id
     */
    public static void getHistoryMsg(int liveId, final IResponseCallback<LiveHistoryMsgResponse> callback) {
        final HashMap<String, String> params = new HashMap<String, String>();
        if (Account.hasValidAccount()) {
            params.put("token", Account.getAccount().getToken());
        }
        // id is always sent as "0" and size as "20", so liveId is the only value a caller can
        // change.
        params.put("id", String.valueOf(0));
        params.put("liveId", String.valueOf(liveId));
        params.put("size", String.valueOf(20));
        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), "live/getHistoryMsg");
        FormRequest request = new FormRequest(com.android.volley.Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(TAG, url + "  \n返回结果：" + response);
                try {
                    BaseResponse<LiveHistoryMsgResponse> baseResp = new Gson().fromJson(response, new com.google.gson.reflect.TypeToken<BaseResponse<LiveHistoryMsgResponse>>() {
                    }.getType());
                    int code = baseResp.getErrorCode();
                    if (code == 0) {
                        if (callback != null) {
                            callback.onSuccess(baseResp.getResult());
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onError(baseResp.getDescription(), code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "exception when parsing : " + response);
                    if (callback != null) {
                        callback.onError("", AGAIN);
                    }
                    AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logDebug(TAG, error.getMessage());
                if (callback != null) {
                    callback.onError("出现错误，请检查网络", AGAIN);
                }
            }
        });
        LinglongApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sends the id, page and size as given and reuses MyLiveResponse as the result type. A zero or
     * negative page or size reaches the server unchanged.
     */
    public static void getHistory(int id, int page, int size, final IResponseCallback<MyLiveResponse> callback) {
        final HashMap<String, String> params = new HashMap<String, String>();
        if (Account.hasValidAccount()) {
            params.put("token", Account.getAccount().getToken());
        }
        params.put("id", String.valueOf(id));
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), "live/getHistory");
        FormRequest request = new FormRequest(com.android.volley.Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(TAG, url + "  \n返回结果：" + response);
                try {
                    BaseResponse<MyLiveResponse> baseResp = new Gson().fromJson(response, new com.google.gson.reflect.TypeToken<BaseResponse<MyLiveResponse>>() {
                    }.getType());
                    int code = baseResp.getErrorCode();
                    if (code == 0) {
                        if (callback != null) {
                            callback.onSuccess(baseResp.getResult());
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onError(baseResp.getDescription(), code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "exception when parsing : " + response);
                    if (callback != null) {
                        callback.onError("", AGAIN);
                    }
                    AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logDebug(TAG, error.getMessage());
                if (callback != null) {
                    callback.onError("出现错误，请检查网络", AGAIN);
                }
            }
        });
        LinglongApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Looks up media for one live room by liveId and delivers a Demand result.
     */
    public static void getHistoryMedia(int liveId, final IResponseCallback<Demand> callback) {
        final HashMap<String, String> params = new HashMap<String, String>();
        if (Account.hasValidAccount()) {
            params.put("token", Account.getAccount().getToken());
        }
        params.put("liveId", String.valueOf(liveId));

        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), "live/getHistoryMedia");
        FormRequest request = new FormRequest(com.android.volley.Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(TAG, url + "  \n返回结果：" + response);
                try {
                    // Same parsing pattern as the other methods. A null parse result or missing
                    // fields fall into the catch block with code AGAIN.
                    BaseResponse<Demand> baseResponse =
                            new Gson().fromJson(response, new com.google.gson.reflect.TypeToken<BaseResponse<Demand>>() {
                            }.getType());
                    int code = baseResponse.getErrorCode();
                    if (code == 0) {
                        if (callback != null) {
                            callback.onSuccess(baseResponse.getResult());
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onError(baseResponse.getDescription(), code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "exception when parsing : " + response);
                    if (callback != null) {
                        callback.onError("", AGAIN);
                    }
                    AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logDebug(TAG, error.getMessage());
                if (callback != null) {
                    callback.onError("出现错误，请检查网络", AGAIN);
                }
            }
        });
        LinglongApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 预约
     *
     * @param liveId   直播间ID
     */
    public static void appointment(int liveId, final IResponseCallback<Object> callback) {
        // The liveId argument is sent under the key "id", not "liveId", unlike getHistoryMsg and
        // getHistoryMedia.
        final HashMap<String, String> params = new HashMap<String, String>();
        if (Account.hasValidAccount()) {
            params.put("token", Account.getAccount().getToken());
        }
        params.put("id", String.valueOf(liveId));

        // Posts to the live/order path, and the success result comes back untyped as Object.
        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), "live/order");
        FormRequest request = new FormRequest(com.android.volley.Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(TAG, url + "  \n返回结果：" + response);
                try {
                    BaseResponse<Object> baseResponse =
                            new Gson().fromJson(response, new com.google.gson.reflect.TypeToken<BaseResponse<Object>>() {
                            }.getType());
                    int code = baseResponse.getErrorCode();
                    if (code == 0) {
                        if (callback != null) {
                            // The Object result is handed over as Gson built it, so callers that
                            // need fields must read them from the generic structure.
                            callback.onSuccess(baseResponse.getResult());
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onError(baseResponse.getDescription(), code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "exception when parsing : " + response);
                    if (callback != null) {
                        callback.onError("", AGAIN);
                    }
                    // As in the other methods, the endpoint and the raw body are logged when
                    // parsing fails.
                    AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logDebug(TAG, error.getMessage());
                if (callback != null) {
                    callback.onError("出现错误，请检查网络", AGAIN);
                }
            }
        });
        // Like every method here, it returns before the server replies, so callers must not read
        // any outcome right after calling it.
        LinglongApplication.getInstance().getRequestQueue().add(request);
    }
}
