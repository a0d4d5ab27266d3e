package com.ralmenia.linglong.app;

import android.os.Bundle;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.fragment.BaseFragment;
import com.ralmenia.linglong.fragment.MainFragment;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * The main screen. It holds the tab pages of MainFragment; "isNewUser" marks a first start after
 * sign-up.
 */
public class MainLLActivity extends SupportActivity {
    private static BaseFragment currentFragment;

    /** The page of the home tabs that the user sees now. */
    public static void setCurrentFragment(BaseFragment fragment) {
        currentFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ll);
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance(getIntent().getExtras()));
        }
    }
}
