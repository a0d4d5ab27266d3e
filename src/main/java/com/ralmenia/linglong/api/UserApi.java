package com.ralmenia.linglong.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.BaseResponse;
import com.ralmenia.linglong.model.CheckResponse;
import com.ralmenia.linglong.model.RelationshipList;
import com.ralmenia.linglong.model.UserInfo;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.network.FormRequest;
import com.ralmenia.linglong.utils.AppUtils;

import java.util.HashMap;

/**
 * The user calls: log-in, sign-up and password reset, invitation codes, verify codes, phone and WeChat binding, password, my info and other users'
 * info, relations (follow, unfollow, block) and their lists, recommended users, push settings,
 * phone contacts, logout.
 */
public class UserApi extends Api {
    private static final String TAG = UserApi.class.getSimpleName();

    /** Logs in with phone and the encrypted password; the answer is the signed-in account. */
    public static void login(String phone, String password, IResponseCallback<Account> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("phone", phone);
        params.put("password", password);
        post("user/login", params, Account.class, callback);
    }

    /** Signs up with the SMS code sent to phone and the encrypted password; the answer is the new account. */
    public static void register(String phone, String code, String password, String nickname,
                                IResponseCallback<Account> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        params.put("nickname", nickname);
        post("user/register", params, Account.class, callback);
    }

    /** Sets a forgotten password with the SMS code that user/findPassword sent. */
    public static void resetPassword(String phone, String code, String password, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        post("user/resetPassword", params, Object.class, callback);
    }

    /** Changes my nickname and description; the answer is my info as now kept. */
    public static void updateInfo(String name, String description, IResponseCallback<UserInfoDetail> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("name", name);
        params.put("description", description);
        post("user/updateInfo", params, UserInfoDetail.class, callback);
    }

    /** Asks for an invitation code, sent to phone. */
    public static void applyInvitationCode(String phone, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("phone", phone);
        post("user/applyInvitationCode", params, Object.class, callback);
    }

    public static void checkInvitationCode(String code, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("code", code);
        post("user/checkInvitationCode", params, Object.class, callback);
    }

    /** Asks for an SMS code to phone; type null is the plain SMS. */
    public static void sendVerifyCode(String phone, String type, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("phone", phone);
        params.put("type", type);
        post("user/sendVerifyCode", params, Object.class, callback);
    }

    public static void checkAuthCode(String phone, String code, IResponseCallback<CheckResponse> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("phone", phone);
        params.put("code", code);
        post("user/checkAuthCode", params, CheckResponse.class, callback);
    }

    public static void bindWeChat(String phone, String nickname, String openid, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("phone", phone);
        params.put("nickname", nickname);
        params.put("openid", openid);
        post("user/bindWeChat", params, Object.class, callback);
    }

    /** Binds phone to my account; a non-empty password becomes the account's password. */
    public static void bindPhone(String phone, String password, String openid, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("phone", phone);
        params.put("password", password);
        params.put("openid", openid);
        post("user/bindPhone", params, Object.class, callback);
    }

    /** bindPhone for an account made through WeChat, which gets its first password with it. */
    public static void bindPhoneForWeixin(String phone, String password, String openid, IResponseCallback<Object> callback) {
        bindPhone(phone, password, openid, callback);
    }

    public static void changePassword(String oldPassword, String newPassword, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        post("user/changePassword", params, Object.class, callback);
    }

    /** forbid "2" keeps others from adding me, "1" allows it; the answer is the value kept. */
    public static void setForbid(String forbid, IResponseCallback<String> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("forbid", forbid);
        post("user/setForbid", params, String.class, callback);
    }

    public static void getMyInfo(IResponseCallback<UserInfo> callback) {
        post("user/getMyInfo", getParamsMap(), UserInfo.class, callback);
    }

    public static void getUserInfo(String userId, IResponseCallback<UserInfo> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("userId", userId);
        post("user/getUserInfo", params, UserInfo.class, callback);
    }

    /** One page of a user's relations: type 1 the users they follow, 2 their followers. */
    public static void getRelationshipList(String userId, String type, String page, String size,
                                           IResponseCallback<RelationshipList> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("userId", userId);
        params.put("type", type);
        params.put("page", page);
        params.put("size", size);
        post("user/getRelationList", params, RelationshipList.class, callback);
    }

    /** getRelationshipList for me. */
    public static void getMyRelationshipList(String type, String page, String size,
                                             IResponseCallback<RelationshipList> callback) {
        getRelationshipList(null, type, page, size, callback);
    }

    /** getMyRelationshipList under its other name. */
    public static void getRelations(String type, String page, String size, IResponseCallback<RelationshipList> callback) {
        getMyRelationshipList(type, page, size, callback);
    }

    /** getRelationshipList under its other name. */
    public static void getRelations(String userId, String type, String page, String size,
                                    IResponseCallback<RelationshipList> callback) {
        getRelationshipList(userId, type, page, size, callback);
    }

    /** type: 1 follow, 2 unfollow, 3 block, 4 unblock. */
    public static void setRelationship(String userId, String type, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("userId", userId);
        params.put("type", type);
        post("user/setRelation", params, Object.class, callback);
    }

    /** setRelationship under its other name. */
    public static void follow(String userId, String type, IResponseCallback<Object> callback) {
        setRelationship(userId, type, callback);
    }

    /** setRelationship for several users at once; userIds joined by commas. */
    public static void setBatchRelationship(String userIds, String type, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("userIds", userIds);
        params.put("type", type);
        post("user/setBatchRelation", params, Object.class, callback);
    }

    /** Sends my phone contacts, the JSON text of [{name, phone}], for finding friends among them. */
    public static void uploadPhoneList(String contacts, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("contacts", contacts);
        post("user/uploadPhoneList", params, Object.class, callback);
    }

    /** The push settings as the JSON text of {"0": value, ... "7": value}. */
    public static void getPushSettingList(final IResponseCallback<String> callback) {
        post("user/getPushSettingList", getParamsMap(), JsonObject.class, new IResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                callback.onSuccess(result.toString());
            }

            @Override
            public void onError(String msg, int code) {
                callback.onError(msg, code);
            }
        });
    }

    /** Users recommended to follow; onSuccess gets the whole answer's JSON text. */
    public static void getRecommendUsers(final IResponseCallback<String> callback) {
        postForBody("user/getRecommendUsers", callback);
    }

    /** Hot users offered to a new user to follow ({hotusers}); onSuccess gets the whole answer's JSON text. */
    public static void getHotUserList(IResponseCallback<String> callback) {
        postForBody("user/getHotUserList", callback);
    }

    private static void postForBody(String path, final IResponseCallback<String> callback) {
        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), path);
        AppUtils.logDebug(TAG, "url=" + url);
        FormRequest request = new FormRequest(Request.Method.POST, url, getParamsMap(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logDebug(TAG, response);
                BaseResponse<Object> resp;
                try {
                    resp = new Gson().fromJson(response, new TypeToken<BaseResponse<Object>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    resp = null;
                }
                if (resp == null) {
                    AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                    callback.onError("网络错误", -1);
                } else if (resp.getErrorCode() == 0) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(resp.getDescription(), resp.getErrorCode());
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

    public static void logout(IResponseCallback<String> callback) {
        post("user/logout", getParamsMap(), String.class, callback);
    }
}
