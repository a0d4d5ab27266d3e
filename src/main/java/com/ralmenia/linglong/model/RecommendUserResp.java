package com.ralmenia.linglong.model;

import java.util.List;

/**
 * The users recommended to a new user to follow.
 */
public class RecommendUserResp {
    private List<UserInfoDetail> users;

    public List<UserInfoDetail> getUsers() {
        return users;
    }
}
