package com.ralmenia.linglong.app;

import android.os.Bundle;

import com.ralmenia.linglong.R;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * The main screen. It holds the tab pages of MainFragment; "isNewUser" marks a first start after
 * sign-up.
 */
public class MainLLActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ll);
    }
}
