/*
 * Base for screens that show a page from the local server in an XWalkView and exchange calls with
 * it. onCreate sets the layout, enables JavaScript and starts SocketService. Once the runtime is
 * ready, onXWalkReady finds the view, exposes a javaMethod bridge, loads getUrl() and runs
 * initView. Page calls reach the subclass's handleJs on the UI thread, and callJsMethod answers by
 * loading a javascript: URL.
 */
package com.ralmenia.linglong.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.app.MedalH5Activity;
import com.ralmenia.linglong.service.SocketService;
import com.ralmenia.linglong.utils.AppUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkActivity;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

public abstract class BaseXWalkActivity extends XWalkActivity {
    /**
     * The hash code lets log lines from two open copies of the same screen be told apart.
     */
    public String              TAG      = this.getClass().getSimpleName() + ",hashcode=" + this.hashCode();
    // Read when a page is opened: SocketService may move to another port of Consts.portAry
    protected static String baseUrl() {
        return "http://127.0.0.1:" + SocketService.port + "/dist/index.html";
    }
    protected        XWalkView    xWalkView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayout();
        // A layout id of 0 skips setContentView, and onXWalkReady then throws because it finds no
        // view.
        if(layoutId!=0){
            setContentView(getLayout());
        }
        XWalkPreferences.setValue(XWalkPreferences.ENABLE_JAVASCRIPT, true);
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
        // Starts SocketService, whose port baseUrl and the subclasses' URLs read.
        startService(new Intent(BaseXWalkActivity.this, SocketService.class));
    }

    @Override
    protected void onXWalkReady() {
        xWalkView = (XWalkView) findViewById(R.id.xWalkView);
        if (xWalkView == null) {
            throw new IllegalArgumentException("必须在xml定义XWalkView,其id为xWalkView");
        } else {
            // Page script calls this bridge as linglong.callAndroid(name, value).
            xWalkView.addJavascriptInterface(new javaMethod(this), "linglong");
            xWalkView.load(getUrl(), null);
            AppUtils.logDebug(TAG , getUrl());
            initView();
        }
    }

    protected abstract String getUrl();

    protected abstract void handleJs(String funcName , String var) throws JSONException;

    @Override
    protected void onPause() {
        super.onPause();
        // xWalkView is null until onXWalkReady runs, so lifecycle calls that come earlier skip the
        // view.
        if (xWalkView != null) {
            xWalkView.pauseTimers();
            xWalkView.onHide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (xWalkView != null) {
            xWalkView.resumeTimers();
            xWalkView.onShow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (xWalkView != null) {
            xWalkView.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (xWalkView != null) {
            xWalkView.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (xWalkView != null) {
            xWalkView.onActivityResult(requestCode, resultCode, data);
        }
    }



    public abstract void initView();

    public abstract int getLayout();

    public class javaMethod {
        Context ctx;

        javaMethod(Context ctx){
            this.ctx = ctx;
        }


        @JavascriptInterface
        public void callAndroid(final String funcName, final String var){
            AppUtils.logInfo(TAG, "_funcName==" + funcName + "&&&_var==" + var);
            // The call is posted to the UI thread so handleJs may touch views. Any exception is
            // printed and dropped, and the page gets no reply.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handleJs(funcName,var);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Only the runtime class of t is used, and a new object is returned. t must not be null, and
     * generic type arguments are lost.
     */
    protected <T> T parseJson(String json, T t) {
        Gson gson = new Gson();
        Type type = t.getClass();
        return gson.fromJson(json, type);
    }


    /**
     * Example: url "a" with {x=1} opens "a?x=1"; with no params the '?' stays, giving "a?". Pair
     * order follows HashMap iteration.
     */
    protected void openWebview(String url, HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?");
        for (String key : params.keySet()) {
            String value = params.get(key);
            sb.append(key);  //拼接key
            sb.append("=");   //拼接=
            sb.append(value);//拼接value

            sb.append("&");   //拼接&
        }
        String pageUrl = sb.toString().endsWith("&")
                ? sb.toString().substring(0,sb.length()-1) : sb.toString();
        Intent intent = new Intent();
        intent.setClass(LinglongApplication.getContext(), MedalH5Activity.class);
        intent.putExtra(MedalH5Activity.EXTRA_URL,pageUrl);
        startActivity(intent);
    }

    /**
     * Call only after onXWalkReady. callJsMethod("responseDot", "12", "4") loads
     * javascript:jsMethod("responseDot","12","4"), and a null argument becomes the quoted text
     * null.
     */
    protected void callJsMethod(String methodName, String... args) {
        StringBuilder sb = new StringBuilder();
        for (String arg : args) {
            sb.append(",");
            sb.append("\"");
            sb.append(escapeJs(arg));
            sb.append("\"");
        }
        String loadUrl = "javascript:jsMethod(\"" + escapeJs(methodName) + "\"" + sb.toString() + ")";
        xWalkView.load(loadUrl,null);
    }

    // Escapes a value for use inside a double-quoted JavaScript string
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks stay
        // single.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The last character is cut: a trailing '&', or the '?' when the map is empty. {p=halo} gives
     * .../dist/index.html?p=halo, and no params give .../dist/index.html.
     */
    protected String getUrl(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl());
        sb.append("?");
        for (String key : params.keySet()) {
            String value = params.get(key);
            sb.append(key);  //拼接key
            sb.append("=");   //拼接=
            sb.append(value);//拼接value
            sb.append("&");   //拼接&
        }
        String pageUrl = sb.toString();
        return pageUrl.substring(0,pageUrl.length()-1);
    }
}
