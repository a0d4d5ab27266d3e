package com.ralmenia.linglong.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.model.H5Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Helpers of the local web server: request paths and form bodies, the folder of the web pages,
 * and downloads of missing images.
 */
public class DownloadUtils {
    private static final String TAG = DownloadUtils.class.getSimpleName();

    /**
     * Folder of the web pages served under /dist/ (FileServlet serves /dist/... from the files dir);
     * SocketService sets it from the running app's files dir.
     */
    public static String H5_RES_PATH = LinglongApplication.getContext().getFilesDir() + "/dist/";

    /** The fields of a form body "a=1&b=2", decoded. */
    public static HashMap<String, String> parseParams(String body) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (body == null) {
            return params;
        }
        for (String pair : body.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    /** The path of a request URI, without its query and fragment. */
    public static String normalizePath(String uri) {
        int end = uri.length();
        int query = uri.indexOf('?');
        int fragment = uri.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return uri.substring(0, end);
    }

    /** The decoded path of a request URI. */
    public static String decodeUrl(String uri) {
        return decode(normalizePath(uri).replace("+", "%2B"));
    }

    /** Starts a download into subDir/fileName of the external storage; answers the download id. */
    public static Long download(String url, String subDir, String fileName) {
        DownloadManager manager = (DownloadManager) LinglongApplication.getContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        File target = new File(new File(Environment.getExternalStorageDirectory(), subDir), fileName);
        target.getParentFile().mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(target));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        return manager.enqueue(request);
    }

    /** Writes the files of the page bundle below the app's files dir (their paths start with "dist/"). */
    public static void saveBundle(H5Bundle bundle) {
        File root = LinglongApplication.getContext().getFilesDir();
        for (H5Bundle.BundleFile f : bundle.getFiles()) {
            File file = new File(root, f.path);
            file.getParentFile().mkdirs();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(Base64.decode(f.data, Base64.DEFAULT));
            } catch (IOException e) {
                AppUtils.logError(TAG, "cannot write " + file + ": " + e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
