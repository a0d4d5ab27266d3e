// SKELETON: filled by issue 7
package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Page for the comments of a take-part (arguments "extra_post_id", "EXTRA_COMMENT_ID", "extra_salon_id", "EXTRA_IS_SINGLE_COMMENT").
 */
public class CommentFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
