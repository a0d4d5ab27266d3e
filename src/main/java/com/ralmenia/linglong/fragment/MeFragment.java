package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.utils.AppUtils;

/**
 * The Me tab: the signed-in user's own profile page (the profile of {@link UserInfoFragment} for
 * my id, without the follow, chat and block controls that are for other users). With
 * "EXTRA_CANCEL_BACK" it has no back button (as a tab of the main screen). Shown without a
 * signed-in account, it opens the login.
 */
public class MeFragment extends UserInfoFragment {

    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void initView(View view) {
        Account account = Account.getAccount();
        getArguments().putInt(EXTRA_USER_ID, Account.isValidAccount(account) ? account.getUserid() : 0);
        super.initView(view);
        view.findViewById(R.id.user_friend_btn).setVisibility(View.GONE);
        view.findViewById(R.id.ll_imgs).setVisibility(View.GONE);
        if (getArguments().getBoolean("EXTRA_CANCEL_BACK", false)) {
            view.findViewById(R.id.iv_back).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Account.hasValidAccount()) {
            super.initData(savedInstanceState);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && activity != null) {
            AppUtils.checkLogin(activity);
        }
    }
}
