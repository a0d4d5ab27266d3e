package com.ralmenia.linglong.fragment;

/**
 * The "帖子" tab of a profile: what the user (argument "EXTRA_USER_ID") posted in official
 * activities.
 */
public class PostListFragment extends ActivityListFragment {
    public PostListFragment() {
        listType = 4;
    }
}
