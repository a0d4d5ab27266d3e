/*
 * Every method hands its arguments straight on to SalonApi, which builds and posts the request, so
 * the endpoints, parameters and callback behaviour are those of SalonApi. Nothing is stored
 * between calls.
 */
package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.ActLikeResponse;
import com.ralmenia.linglong.model.PermissionResponse;
import com.ralmenia.linglong.model.SalonDetail;

/**
 * The salon calls under the names the native salon screens use; each one is a {@link SalonApi} call.
 */
public class SalonService extends Api {

    public static void getSalonDetail(String salonId, IResponseCallback<SalonDetail> callback) {
        SalonApi.getSalonDetail(salonId, callback);
    }

    public static void checkPostPermission(IResponseCallback<PermissionResponse> callback) {
        SalonApi.getPermission(callback);
    }

    public static void addFavorite(String targetId, String salonId, String type,
                                   IResponseCallback<ActLikeResponse> callback) {
        SalonApi.favorite(targetId, salonId, type, callback);
    }

    public static void removeFavorite(String targetId, String salonId, String type,
                                      IResponseCallback<ActLikeResponse> callback) {
        SalonApi.unfavorite(targetId, salonId, type, callback);
    }

    /**
     * The arguments are reordered for reportSalon, which drops salonId and reports targetId. For
     * example, report("42", "2", "7", k) becomes reportSalon("7", "2", "42", k) and then
     * ReportService.report("2", "42", k), so "42" is the id that gets reported.
     */
    public static void report(String targetId, String type, String salonId, String reasonKey,
                              IResponseCallback<Object> callback) {
        SalonApi.reportSalon(salonId, type, targetId, reasonKey, callback);
    }

    /**
     * This takes the same route as report but with salonId first; only type, targetId and
     * reasonKey reach the report.
     */
    public static void submitReport(String salonId, String type, String targetId, String reasonKey,
                                    IResponseCallback<Object> callback) {
        SalonApi.reportSalon(salonId, type, targetId, reasonKey, callback);
    }

    public static void deleteSalon(String salonId, IResponseCallback<Object> callback) {
        SalonApi.deleteSalon(salonId, callback);
    }
}
