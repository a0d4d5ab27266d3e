package com.ralmenia.linglong.app;

import android.os.Bundle;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.fragment.LoginFragment;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * The log-in screen opened where an action needs a signed-in account: it holds the LoginFragment
 * and the pages that log-in leads to.
 */
public class LoginOrRegistActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_regist);
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, new LoginFragment());
        }
    }
}
