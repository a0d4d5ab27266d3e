package com.ralmenia.linglong.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.model.Content;
import com.ralmenia.linglong.model.Salon;
import com.ralmenia.linglong.model.SalonDetail;
import com.ralmenia.linglong.model.ShareContent;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.util.List;

/**
 * Shares salons, take-parts, pages and profiles through the share SDK, from the share panel
 * (ShareDialog) or to one platform at once, and builds what a salon or a profile shares. The SDK
 * here is a stand-in that finds no platform app, so every share ends in a "not sent" message.
 */
public class ShareHelper {
    /** Body text longer than this is cut for the share. */
    private static final int MAX_TEXT = 40;

    private final Activity activity;
    private final UMSocialService socialService = new UMSocialService();
    private ShareDialog panel;
    private String linkedData;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public UMSocialService getSocialService() {
        return socialService;
    }

    /** WeChat is there to share through. */
    public boolean isWeixinAvailable() {
        return socialService.isClientInstalled(activity, SHARE_MEDIA.WEIXIN);
    }

    /** The link shared for content that has none of its own. */
    public void setLinkedData(String link) {
        this.linkedData = link;
    }

    public void showSharePanel(ViewGroup root, ShareContent content) {
        if (root == null || content == null || !AppUtils.isAlive(activity)) {
            return;
        }
        hideSharePanel();
        panel = new ShareDialog(activity, this, content);
        panel.show(root);
    }

    public boolean isSharePanelShowing() {
        return panel != null && panel.isShowing();
    }

    public void hideSharePanel() {
        if (isSharePanelShowing()) {
            panel.dismiss();
        }
        panel = null;
    }

    /** Shares to the platform the text written for it; the outcome is shown as a toast. */
    public void share(ShareContent content, SHARE_MEDIA platform) {
        String text = content.contentWeChat != null ? content.contentWeChat : content.content;
        if (platform == SHARE_MEDIA.SINA) {
            text = content.sinaContent != null ? content.sinaContent : content.content;
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE && content.useTitleForWechatTimeLine) {
            text = content.title;
        }
        String link = TextUtils.isEmpty(content.shareURL) ? linkedData : content.shareURL;
        UMImage image = TextUtils.isEmpty(content.imageURL) ? content.imageShareIcon
                : new UMImage(activity, content.imageURL);
        socialService.share(activity, platform, content.title, text, link, image,
                new UMSocialService.ShareCallback() {
                    @Override
                    public void onComplete(SHARE_MEDIA media, boolean sent, String reason) {
                        String name = activity.getString(platformName(media));
                        ToastUtils.show(sent ? activity.getString(R.string.share_sent, name)
                                : activity.getString(R.string.share_not_sent, name, reason));
                    }
                });
    }

    private static int platformName(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return R.string.share_weixin_circle;
        }
        return platform == SHARE_MEDIA.SINA ? R.string.share_sina : R.string.share_weixin;
    }

    /** The stand-in SDK opens no screen of its own, so no result is ever its to handle. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** A profile's share: its name, description and head image; the link comes from setLinkedData. */
    public ShareContent buildUserShareContent(Context context, UserInfoDetail user) {
        if (user == null) {
            return null;
        }
        ShareContent sc = new ShareContent();
        sc.title = context.getString(R.string.share_user_title, user.getName(), context.getString(R.string.app_name));
        sc.content = TextUtils.isEmpty(user.getDescription()) ? sc.title : user.getDescription();
        sc.contentWeChat = sc.content;
        sc.sinaContent = sc.title;
        sc.useTitleForWechatTimeLine = true;
        String head = ImageLoader.fullUrl(user.getHead_img());
        sc.imageURL = head == null ? "" : head;
        sc.imageShareIcon = new UMImage(context, R.drawable.share_image_icon);
        return sc;
    }

    /**
     * A salon's share; with lastUserName, a take-part by that user (lastId), and with qaId, the
     * creator's exchange with that user. Null while the salon is not loaded.
     */
    public static ShareContent createShareContent(Context context, SalonDetail detail, String lastId,
                                                  String lastUserName, String qaId) {
        if (detail == null || detail.getSalon() == null) {
            return null;
        }
        Salon salon = detail.getSalon();
        String app = context.getString(R.string.app_name);
        ShareContent sc = new ShareContent();
        String said;
        if (TextUtils.isEmpty(lastUserName) && TextUtils.isEmpty(qaId)) {
            sc.title = salon.getTitle() + " - " + app;
            said = salon.getTitle();
        } else {
            String who = lastUserName;
            if (!TextUtils.isEmpty(qaId) && detail.getCreater() != null) {
                who = detail.getCreater().getName() + "和" + lastUserName;
            }
            sc.title = who + "在" + app + "发表了高见—《" + salon.getTitle() + "》";
            said = who + "发表了高见—《" + salon.getTitle() + "》";
        }
        sc.shareURL = AppUtils.getShareHost() + "?salonid=" + salon.getId()
                + (TextUtils.isEmpty(lastId) ? "&type=1" : "&type=3&qaid=" + lastId + "#add_" + lastId);
        String image = salon.getImg();
        List<Content> blocks = TextUtils.isEmpty(salon.getContent()) ? null
                : new Gson().<List<Content>>fromJson(salon.getContent(), new TypeToken<List<Content>>() {
                }.getType());
        for (int i = 0; blocks != null && i < blocks.size(); i++) {
            Content block = blocks.get(i);
            String text = block.getText();
            if (sc.content.isEmpty() && !TextUtils.isEmpty(text)) {
                sc.content = text.length() > MAX_TEXT ? text.substring(0, MAX_TEXT) : text;
            }
            if (TextUtils.isEmpty(image) || "0".equals(image)) {
                image = block.getImage();
            }
        }
        if (!TextUtils.isEmpty(image) && !"0".equals(image)) {
            sc.imageURL = ImageLoader.fullUrl(image);
        }
        sc.contentWeChat = sc.content;
        sc.useTitleForWechatTimeLine = true;
        sc.sinaContent = said + " (分享自@" + app + ") " + sc.shareURL;
        sc.imageShareIcon = new UMImage(context, R.drawable.share_image_icon);
        return sc;
    }
}
