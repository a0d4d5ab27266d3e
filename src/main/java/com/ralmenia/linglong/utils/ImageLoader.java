package com.ralmenia.linglong.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Loads server images into views with Glide. An image key without a scheme is joined to
 * AppUtils.getImageBaseUrl(); a blank one shows the error/default drawable (or clears the view).
 * Nothing is loaded into a view of a finishing or destroyed activity.
 */
public class ImageLoader {

    static String fullUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        url = url.trim();
        if (url.startsWith("http") || url.contains("://")) {
            return url;
        }
        return AppUtils.buildUrl(AppUtils.getImageBaseUrl(), url);
    }

    private static void show(Context context, String url, ImageView view, int placeholder, int error,
                             boolean crop) {
        if (view == null || !AppUtils.isContextValid(context)) {
            return;
        }
        DrawableRequestBuilder<String> request = Glide.with(context).load(fullUrl(url));
        if (placeholder != 0) {
            request = request.placeholder(placeholder);
        }
        if (error != 0) {
            request = request.error(error);
        }
        if (crop) {
            request = request.centerCrop();
        }
        request.into(view);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        show(context, url, view, 0, 0, true);
    }

    public static void loadImage(Context context, String url, ImageView view, int defaultRes) {
        show(context, url, view, defaultRes, defaultRes, true);
    }

    public static void loadImage(Context context, String url, ImageView view, int loadingRes, int errorRes) {
        show(context, url, view, loadingRes, errorRes, true);
    }

    /** As the view's own scale type shows it, without cropping. */
    public static void loadPlainImage(Context context, String url, ImageView view) {
        show(context, url, view, 0, 0, false);
    }
}
