package com.ralmenia.linglong.fragment;

import android.view.View;

import com.ralmenia.linglong.R;

/**
 * The "参与" tab of a profile: the salons the user (argument "EXTRA_USER_ID") took part in, the
 * list of {@link ParticipatedSalonFragment} without its title bar. The other list tabs change
 * only the list type.
 */
public class ActivityListFragment extends ParticipatedSalonFragment {
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        rootView.findViewById(R.id.draft_list_title).setVisibility(View.GONE);
    }
}
