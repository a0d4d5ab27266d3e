package com.ralmenia.linglong.model;

import java.util.List;

/**
 * A user's profile page: the user, the follow counts, the medals and the viewer's relation to the
 * user (0 none, 1 following, 2 followed by, 3 mutual, 4 blocked).
 */
public class UserInfo {
    private UserInfoDetail userInfo;
    private int follow;
    private int followed;
    private List<Medal> medals;
    private int relation;

    public UserInfoDetail getUserInfo() {
        return userInfo;
    }

    public int getFollow() {
        return follow;
    }

    public int getFollowed() {
        return followed;
    }

    public List<Medal> getMedals() {
        return medals;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    /** A medal a user wears. */
    public static class Medal {
        public int medal_id;
        public String medal_surl;
    }
}
