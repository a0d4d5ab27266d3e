package com.ralmenia.linglong.fragment;

/**
 * The signed-in user's own profile page in UserDetailActivity: the Me page ({@link MeFragment})
 * opened on its own, with a back button.
 */
public class OwnUserDetailFragment extends MeFragment {
}
