// Stand-in for the Umeng update checker: no-op, never reports an update; the real SDK is not served.
package com.umeng.update;

import android.content.Context;

public final class UmengUpdateAgent {

    private UmengUpdateAgent() {
    }

    public static void update(Context context) {
    }
}
