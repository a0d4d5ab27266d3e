/*
 * Shows a user's profile by reading a user id from the launching intent and adding one of two
 * fragments, chosen by whether that id equals the logged-in account's id. The intent extras become
 * the fragment's arguments. Resume and pause are also reported to Umeng analytics.
 */
package com.ralmenia.linglong.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.fragment.OtherUserDetailFragment;
import com.ralmenia.linglong.fragment.OwnUserDetailFragment;
import com.ralmenia.linglong.model.Account;

public class UserDetailActivity extends android.support.v4.app.FragmentActivity {

    private static final String logTag = UserDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_user_detail);
        // A missing extra defaults to 0, which the check below treats as invalid, so the container
        // is left empty and only an error is logged.
        int userId = getIntent().getIntExtra("extra_user_id", 0);
        if (userId == 0) {
            Log.e(logTag, "invalid user id " + userId);
        } else {
            // The logged-in user's own profile gets a different fragment than other users
            Fragment fragment = null;
            if (userId == Account.getAccount().getUserid()) {
                fragment = new OwnUserDetailFragment();
            } else {
                fragment = new OtherUserDetailFragment();
            }
            // Every intent extra, including the user id, is handed to the chosen fragment as its
            // arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.user_detail_container, fragment).commit();
        }
    }

    // Analytics page/session tracking
    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume report above.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
}
