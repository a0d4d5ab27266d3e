/*
 * Adds sharing to a web page screen. initTitleBar sets up a general share button, which starts
 * hidden, and two direct WeChat buttons, but only when WeChat is available. When a page finishes
 * loading, onPageLoaded shows the buttons and runs the page's share() function inside an alert
 * call, so the page's answer arrives as the alert text in onAlertMessage. That handler parses the
 * text as JSON and fills in the single ShareContent, which openSharePanel and the direct buttons
 * pass to shareHelper. A button pressed before the alert arrives shares whatever ShareContent
 * holds at that moment.
 */
package com.ralmenia.linglong.app;

import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.model.ShareContent;
import com.ralmenia.linglong.utils.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONObject;

public class CommonWebActivityEx extends CommonWebActivity {
    private static final String TAG = CommonWebActivityEx.class
            .getSimpleName();
    private ImageView shareButton;
    private ImageView wechatFriendButton;
    private ImageView wechatCircleButton;

    /**
     * Created with the activity and filled in place by onAlertMessage; this class never reassigns
     * it, so the null checks in openSharePanel and shareTo always pass.
     */
    private ShareContent shareContent = new ShareContent();

    @Override
    protected void initTitleBar() {
        // Set before super.initTitleBar() so that the call already sees the lock.
        titleLocked = true;
        super.initTitleBar();
        shareButton = (ImageView) findViewById(R.id.titlebar_right_img_btn);
        shareButton.setOnClickListener(this);
        shareButton.setImageResource(R.drawable.browser_share);
        shareButton.setVisibility(View.GONE);

        findViewById(R.id.titlebar_right_img_btn_2).setVisibility(View.GONE);

        // The WeChat buttons are looked up only here, so they stay null when WeChat is
        // unavailable; onPageLoaded checks for that case.
        if (shareHelper.isWeixinAvailable()) {
            wechatFriendButton = (ImageView) findViewById(R.id.titlebar_right_img_btn_3);
            wechatFriendButton.setOnClickListener(this);
            wechatFriendButton.setImageResource(R.drawable.share_weixin_friend_small);

            wechatCircleButton = (ImageView) findViewById(R.id.titlebar_right_img_btn_4);
            wechatCircleButton.setOnClickListener(this);
            wechatCircleButton.setImageResource(R.drawable.share_weixin_small);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        super.onClick(v);
        // super.onClick gets every click first. Here button 3 shares straight to WEIXIN_CIRCLE and
        // button 4 to WEIXIN, without opening the panel.
        switch (v.getId()) {
            case R.id.titlebar_right_img_btn_3:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.titlebar_right_img_btn_4:
                shareTo(SHARE_MEDIA.WEIXIN);
                break;
        }
    }

    @Override
    protected void openSharePanel() {
        if (shareContent != null) {
            shareHelper.showSharePanel(browserRoot, shareContent);
        }
    }

    private void shareTo(SHARE_MEDIA platform) {
        if (shareContent != null) {
            shareHelper.share(shareContent, platform);
        }
    }

    @Override
    protected void onPageLoaded(WebView view, String url) {
        shareButton.setVisibility(View.VISIBLE);

        if (wechatFriendButton != null) {
            wechatFriendButton.setVisibility(View.VISIBLE);
        }
        if (wechatCircleButton != null) {
            wechatCircleButton.setVisibility(View.VISIBLE);
        }

        // the page's share() result comes back through the JS alert hook
        webView.loadUrl("javascript:alert(share())");
    }

    @Override
    protected void onAlertMessage(WebView view, String url, String message,
                                  JsResult result) {
        AppUtils.logDebug(TAG, "JS----result=" + message);
        try {
            // Text that is not JSON throws here, before any field is set, so the earlier content
            // stays as it was. Missing keys come back from optString as empty strings, so a
            // partial object still produces a share with blank parts.
            JSONObject object = NBSJSONObjectInstrumentation.init(message);
            String image = object.optString("shareimage");
            String title = object.optString("sharetitle");
            String content = object.optString("sharecontent");
            String shareUrl = object.optString("shareurl");

            shareContent.title = title + " — 青禾社专题";
            shareContent.shareURL = shareUrl;
            shareContent.content = content;
            shareContent.contentWeChat = shareContent.content;
            shareContent.useTitleForWechatTimeLine = true;
            shareContent.sinaContent = title + " (分享自@青禾社） "
                    + shareContent.shareURL;
            shareContent.smsContent = title + " (分享自青禾社） "
                    + shareContent.shareURL;
            shareContent.emailContent = "我在青禾社分享了一个专题给你：\n" + title + "\n"
                    + shareContent.content + "\n" + shareContent.shareURL;
            shareContent.emailTitle = "分享一个专题给你";

            // An empty shareimage keeps the image URL from an earlier alert, if there was one.
            if (!TextUtils.isEmpty(image)) {
                shareContent.imageURL = image;
            }
            shareContent.imageShareIcon = new UMImage(this,
                    R.drawable.share_image_icon);
            shareContent.removeImageFromEmail = true;
            shareContent.removeImageFromSMS = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
