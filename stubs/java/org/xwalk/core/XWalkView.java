// Stand-in for Crosswalk's XWalkView over android.webkit.WebView (load, JS bridge for @org.xwalk.core.JavascriptInterface methods, lifecycle calls); the real Crosswalk runtime is not served.
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XWalkView extends WebView {

    private static final String BRIDGE_PREFIX = "__xwalk_bridge_";
    private static final String JAVASCRIPT_SCHEME = "javascript:";

    private final Map<String, Bridge> bridges = new LinkedHashMap<String, Bridge>();

    public XWalkView(Context context) {
        super(context);
        init();
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(XWalkPreferences.getBooleanValue(XWalkPreferences.ENABLE_JAVASCRIPT));
        // Crosswalk keeps navigation inside the view, and its objects are reachable from every page.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                installBridges();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                installBridges();
            }
        });
    }

    /**
     * Loads url when content is null, else shows content with url as its base. A "javascript:" url
     * runs its script in the current page.
     */
    public void load(String url, String content) {
        getSettings().setJavaScriptEnabled(XWalkPreferences.getBooleanValue(XWalkPreferences.ENABLE_JAVASCRIPT));
        if (content != null) {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        } else if (url == null) {
            return;
        } else if (url.startsWith(JAVASCRIPT_SCHEME) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(url.substring(JAVASCRIPT_SCHEME.length()), null);
        } else {
            loadUrl(url);
        }
    }

    /**
     * Exposes the methods of object marked with {@link JavascriptInterface} as window[name].method(...).
     * The system WebView only sees android.webkit.JavascriptInterface, so a bridge object carries the
     * calls and a small script defines window[name] on each page.
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {
        Bridge bridge = new Bridge(object);
        bridges.put(name, bridge);
        super.addJavascriptInterface(bridge, BRIDGE_PREFIX + name);
    }

    public void onHide() {
        onPause();
    }

    public void onShow() {
        onResume();
    }

    public void onDestroy() {
        destroy();
    }

    /** Nothing here reads the intent; answers that it was not handled. */
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    /** The view starts no activities (such as a file chooser), so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void installBridges() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        for (Map.Entry<String, Bridge> entry : bridges.entrySet()) {
            evaluateJavascript(shimScript(entry.getKey(), entry.getValue().methodNames()), null);
        }
    }

    private static String shimScript(String name, List<String> methods) {
        StringBuilder names = new StringBuilder();
        for (String method : methods) {
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(JSONObject.quote(method));
        }
        String quotedName = JSONObject.quote(name);
        String quotedBridge = JSONObject.quote(BRIDGE_PREFIX + name);
        return "(function(){var b=window[" + quotedBridge + "];if(!b){return;}"
                + "var o=window[" + quotedName + "]||{};"
                + "[" + names + "].forEach(function(m){o[m]=function(){"
                + "return b.invoke(m,JSON.stringify(Array.prototype.slice.call(arguments)));};});"
                + "window[" + quotedName + "]=o;})();";
    }

    /** The object the system WebView sees; it forwards each call to the marked method of the target. */
    public static final class Bridge {
        private final Object target;

        Bridge(Object target) {
            this.target = target;
        }

        List<String> methodNames() {
            List<String> names = new ArrayList<String>();
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class) && !names.contains(method.getName())) {
                    names.add(method.getName());
                }
            }
            return names;
        }

        @android.webkit.JavascriptInterface
        public String invoke(String methodName, String argsJson) {
            try {
                JSONArray args = argsJson == null ? new JSONArray() : new JSONArray(argsJson);
                for (Method method : target.getClass().getMethods()) {
                    Class<?>[] types = method.getParameterTypes();
                    if (!method.getName().equals(methodName)
                            || !method.isAnnotationPresent(JavascriptInterface.class)
                            || types.length != args.length()) {
                        continue;
                    }
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        values[i] = convert(args, i, types[i]);
                    }
                    Object result = method.invoke(target, values);
                    return result == null ? null : String.valueOf(result);
                }
            } catch (Exception e) {
                android.util.Log.w("XWalkView", "JS call " + methodName + " failed", e);
            }
            return null;
        }

        private static Object convert(JSONArray args, int i, Class<?> type) throws JSONException {
            if (type == int.class || type == Integer.class) {
                return args.getInt(i);
            } else if (type == long.class || type == Long.class) {
                return args.getLong(i);
            } else if (type == double.class || type == Double.class) {
                return args.getDouble(i);
            } else if (type == float.class || type == Float.class) {
                return (float) args.getDouble(i);
            } else if (type == boolean.class || type == Boolean.class) {
                return args.getBoolean(i);
            } else if (type == String.class) {
                return args.isNull(i) ? null : String.valueOf(args.get(i));
            }
            return null;
        }
    }
}
