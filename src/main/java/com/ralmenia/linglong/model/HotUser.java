package com.ralmenia.linglong.model;

import java.util.List;

/**
 * A hot user offered to a new user to follow; HotUsers is the list answer.
 */
public class HotUser extends UserInfoDetail {
    /** The hot-user list answer. */
    public static class HotUsers {
        private List<HotUser> hotusers;

        public List<HotUser> getHotusers() {
            return hotusers;
        }
    }
}
