// Stand-in for the Umeng share SDK's share image: holds a drawable id or an image URL; the real SDK is not served.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url;
    }

    /** The drawable id given, or 0 when built from a URL. */
    public int getResId() {
        return resId;
    }

    /** The image URL given, or null when built from a drawable. */
    public String toUrl() {
        return url;
    }
}
