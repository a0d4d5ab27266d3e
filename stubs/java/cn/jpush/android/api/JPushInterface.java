// Stand-in for the JPush push service: no push connection exists, so setAlias answers with a failure code and no push ever arrives; the real SDK is not used.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class JPushInterface {

    /** Code handed to TagAliasCallback: the push service is not available in this build. */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1;

    private JPushInterface() {
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(ERROR_SERVICE_UNAVAILABLE, alias, null);
            }
        });
    }
}
