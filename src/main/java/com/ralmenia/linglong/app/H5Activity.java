package com.ralmenia.linglong.app;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;

/**
 * A web page of the shop (extra "signurl"), shown in the app with the page's title; links load
 * in place. The title bar's back button closes it.
 */
public class H5Activity extends BaseActivity {
    protected WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.page_web;
    }

    /** The address to show. */
    protected String getUrl() {
        return getIntent().getStringExtra("signurl");
    }

    @Override
    public void initViews() {
        findViewById(R.id.titlebar_left_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView title = (TextView) findViewById(R.id.titlebar_title);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        webView.loadUrl(getUrl());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
