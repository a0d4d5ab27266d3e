package com.ralmenia.linglong.fragment;

/**
 * A tab of recommended users (RecommendedUserActivity): the hot-user grid of HotUserListFragment,
 * for all labels ("热门", this week's ranking) or for one label.
 */
public class UserListFragment extends HotUserListFragment {

    /** Which users (4 hot, 3 of a label) of which label to list. */
    public void init(int type, String labelId, String labelName) {
        setFilter(type == 3 ? 0 : 1, Integer.parseInt(labelId));
    }
}
