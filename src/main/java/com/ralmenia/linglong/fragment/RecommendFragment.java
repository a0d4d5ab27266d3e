// SKELETON: filled by issue 5
package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Page for the 推荐 page of the Home tab.
 */
public class RecommendFragment extends BaseFragment implements ConfirmListener {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onConfirm() {
    }
}
