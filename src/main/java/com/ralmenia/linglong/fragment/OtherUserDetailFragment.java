package com.ralmenia.linglong.fragment;

/**
 * Another user's profile page in UserDetailActivity: the profile of {@link UserInfoFragment},
 * whose arguments carry the user id ("extra_user_id").
 */
public class OtherUserDetailFragment extends UserInfoFragment {
}
