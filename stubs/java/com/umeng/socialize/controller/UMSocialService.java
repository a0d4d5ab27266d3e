// Stand-in for the Umeng share SDK's share controller: it finds no platform app and shares nothing; each share is answered as not sent; the real SDK is not served.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

    /** Hears how a share ended; reason tells why it was not sent. */
    public interface ShareCallback {
        void onComplete(SHARE_MEDIA platform, boolean sent, String reason);
    }

    /** Whether the platform's app is there to share through: this stand-in finds none. */
    public boolean isClientInstalled(Context context, SHARE_MEDIA platform) {
        return false;
    }

    /** Sends nothing: the callback hears that the platform's app is not installed. */
    public void share(Context context, SHARE_MEDIA platform, String title, String text, String url,
                      UMImage image, ShareCallback callback) {
        callback.onComplete(platform, false, "未安装客户端");
    }
}
