/*
 * Base for local HTTP handlers that answer from a remote server asynchronously. doGet parses the
 * request body into params, calls the subclass's handle, then blocks the serving thread until isOk
 * is true. requestJsonFromServer posts the params through the shared Volley queue, and its
 * callbacks fill in the response before setting isOk. Both fields belong to the instance and are
 * shared by every request it serves; doPost behaves exactly like doGet.
 */
package com.ralmenia.linglong.web;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.network.FormRequest;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.DownloadUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public abstract class BaseServlet implements IServlet {
    protected static final String TAG = BaseServlet.class.getSimpleName();

    /**
     * Replaced only when a request has a body, and created empty when still null.
     */
    protected HashMap<String, String> params;
    /**
     * volatile so that the serving thread, while polling, sees the write made on the Volley
     * callback thread.
     */
    protected volatile boolean isOk;

    public abstract void handle(HttpRequest request, HttpResponse response,
                                HttpContext context) throws UnsupportedEncodingException;

    @Override
    public void doGet(HttpRequest request, HttpResponse response,
                      HttpContext context) {
        String content;
        try {
            if (request instanceof HttpEntityEnclosingRequest) {
                // if the request has entity
                HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;
                content = EntityUtils.toString(entityRequest.getEntity());
                AppUtils.logInfo(TAG, "content==" + content);
                // The body is parsed as form-style key/value text by DownloadUtils.
                params = DownloadUtils.parseParams(content);
            }
            if (params == null) {
                params = new HashMap<String, String>();
            }

            // handle request
            handle(request, response, context);

            // wait for data
            while (!isOk) {
                Thread.sleep(50);

            }

        } catch (Exception e) {
            // A failure in parsing, in handle, or an interrupted sleep all end in a 500 status
            // with the body "error".
            e.printStackTrace();
            //if something error, Server error return.

            response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);

            try {
                response.setEntity(new StringEntity("error"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

        }
    }

    @Override
    public void doPost(HttpRequest request, HttpResponse response,
                       HttpContext context) {
        // POST takes the same path as GET; the body is read in doGet either way.
        doGet(request, response, context);
    }


    public void requestJsonFromServer(final String url, HashMap<String, String> params, final HttpResponse resp) {

        if (Account.hasValidAccount()) {
            // This writes into the caller's map, so the token stays in params after the call.
            params.put("token", Account.getAccount().getToken());
        }
        FormRequest request = new FormRequest(Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    AppUtils.logInfo(TAG, "从服务器请求成功  response==" + (response));
                    // On success, the server text is relayed as a 200 response with a UTF-8 JSON
                    // content type.
                    resp.setStatusCode(HttpStatus.SC_OK);
                    resp.addHeader("Content-Type", "application/json;charset=UTF-8");

                    resp.setEntity(new StringEntity(response, HTTP.UTF_8));
                    isOk = true;

                } catch (java.nio.charset.UnsupportedCharsetException e) {
                    e.printStackTrace();
                    // isOk is set even on failure, so the waiting thread in doGet is released.
                    isOk = true;
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The status is not set here, and the body is a fixed message.
                    resp.setEntity(new StringEntity("无数据"));
                    isOk = true;

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    isOk = true;
                }

            }
        });
        // The request runs asynchronously; this method returns before either callback runs.
        LinglongApplication.getInstance().getRequestQueue().add(request);
    }

}
