package com.ralmenia.linglong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UtilApi;
import com.ralmenia.linglong.model.H5Bundle;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.DownloadUtils;
import com.ralmenia.linglong.web.Consts;
import com.ralmenia.linglong.web.HttpServer;

/**
 * Serves the salon web pages and their images on 127.0.0.1:{@link #port} to the web screens: starts
 * the local HTTP server once per process (on the first free port of {@link Consts#portAry}) and
 * fetches the page bundle from the backend into {@link DownloadUtils#H5_RES_PATH}.
 */
public class SocketService extends Service {
    private static final String TAG = SocketService.class.getSimpleName();
    public static int port = Consts.defaultPort;
    private static HttpServer server;

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadUtils.H5_RES_PATH = getFilesDir() + "/dist/";
        startServer(this);
        UtilApi.getH5Bundle(new BundleCallback());
    }

    private static synchronized void startServer(Service service) {
        if (server != null) {
            return;
        }
        HttpServer candidate = new HttpServer();
        for (int p : Consts.portAry) {
            try {
                candidate.execute(p, service);
                port = p;
                server = candidate;
                return;
            } catch (Exception e) {
                AppUtils.warn(TAG, "port " + p + " not available: " + e);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Writes the bundle the backend answers. */
    private static class BundleCallback implements IResponseCallback<H5Bundle> {
        @Override
        public void onSuccess(H5Bundle result) {
            DownloadUtils.saveBundle(result);
        }

        @Override
        public void onError(String msg, int code) {
            AppUtils.warn(TAG, "no page bundle: " + msg);
        }
    }
}
