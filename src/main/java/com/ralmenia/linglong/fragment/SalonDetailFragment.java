package com.ralmenia.linglong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralmenia.linglong.web.SalonDetailWebActivity;

/**
 * Page for a salon's detail (arguments "extra_salon_id", "EXTRA_SALON_ANIM_CONTROL"): the detail
 * is the salon's web detail screen, so the page opens it for that salon and leaves the page stack.
 */
public class SalonDetailFragment extends BaseFragment {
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
        startActivity(new Intent(activity, SalonDetailWebActivity.class)
                .putExtra(SalonDetailWebActivity.EXTRA_SALON_ID, getArguments().getInt("extra_salon_id", 0)));
        pop();
    }
}
