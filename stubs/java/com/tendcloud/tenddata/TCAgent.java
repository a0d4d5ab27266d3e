// Stand-in for TalkingData analytics (TCAgent): no-op, nothing is recorded or sent; the real SDK is not served.
package com.tendcloud.tenddata;

import android.app.Activity;

public final class TCAgent {

    private TCAgent() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
