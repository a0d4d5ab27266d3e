package com.ralmenia.linglong.model;

/**
 * The answer of the update check: status 0 no update, 1 an optional one, 2 a forced one; the
 * update's description and download address.
 */
public class VersionUpInfo {
    private int status;
    private String upinfo;
    private String appurl;

    public int getStatus() {
        return status;
    }

    public String getUpinfo() {
        return upinfo;
    }

    public String getAppurl() {
        return appurl;
    }
}
