package com.ralmenia.linglong.model;

import java.util.List;

/**
 * One page of a user's relations (following, followers, friends).
 */
public class RelationshipList extends Page {
    private List<UserInfoDetail> relationList;

    public List<UserInfoDetail> getRelationList() {
        return relationList;
    }
}
