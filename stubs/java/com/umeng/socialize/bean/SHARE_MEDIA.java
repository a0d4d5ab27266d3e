// Stand-in for the Umeng share SDK's platform list (only the platforms the app names); the real SDK is not served.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
