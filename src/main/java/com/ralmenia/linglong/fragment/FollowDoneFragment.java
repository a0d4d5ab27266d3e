/*
 * Shows the finishing step; its button starts the main screen and closes this screen.
 */
package com.ralmenia.linglong.fragment;

import android.content.Intent;
import android.view.View;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.app.MainLLActivity;

/**
 * The last new-user step, after picking people to follow: its button opens the main screen.
 */
public class FollowDoneFragment extends BaseFragment implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_done;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.btn_enter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MainLLActivity.class);
        // NEW_TASK together with CLEAR_TOP clears the activities above an existing main screen in
        // its task, so the user lands on that one main screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing the hosting activity keeps the new-user screen off the back stack.
        activity.finish();
    }
}
