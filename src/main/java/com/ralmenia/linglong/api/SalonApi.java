package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.ActLikeResponse;
import com.ralmenia.linglong.model.Banner;
import com.ralmenia.linglong.model.BaseSalonCard;
import com.ralmenia.linglong.model.FavUserList;
import com.ralmenia.linglong.model.Label;
import com.ralmenia.linglong.model.PermissionResponse;
import com.ralmenia.linglong.model.SalonDetail;

import java.util.HashMap;
import java.util.Map;

/**
 * Salon calls: detail, favourite, delete, report, the permission to take part, fav users,
 * personal salon lists, labels and banners.
 */
public class SalonApi extends Api {

    /** Publishes a salon, or updates the one named by "id"; the answer's "salonId" names it. */
    public static void addSalon(Map<String, String> fields, IResponseCallback<Map> callback) {
        HashMap<String, String> params = getParamsMap();
        params.putAll(fields);
        post("salon/add", params, Map.class, callback);
    }

    public static void getSalonDetail(String salonId, IResponseCallback<SalonDetail> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("salonId", salonId);
        post("salon/querySalonById", params, SalonDetail.class, callback);
    }

    /** Favourites a salon; type "1" is a salon (the only kind the callers send), targetId may be null. */
    public static void favorite(String targetId, String salonId, String type,
                                IResponseCallback<ActLikeResponse> callback) {
        post("salon/favorite", likeParams(targetId, salonId, type), ActLikeResponse.class, callback);
    }

    public static void unfavorite(String targetId, String salonId, String type,
                                  IResponseCallback<ActLikeResponse> callback) {
        post("salon/unfavorite", likeParams(targetId, salonId, type), ActLikeResponse.class, callback);
    }

    private static HashMap<String, String> likeParams(String targetId, String salonId, String type) {
        HashMap<String, String> params = getParamsMap();
        params.put("targetId", targetId);
        params.put("salonId", salonId);
        params.put("type", type);
        return params;
    }

    public static void deleteSalon(String salonId, IResponseCallback<Object> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("salonId", salonId);
        post("salon/delete", params, Object.class, callback);
    }

    /** Whether I may take part today: post_auth "1" yes, "0" the daily limit is reached. */
    public static void getPermission(IResponseCallback<PermissionResponse> callback) {
        post("salon/getPermission", getParamsMap(), PermissionResponse.class, callback);
    }

    /** Reports a salon (type "2"); it goes the way of every report, {@link ReportService#report}. */
    public static void reportSalon(String salonId, String type, String targetId, String reasonKey,
                                   IResponseCallback<Object> callback) {
        ReportService.report(type, targetId, reasonKey, callback);
    }

    /** Users who favourited a salon, a page at a time. */
    public static void getFavUserList(String salonId, String page, String size,
                                      IResponseCallback<FavUserList> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("salonId", salonId);
        params.put("page", page);
        params.put("size", size);
        post("salon/getFavUserList", params, FavUserList.class, callback);
    }

    /** A user's salons by type: 1 published, 2 favourited, 3 taken part in. */
    public static void getPersonalSalonList(String userId, String type, String page, String perPage,
                                            IResponseCallback<BaseSalonCard> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("userId", userId);
        params.put("type", type);
        params.put("page", page);
        params.put("size", perPage);
        post("salon/getPersonalSalonList", params, BaseSalonCard.class, callback);
    }

    /** A page of a label's salon cards in one order: type 1 hot, 2 latest, 3 by its top users. */
    public static void getSalonsByLabel(String label, String type, String page, String size,
                                        IResponseCallback<BaseSalonCard> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("label", label);
        params.put("type", type);
        params.put("page", page);
        params.put("size", size);
        post("salon/getSalonList", params, BaseSalonCard.class, callback);
    }

    /** What the people I follow opened and took part in, newest first, a page at a time. */
    public static void getFollowingList(String page, String size, IResponseCallback<BaseSalonCard> callback) {
        HashMap<String, String> params = getParamsMap();
        params.put("page", page);
        params.put("size", size);
        post("salon/getFollowingList", params, BaseSalonCard.class, callback);
    }

    public static void getSalonLabels(IResponseCallback<Label.BaseLabels> callback) {
        post("salon/getSalonLabels", getParamsMap(), Label.BaseLabels.class, callback);
    }

    public static void getBanner(IResponseCallback<Banner.Banners> callback) {
        post("salon/getBanner", getParamsMap(), Banner.Banners.class, callback);
    }
}
