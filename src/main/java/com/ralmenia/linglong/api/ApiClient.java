package com.ralmenia.linglong.api;

import com.ralmenia.linglong.model.Activity;
import com.ralmenia.linglong.model.FavUserList;

/**
 * Calls under the names the activity pager and the fav-user screen use.
 */
public class ApiClient extends Api {

    /** The official activities: an image each and the salon it opens. */
    public static void getOfficialActivities(IResponseCallback<Activity.Activities> callback) {
        post("salon/getOfficialActivities", getParamsMap(), Activity.Activities.class, callback);
    }

    /** {@link SalonApi#getFavUserList} under this screen's name. */
    public static void getSalonFavUsers(String salonId, String page, String perPage,
                                        IResponseCallback<FavUserList> callback) {
        SalonApi.getFavUserList(salonId, page, perPage, callback);
    }
}
