package com.ralmenia.linglong.model;

import java.util.List;

/**
 * One page of the users who favourited a salon.
 */
public class FavUserList extends Page {
    private List<UserInfoDetail> results;

    public List<UserInfoDetail> getResults() {
        return results;
    }
}
