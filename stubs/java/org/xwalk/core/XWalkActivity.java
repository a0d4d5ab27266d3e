// Stand-in for Crosswalk's XWalkActivity over a plain Activity: the system WebView needs no runtime download, so onXWalkReady runs once right after onCreate; the real Crosswalk runtime is not served.
package org.xwalk.core;

import android.app.Activity;
import android.os.Bundle;

public abstract class XWalkActivity extends Activity {

    private boolean xwalkReady;

    protected abstract void onXWalkReady();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!xwalkReady) {
            xwalkReady = true;
            onXWalkReady();
        }
    }
}
