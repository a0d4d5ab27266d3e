// SKELETON: filled by issue 7
package com.ralmenia.linglong.utils;

import com.ralmenia.linglong.LinglongApplication;

import java.util.HashMap;

/**
 * Helpers of the local web server: request paths and form bodies, the folder of the web pages,
 * and downloads of missing images.
 */
public class DownloadUtils {
    /** Folder of the web pages served under /dist/ (FileServlet serves /dist/... from the files dir). */
    public static final String H5_RES_PATH = LinglongApplication.getContext().getFilesDir() + "/dist/";

    public static HashMap<String, String> parseParams(String body) {
        return new HashMap<String, String>();
    }

    public static String normalizePath(String uri) {
        return uri;
    }

    public static String decodeUrl(String uri) {
        return uri;
    }

    /** Starts a download into subDir/fileName; answers the download id. */
    public static Long download(String url, String subDir, String fileName) {
        return null;
    }
}
