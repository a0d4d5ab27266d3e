/*
 * Serves a file from the app's private files directory for a request URI, or answers 404. The URI
 * is decoded, given a leading slash and appended to the files directory path. The file is sent
 * only if it exists and its canonical path lies inside that directory, and isOk is set in both
 * cases.
 */
package com.ralmenia.linglong.web;

import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.utils.DownloadUtils;
import com.ralmenia.linglong.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HttpContext;

public class FileServlet extends BaseServlet {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws UnsupportedEncodingException {
        String res = request.getRequestLine().getUri();
        String resPath = DownloadUtils.decodeUrl(res);
        if(!resPath.startsWith("/")){
            resPath = "/"  + resPath;
        }
        AppUtils.logInfo(TAG, "resPath===" + resPath);
        File filesDir = LinglongApplication.getContext().getFilesDir();
        // Example: URI /img/a.png maps to <filesDir>/img/a.png.
        File file = new File(filesDir + resPath);
        if (file.exists() && isInsideDir(filesDir, file)) {

            // A null content type leaves the Content-Type header unset.
            FileEntity e = new FileEntity(file, (String) null);
            response.setEntity(e);
        } else {
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        }
        isOk = true;
        AppUtils.logInfo(TAG, "Serving file " + file.getPath());
    }

    // Only files below the app's files directory may be served
    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as files2 from counting as inside files.
            // '..' and links are resolved first, and an IOException counts as outside.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }
}
