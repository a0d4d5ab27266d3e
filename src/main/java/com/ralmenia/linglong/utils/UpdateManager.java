/*
 * A lazily created singleton holds the application context. startDownload turns a URL into one
 * DownloadManager request that saves linglong.apk in the app's external Downloads folder. It then
 * toasts that the download started, or toasts that there is no address and queues nothing.
 */
package com.ralmenia.linglong.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.ralmenia.linglong.R;

/**
 * Downloads a new version of the app (the address the version check gives) with the system's
 * download manager, whose notification opens the package when it is done.
 */
public class UpdateManager {
    private static final String APK_NAME = "linglong.apk";
    private static UpdateManager instance;

    private final Context context;

    /**
     * Keeping the application context rather than the caller's stops the singleton from holding on
     * to an activity.
     */
    private UpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first calls cannot create two instances; the context passed on any
     * later call is ignored.
     */
    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    public void startDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(R.string.update_no_address);
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Trimming drops spaces around the address before it is parsed.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.trim()));
        request.setTitle(context.getString(R.string.app_name));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Every download is given the same file name, linglong.apk, in the app-specific external
        // directory.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        manager.enqueue(request);
        ToastUtils.show(R.string.update_started);
    }
}
