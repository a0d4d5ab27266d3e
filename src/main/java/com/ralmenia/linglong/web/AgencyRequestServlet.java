/*
 * Forwards each local request to the remote server by appending the request URI to the base URL
 * and passing on the parsed body parameters. The method is synchronized, so one instance forwards
 * one request at a time.
 */
package com.ralmenia.linglong.web;

import com.ralmenia.linglong.utils.AppUtils;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public class AgencyRequestServlet extends BaseServlet {

    @Override
    public synchronized void handle(HttpRequest request, HttpResponse response,
                                    HttpContext context) {

        // 转发到服务器
        requestJsonFromServer(AppUtils.buildUrl(AppUtils.getBaseUrl(), request.getRequestLine().getUri()), params, response);
    }
}
