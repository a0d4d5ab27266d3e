/*
 * Forwards each request to the server's post/queryPostsBySalonId endpoint through the inherited
 * requestJsonFromServer, passing the inherited params and writing into the response; handle is
 * synchronized per instance.
 */
package com.ralmenia.linglong.web;

import com.ralmenia.linglong.utils.AppUtils;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public class QueryPostServlet extends BaseServlet {

	@Override
	public synchronized void handle(HttpRequest request, HttpResponse response, HttpContext context) {
		requestJsonFromServer(AppUtils.buildUrl(AppUtils.getBaseUrl(), "post/queryPostsBySalonId"), params, response);
	}

}
