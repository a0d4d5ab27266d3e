/*
 * Contract for request handlers, with separate GET and POST entry points that each receive the
 * request, the response and the context.
 */
package com.ralmenia.linglong.web;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public interface IServlet {

    void doGet(HttpRequest httpRequest, HttpResponse httpResponse,
               HttpContext httpContext);

    void doPost(HttpRequest httpRequest, HttpResponse httpResponse,
                HttpContext httpContext);

}
