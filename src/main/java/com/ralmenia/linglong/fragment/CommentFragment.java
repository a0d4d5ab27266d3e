package com.ralmenia.linglong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralmenia.linglong.app.CommentListActivity;

/**
 * Page for the comments of a take-part (arguments "extra_post_id", "EXTRA_COMMENT_ID",
 * "extra_salon_id", "EXTRA_IS_SINGLE_COMMENT"): the comments are the comment list screen, so the
 * page opens it for that take-part and leaves the page stack.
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

    @Override
    protected void initData(Bundle savedInstanceState) {
        startActivity(new Intent(activity, CommentListActivity.class)
                .putExtra(CommentListActivity.EXTRA_POST_ID, getArguments().getInt("extra_post_id", 0)));
        pop();
    }
}
