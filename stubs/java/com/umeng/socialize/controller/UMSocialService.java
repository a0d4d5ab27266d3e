// Stand-in for the Umeng share SDK's share controller (only held in a field by the app); the real SDK is not served.
package com.umeng.socialize.controller;

public interface UMSocialService {
}
