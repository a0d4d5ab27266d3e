// SKELETON: filled by issue 9
package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Page for a list of users.
 */
public class UserListFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Which users (4 hot, 3 of a label) of which label to list. */
    public void init(int type, String labelId, String labelName) {
    }
}
