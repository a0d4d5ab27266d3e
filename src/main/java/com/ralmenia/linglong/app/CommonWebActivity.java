/*
 * Hosts an in-app browser: the URL comes from the launching Intent's data and loads in a WebView
 * with JavaScript enabled, while the title bar offers close, share and reload. Every link is
 * intercepted; ordinary ones load in the same view and update currentUrl, which reload and share
 * both use, and links with the linglongsalon scheme become Intents for salon, participation, user
 * and special-list screens or a load of another page. Subclasses can hook in through
 * onAlertMessage, onPageLoaded, openSharePanel and titleLocked. Back first hides the share panel,
 * then steps back in WebView history, then leaves.
 */
package com.ralmenia.linglong.app;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.collection.GrowingIO;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.event.ActivityEvent;
import com.ralmenia.linglong.model.ShareContent;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ShareHelper;
import com.ralmenia.linglong.web.SalonDetailWebActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

public class CommonWebActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CommonWebActivity.class.getSimpleName();

    /**
     * When set and non-empty, this title stays in place of page titles; the value "专题" also swaps
     * the back arrow for a text finish button.
     */
    public static final String EXTRA_TITLE ="extra_title"; //网页标题

    protected WebView webView;
    private TextView titleView;
    protected RelativeLayout browserRoot;
    protected ShareHelper shareHelper;

    /**
     * The URL this class last asked the WebView to load; it starts as the Intent data and is what
     * reload and share use.
     */
    private String currentUrl;
    /**
     * When true, titles received from pages are ignored and the title view keeps its text.
     */
    protected boolean titleLocked = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_commen_web;
    }

    /**
     * Hook called for each JavaScript alert before it is confirmed; the default does nothing.
     */
    protected void onAlertMessage(WebView view, String url, String message, JsResult result) {

    }

    /**
     * Hook called after each page finishes loading, just before the progress dialog is dismissed.
     */
    protected void onPageLoaded(WebView view, String url) {

    }

    protected void initTitleBar() {
        final ImageView left = (ImageView) findViewById(R.id.titlebar_left_img_btn);
        left.setImageResource(R.drawable.browser_exit);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                CommonWebActivity.this.finish();
            }
        });
        titleView = (TextView) findViewById(R.id.titlebar_title);
        String extraTitle = getIntent().getStringExtra(EXTRA_TITLE);
        titleView.setText(extraTitle);
        titleView.setVisibility(View.VISIBLE);

        final ImageView rightShare = (ImageView) findViewById(R.id.titlebar_right_img_btn);
        rightShare.setOnClickListener(this);
        rightShare.setImageResource(R.drawable.browser_share);
        rightShare.setVisibility(View.VISIBLE);

         final ImageView rightRefresh = (ImageView) findViewById(R.id.titlebar_right_img_btn_2);
         rightRefresh.setOnClickListener(this);
         rightRefresh.setImageResource(R.drawable.browser_refresh);
         rightRefresh.setVisibility(View.VISIBLE);

        // The null check guards equals on an Intent with no title extra.
        if (extraTitle != null && extraTitle.equals("专题")) {
            left.setVisibility(View.GONE);
            TextView finish = (TextView) findViewById(R.id.tv_finish);
            finish.setVisibility(View.VISIBLE);
            finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTrace.onClickEvent(view);
                    finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("内置浏览器");
        MobclickAgent.onResume(this);
    }

    @Override
    public void initViews() {
        // The Intent must carry a data URI: its string becomes currentUrl and the first page
        // loaded.
        final Uri uri = getIntent().getData();
        AppUtils.logDebug(TAG, "load url=" + uri);
        browserRoot = (RelativeLayout) findViewById(R.id.browser_root);
        shareHelper = new ShareHelper(this);
        initTitleBar();
        currentUrl = uri.toString();
        webView = (WebView) findViewById(R.id.web_content);
        // Dismissed in onPageFinished once the page has loaded.
        showProgressDialog("正在加载...");
        final WebChromeClient client = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                if (!titleLocked) {
                    CommonWebActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The extra is read again on each title; a page title is shown only
                            // when no fixed title was passed.
                            final String extraTitle = getIntent().getStringExtra(EXTRA_TITLE);
                            if (TextUtils.isEmpty(extraTitle)) {
                                titleView.setText(title);
                            }
                        }
                    });

                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                onAlertMessage(view, url, message, result);
                result.confirm();
                return true;
            }
        };
        GrowingIO.trackWebView(webView, client);
        webView.loadUrl(currentUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    AppUtils.logDebug(TAG, "url = " + url);
                   // One fixed pair of current page and target ends the browser instead of
                   // navigating.
                   if("http://m.app.example/user/pwd".equals(currentUrl) && "http://m.app.example/".equals(url)){
                        finish();
                   }else{
                        Uri link = Uri.parse(url);
                        // The host, lowercased, picks the target and its query values are parsed
                        // as ints; for example, host opensalon with salonId=12 starts
                        // SalonDetailWebActivity with extra_salon_id 12.
                        if ("linglongsalon".equals(link.getScheme().toLowerCase())) {
                            final String host = link.getHost().toLowerCase();
                            final Intent intent = new Intent();
                            if ("opensalon".equals(host)) {
                                int salonId = Integer.parseInt(link.getQueryParameter("salonId"));
                                intent.setClass(CommonWebActivity.this, SalonDetailWebActivity.class);
                                intent.putExtra("extra_salon_id", salonId);
                                MobclickAgent.onEvent(CommonWebActivity.this, "GotoSalonEvent");
                            } else if ("opentakepart".equals(host)) {
                                int salonId = Integer.parseInt(link.getQueryParameter("salonId"));
                                int postId = Integer.parseInt(link.getQueryParameter("takeId"));
                                intent.putExtra("extra_salon_id", salonId);
                                intent.putExtra("extra_post_id", postId);
                                intent.setClass(CommonWebActivity.this, SalonTakepartActivity.class);
                                MobclickAgent.onEvent(CommonWebActivity.this, "GotoParticipationSecondaryPageEvent");
                            } else if ("openpersondetail".equals(host)) {
                                intent.putExtra("extra_user_id", Integer.parseInt(link.getQueryParameter("userId")));
                                intent.setClass(CommonWebActivity.this, UserDetailActivity.class);
                                MobclickAgent.onEvent(CommonWebActivity.this, "PersonalPageEvent");
                            } else if ("openspecial".equals(host)) {
                                int specialId = Integer.parseInt(link.getQueryParameter("specialId"));
                                intent.setClass(CommonWebActivity.this, SpecialListActivity.class);
                                // The special list gets a page URL built from the parsed id as its
                                // data.
                                intent.setData(Uri.parse("http://share.app.example/index/special?specialid=" + specialId));
                            } else if ("openwebview".equals(host)) {
                                // Opens the webUrl query value in this same view rather than a new
                                // screen, and makes it the current URL for reload and share.
                                String finalUrl = link.getQueryParameter("webUrl");
                                view.loadUrl(finalUrl);
                                currentUrl = finalUrl;
                                MobclickAgent.onEvent(CommonWebActivity.this, "LinkClickEvent");
                            }
                            // Only branches that set a target class give the Intent a component;
                            // openwebview and unknown hosts leave it null, so no activity starts.
                            if (intent.getComponent() != null) {
                                CommonWebActivity.this.startActivity(intent);
                            }
                        } else {
                            // Any other scheme loads in this view and becomes the current URL.
                            view.loadUrl(url);
                            currentUrl = url;
                        }
                   }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) { // 覆盖了默认实现
                // The hook runs before the dialog is dismissed, so subclass work on the finished
                // page happens while it is still shown.
                onPageLoaded(view, url);
                    CommonWebActivity.this.dismissProgressDialog();
            }
        });
        webView.setWebChromeClient(client);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onEvent(ActivityEvent event) {

    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("内置浏览器");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open share panel is closed first, then page history is used, and only
        // with no history left does the activity close.
        if (shareHelper.isSharePanelShowing()) {
            shareHelper.hideSharePanel();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            case R.id.titlebar_right_img_btn_2:
                reloadPage();
                break;
            case R.id.titlebar_right_img_btn:
                openSharePanel();
                break;
            default:
                break;
        }
    }

    private void reloadPage() {
        webView.loadUrl(currentUrl);
    }

    /**
     * Builds the share from the visible title and currentUrl; the text body is the title, a space
     * and the URL, e.g. title "News" and URL u give "News u", with a fixed drawable as the image.
     */
    protected void openSharePanel() {
        ShareContent sc = new ShareContent();
        sc.title = this.titleView.getText().toString();
        sc.shareURL = currentUrl;
        sc.contentWeChat = this.titleView.getText().toString();
        sc.content = sc.contentWeChat + " " + sc.shareURL;
        sc.imageShareIcon = new UMImage(this, R.drawable.share_image_icon);
        sc.useTitleForWechatTimeLine = true;
        shareHelper.showSharePanel(browserRoot, sc);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

}
