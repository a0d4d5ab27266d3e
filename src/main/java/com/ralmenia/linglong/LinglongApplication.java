/*
 * Holds app-wide state that screens reach through the static instance. That state is a lazily
 * built Volley queue, the label list, the page name for analytics, the duty officer set by the
 * Messages tab, and the database session. onCreate stores the instance, then starts loading the
 * labels through the shared queue. The queue and the session are each built once, on first demand,
 * under the object's lock.
 */
package com.ralmenia.linglong;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmenia.linglong.dao.DaoMaster;
import com.ralmenia.linglong.dao.DaoSession;
import com.ralmenia.linglong.model.BaseResponse;
import com.ralmenia.linglong.model.DutyResponse;
import com.ralmenia.linglong.model.Label;
import com.ralmenia.linglong.network.FormRequest;
import com.ralmenia.linglong.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: the request queue every API call goes through, the salon labels (loaded from
 * the backend at start), and the name of the page the user is on, for analytics.
 */
public class LinglongApplication extends Application {
    private static final String TAG = LinglongApplication.class.getSimpleName();
    /**
     * Set in onCreate; the static getters return null if called before it runs.
     */
    private static LinglongApplication instance;

    /**
     * Built by the first getRequestQueue; all requests share its disk cache and worker threads.
     */
    private RequestQueue requestQueue;
    private List<Label> labels;
    private String currentPageName;
    /**
     * Written by setDutyResponse; null until then.
     */
    private DutyResponse dutyResponse;
    private DaoSession daoSession;

    public static LinglongApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before loadLabels, so code reached during that call can already use getInstance.
        instance = this;
        loadLabels();
    }

    /**
     * Synchronized so two threads asking at once cannot both see null and build two queues.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The Volley cache lives in a "volley" folder under the app's cache directory.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            // A queue built this way handles no requests until it is started; start runs once,
            // here.
            requestQueue.start();
        }
        return requestQueue;
    }

    /** The labels, or null until the backend has answered. */
    public List<Label> getLabels() {
        return labels;
    }

    public void loadLabels() {
        // Sent as a POST with no form fields.
        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), "salon/getSalonLabels");
        getRequestQueue().add(new FormRequest(Request.Method.POST, url, new HashMap<String, String>(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            BaseResponse<Map<String, List<Label>>> resp = new Gson().fromJson(response,
                                    new TypeToken<BaseResponse<Map<String, List<Label>>>>() {
                                    }.getType());
                            // Only an answer with error code 0 whose result has a "tags" list
                            // replaces labels. Any other answer leaves the previous value, which
                            // is null on first start.
                            if (resp.getErrorCode() == 0 && resp.getResult() != null
                                    && resp.getResult().get("tags") != null) {
                                // The list is replaced whole rather than changed in place, so a
                                // caller still holding the old list keeps an unchanged one.
                                labels = new ArrayList<>(resp.getResult().get("tags"));
                            }
                        } catch (Exception e) {
                            // Malformed JSON or a missing field lands here. The url and the raw
                            // answer go to the error log, and labels stay as they were.
                            AppUtils.saveErrorLog(LinglongApplication.this, url + "--" + response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure is only logged and nothing retries, so labels stay
                        // null until loadLabels is called again.
                        AppUtils.logDebug(TAG, "labels: " + error);
                    }
                }));
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string rather than failing when the package cannot be found.
            return "";
        }
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /** Records the page the user is on and reports it to analytics. */
    public void trackPage(String pageName) {
        // Stored before reporting, so getCurrentPageName matches the page last sent to analytics.
        currentPageName = pageName;
        MobclickAgent.onPageStart(pageName);
    }

    public String getCurrentPageName() {
        return currentPageName;
    }

    /** The duty officer of the official chat, once the Messages tab has loaded it; else null. */
    public DutyResponse getDutyResponse() {
        return dutyResponse;
    }

    public void setDutyResponse(DutyResponse dutyResponse) {
        this.dutyResponse = dutyResponse;
    }

    /** The session of the local database (salon drafts), opened on first use. */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            // Opens "linglong-db" for writing once; every later call returns the same session.
            daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "linglong-db").getWritableDb()).newSession();
        }
        return daoSession;
    }
}
