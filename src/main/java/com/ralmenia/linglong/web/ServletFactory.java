/*
 * Picks a handler for a request URL from the text after the last dot of its normalized path. A
 * jpg, jpeg or png suffix gets an ImageServlet, any other suffix gets a FileServlet, and a path
 * without a dot gets an AgencyRequestServlet.
 */
package com.ralmenia.linglong.web;

import com.ralmenia.linglong.utils.DownloadUtils;

public class ServletFactory {

	public static IServlet getServlet(String url) {
        IServlet servlet = null;
        String resPath = DownloadUtils.normalizePath(url);
        // A dot anywhere in the path counts, so "/v1.2/list" yields the suffix "2/list" and a
        // FileServlet; suffix matching is case-sensitive.
        if (resPath.contains(".")) {
            String[] parts = resPath.split("\\.");
            String suffix = parts[parts.length - 1];
            if ("jpg".equals(suffix) || "jpeg".equals(suffix) || "png".equals(suffix)) {
                servlet = new ImageServlet();
            } else {
                servlet = new FileServlet();
            }
        }else {
            servlet = new AgencyRequestServlet();
        }
        return servlet;
    }
	
	// app拦截地址 ： 接口名
	public static final String querySalonById = "/api/salon/querySalonById";
	public static final String queryPosts = "/api/post/queryPostsBySalonId";
	public static final String setRelation = "/api/user/setRelation";
	public static final String imageServlet = "imageServlet";

}
