package com.ralmenia.linglong.model;

import java.util.List;

/**
 * One page of users found by a people search; the search answer wraps it as ExploredUserWrapper.
 */
public class ExploredUser extends Page {
    private List<UserInfoDetail> results;

    public List<UserInfoDetail> getResults() {
        return results;
    }

    /** The people-search answer. */
    public static class ExploredUserWrapper {
        private ExploredUser users;

        public ExploredUser getUsers() {
            return users;
        }
    }
}
