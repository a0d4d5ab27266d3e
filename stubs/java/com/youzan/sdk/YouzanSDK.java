// Stand-in for the Youzan shop SDK: no shop account exists, so registering a user answers with a failure (not signed in) and logout does nothing; the real SDK is not served.
package com.youzan.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;

public final class YouzanSDK {

    private YouzanSDK() {
    }

    public static void asyncRegisterUser(YouzanUser user, final OnRegister callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(new QueryError("有赞商城未登录"));
            }
        });
    }

    /** Signs the user out of the shop; there is never a shop session here, so nothing to do. */
    public static void userLogout(Context context) {
    }
}
