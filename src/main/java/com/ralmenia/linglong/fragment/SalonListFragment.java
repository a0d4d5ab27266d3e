// SKELETON: filled by issue 9
package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Page for a list of salons.
 */
public class SalonListFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Which salons (1 hot, 2 latest, 3 KOL) of which topic (label) to list. */
    public void setParams(int type, String topicId, String topicName) {
    }

    public void refreshData() {
    }
}
