package com.ralmenia.linglong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralmenia.linglong.app.SalonTakepartActivity;

/**
 * Page for a take-part of a salon (arguments "EXTRA_SALON_ID", "SALON_TAKEPART_ID"): the thread is
 * the take-part screen, so the page opens it for that take-part and leaves the page stack.
 */
public class ParticipationFragment extends BaseFragment {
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
        startActivity(new Intent(activity, SalonTakepartActivity.class)
                .putExtra(SalonTakepartActivity.EXTRA_SALON_ID, getArguments().getInt("EXTRA_SALON_ID", 0))
                .putExtra(SalonTakepartActivity.EXTRA_POST_ID, getArguments().getInt("SALON_TAKEPART_ID", 0)));
        pop();
    }
}
