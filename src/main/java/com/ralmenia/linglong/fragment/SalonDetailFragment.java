// SKELETON: filled by issue 7
package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Page for a salon's detail (arguments "extra_salon_id", "EXTRA_SALON_ANIM_CONTROL").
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
}
