package com.ralmenia.linglong.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.app.SettingsActivity;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.utils.AppUtils;

/**
 * The Me tab: the signed-in user's own profile page (the profile of {@link UserInfoFragment} for
 * my id, without the follow, chat and block controls that are for other users; its title bar's
 * right slot opens the settings). With "EXTRA_CANCEL_BACK" it has no back button (as a tab of the
 * main screen). Shown without a signed-in account, it opens the login; when the account changes
 * it is built anew for the new one (or for none).
 */
public class MeFragment extends UserInfoFragment {

    private final BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The tabs of the account before go; a page on screen is built again.
            FragmentTransaction tabs = getChildFragmentManager().beginTransaction();
            for (Fragment tab : getChildFragmentManager().getFragments()) {
                tabs.remove(tab);
            }
            tabs.commitNowAllowingStateLoss();
            if (getView() != null) {
                getFragmentManager().beginTransaction().detach(MeFragment.this).attach(MeFragment.this)
                        .commitAllowingStateLoss();
            }
        }
    };

    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(LinglongApplication.getInstance())
                .registerReceiver(accountReceiver, new IntentFilter("ACTION_ACCOUNT_CHANGED"));
    }

    @Override
    protected void initView(View view) {
        Account account = Account.getAccount();
        getArguments().putInt(EXTRA_USER_ID, Account.isValidAccount(account) ? account.getUserid() : 0);
        super.initView(view);
        view.findViewById(R.id.user_friend_btn).setVisibility(View.GONE);
        view.findViewById(R.id.tv_chat).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.iv_right_1)).setImageResource(R.drawable.titlebar_me_settings);
        ((TextView) view.findViewById(R.id.tv_right_1)).setText("设置");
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
    public void onClick(View v) {
        if (v.getId() == R.id.iv_right_1) {
            startActivity(new Intent(activity, SettingsActivity.class));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && activity != null) {
            AppUtils.checkLogin(activity);
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(LinglongApplication.getInstance()).unregisterReceiver(accountReceiver);
        super.onDestroy();
    }
}
