package com.ralmenia.linglong.fragment;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralmenia.linglong.R;

/**
 * A web page inside the main screen (arguments "KEY_URL", "extra_title"): the title given, else
 * the page's own; links load in place. The title bar's back button leaves it.
 */
public class WebFragment extends BaseFragment {
    protected WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.page_web;
    }

    /** The address to show. */
    protected String getUrl() {
        return getArguments().getString("KEY_URL");
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.titlebar_left_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        final TextView title = (TextView) view.findViewById(R.id.titlebar_title);
        final String givenTitle = getArguments().getString("extra_title");
        title.setText(givenTitle);
        webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                if (TextUtils.isEmpty(givenTitle)) {
                    title.setText(text);
                }
            }
        });
        webView.loadUrl(getUrl());
    }
}
