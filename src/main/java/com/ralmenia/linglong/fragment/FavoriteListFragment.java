package com.ralmenia.linglong.fragment;

/**
 * The "收藏" tab of a profile: the salons the user (argument "EXTRA_USER_ID") favourited.
 */
public class FavoriteListFragment extends ActivityListFragment {
    public FavoriteListFragment() {
        listType = 2;
    }
}
