// Stand-in for GrowingIO analytics: no-op, the WebView and its client are left untouched; the real SDK is not served.
package com.growingio.android.sdk.collection;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class GrowingIO {

    private GrowingIO() {
    }

    public static void trackWebView(WebView webView, WebChromeClient client) {
    }
}
