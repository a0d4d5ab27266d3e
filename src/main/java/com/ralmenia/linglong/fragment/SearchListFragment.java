// SKELETON: filled by issue 13
package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Page of search results (people or salons).
 */
public class SearchListFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** What to search: 1 people, 2 salons. */
    public void setSearchType(int type) {
    }

    public void search(String keyword) {
    }
}
