package com.ralmenia.linglong.model;

import com.umeng.socialize.media.UMImage;

/**
 * What a share sends: title, link, image and the text for each platform; source tells the share
 * panel what is shared (3 a user profile).
 */
public class ShareContent {
    public String title;
    public String shareURL;
    public String imageURL = "";
    public String content = "";
    public String contentWeChat;
    public String sinaContent;
    public String smsContent;
    public String emailContent;
    public String emailTitle;
    public UMImage imageShareIcon;
    public boolean useTitleForWechatTimeLine;
    public boolean removeImageFromEmail;
    public boolean removeImageFromSMS;
    public int source;
}
