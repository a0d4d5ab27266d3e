package com.ralmenia.linglong.utils;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Third-party (WeChat) sign-in. The sign-in service is not rebuilt here: it is never available,
 * so no third-party sign-in is ever held and signing out has nothing to end.
 */
public class ThirdPartyLoginManager {
    private static final String TAG = "ThirdPartyLogin";
    private static final ThirdPartyLoginManager INSTANCE = new ThirdPartyLoginManager();

    public static ThirdPartyLoginManager getInstance() {
        return INSTANCE;
    }

    public void logout(Activity activity, SHARE_MEDIA platform) {
        AppUtils.logInfo(TAG, platform + " sign-in is not available; no sign-in to end");
    }
}
