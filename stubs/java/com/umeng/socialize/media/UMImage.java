// Stand-in for the Umeng share SDK's share image, made from a drawable id or an image URL; the share stand-in sends nothing, so it keeps neither; the real SDK is not served.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
