/*
 * Serves files for the local HTTP server. handle maps the request URI either into the H5 resource
 * directory or into a flat image cache on external storage, then attaches the file to the
 * response. When an image is missing, handle starts a DownloadManager download and returns without
 * an entity. A broadcast receiver registered for that download id later sets the entity and isOk.
 * isInsideDir guards the resource branch, while getName and getQiniuUrl build the cache file name
 * and the download URL.
 */
package com.ralmenia.linglong.web;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HttpContext;

public class ImageServlet extends BaseServlet {

    @Override
    public void handle(HttpRequest request, HttpResponse response,
                       HttpContext context) throws UnsupportedEncodingException {
        String resPath = DownloadUtils.normalizePath(request.getRequestLine()
                .getUri());
        String path;
        if (resPath.startsWith("/dist/")) {
            // substring(6) drops the six characters of "/dist/", so "/dist/js/app.js" becomes
            // H5_RES_PATH + "js/app.js".
            path = DownloadUtils.H5_RES_PATH + resPath.substring(6, resPath.length());
            // Canonical paths catch ".." segments and links that leave the resource dir; a
            // rejection is answered 404.
            if (!isInsideDir(String.valueOf(DownloadUtils.H5_RES_PATH), new File(path))) {
                AppUtils.logDebug(TAG, "resPath outside resource dir===" + resPath);
                response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                isOk = true;
                return;
            }
        } else {// 图片
            // Any other path keeps only its last segment, so "/a/b/cat.png" is looked up as
            // "cat.png" directly in the cache directory.
            String fileName = getName(resPath);
            path = Environment.getExternalStorageDirectory()
                    + "/com.ralmenia.linglong/" + fileName;
        }
        AppUtils.logDebug(TAG, "resPath===" + resPath + "   path==" + path);
        File file = new File(path);
        if (!file.exists()) {
            String fileName = file.getName();
            AppUtils.logDebug(TAG, "本地不存在  fileName===" + fileName);
            Long id = DownloadUtils.download(getQiniuUrl(fileName),
                    "com.ralmenia.linglong", fileName);
            AppUtils.logDebug(TAG, "图片开始下载  id==" + id);
            // No entity or isOk is set on this path; the response is filled only when the receiver
            // sees the matching completion broadcast.
            registerDownloadReceiver(response, id, path);
        } else {
            // The content type is passed as null, so the entity carries none.
            FileEntity entity = new FileEntity(file, (String) null);
            response.setEntity(entity);
            isOk = true;
        }
        AppUtils.logDebug(TAG, "Serving file " + file.getPath());
    }

    /**
     * The receiver is registered on the application context, and every DownloadManager completion
     * broadcast reaches it. Only the broadcast carrying this id fills the response and isOk, and
     * only then does the receiver unregister itself.
     */
    private void registerDownloadReceiver(final HttpResponse response, final Long id,
                                 final String path) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        LinglongApplication.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                AppUtils.logDebug(TAG, "收到下载广播  downid==" + downloadId);
                // The comparison unboxes id. Broadcasts for other downloads are ignored and leave
                // the receiver registered.
                if (downloadId == id) {
                    File file = new File(path);
                    AppUtils.logDebug(TAG, "图片下载完成  filepath==" + file.getPath());
                    FileEntity entity = new FileEntity(file, (String) null);
                    response.setEntity(entity);
                    isOk = true;
                    LinglongApplication.getContext().unregisterReceiver(this);
                }
            }
        }, intentFilter);
    }

    private void handleNot(HttpRequest request, HttpResponse response) {
        if (request instanceof HttpEntityEnclosingRequest) {
            ((HttpEntityEnclosingRequest) request).getEntity();
            AppUtils.logDebug("aaa", "aaaaa");
        }

    }

    /**
     * Compares canonical paths. Adding the separator before the prefix test stops a sibling such
     * as "/res2/x" from passing for base "/res". Equal paths pass, and an IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds the remote image URL from the image base URL and the file name, followed by a fixed
     * query string.
     */
    private String getQiniuUrl(String path) {
        return AppUtils.getImageBaseUrl() + path + "?imageView2/2/w/750";
    }

    /**
     * Returns the text after the last separator, so "/img/a.png" gives "a.png"; input without a
     * separator comes back unchanged.
     */
    public String getName(String filename) {
        int index = filename.lastIndexOf(File.separator);
        if (index >= 0)
            filename = filename.substring(index + 1, filename.length());
        return filename;
    }
}
