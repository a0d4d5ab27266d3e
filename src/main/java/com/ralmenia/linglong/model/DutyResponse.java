package com.ralmenia.linglong.model;

/**
 * The official account on duty that answers users in chat.
 */
public class DutyResponse {
    private UserInfoDetail userInfo;

    public UserInfoDetail getUserInfo() {
        return userInfo;
    }
}
