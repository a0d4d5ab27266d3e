package com.ralmenia.linglong.utils;

import android.app.Activity;

import com.ralmenia.linglong.model.WeChatLoginResponse;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Third-party (WeChat) sign-in. The app has no WeChat SDK, so the sign-in service is never available,
 * no third-party sign-in is ever held and signing out has nothing to end.
 */
public class ThirdPartyLoginManager {
    private static final String TAG = "ThirdPartyLogin";
    private static final ThirdPartyLoginManager INSTANCE = new ThirdPartyLoginManager();

    public static ThirdPartyLoginManager getInstance() {
        return INSTANCE;
    }

    /** Gets the outcome of a third-party sign-in. */
    public interface LoginListener {
        void onComplete(WeChatLoginResponse response, String nickname);

        void onError(String message);
    }

    /** Signs in with the platform's app; it is never installed here, so the listener gets onError. */
    public void login(Activity activity, SHARE_MEDIA platform, LoginListener listener) {
        AppUtils.logInfo(TAG, platform + " sign-in is not available");
        listener.onError("微信登录不可用：未安装客户端");
    }

    public void logout(Activity activity, SHARE_MEDIA platform) {
        AppUtils.logInfo(TAG, platform + " sign-in is not available; no sign-in to end");
    }
}
