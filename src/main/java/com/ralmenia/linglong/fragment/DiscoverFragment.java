/*
 * Fills FeedFragment's hooks for the special topics. It builds a SpecialAdapter, asks SpecialApi
 * for pages of 10, uses each answer itself as its paging, and replaces or extends the adapter's
 * topics. FeedFragment calls notifyDataSetChanged after show.
 */
package com.ralmenia.linglong.fragment;

import android.widget.BaseAdapter;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.SpecialAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SpecialApi;
import com.ralmenia.linglong.model.Page;
import com.ralmenia.linglong.model.SpecialByPage;

/**
 * The Discover tab: the special topics, a page at a time, pulled down to refresh; a tap on one
 * opens its topic page.
 */
public class DiscoverFragment extends FeedFragment<SpecialByPage> {
    private static final String PAGE_SIZE = "10";
    private SpecialAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Kept in a field so that show() can reach the concrete adapter type.
        return adapter = new SpecialAdapter(activity);
    }

    @Override
    protected void request(int nextPage, IResponseCallback<SpecialByPage> callback) {
        // The page number and size are sent as strings.
        SpecialApi.getSpecialsByPage(String.valueOf(nextPage), PAGE_SIZE, null, callback, false);
    }

    @Override
    protected Page pageOf(SpecialByPage result) {
        // SpecialByPage is itself the Page, so its current and total page drive FeedFragment's
        // paging.
        return result;
    }

    @Override
    protected void show(SpecialByPage result, boolean firstPage) {
        // Page 1, on start or on a pull, replaces the topics; later pages add to them.
        if (firstPage) {
            adapter.setSpecials(result.getSpecials());
        } else {
            adapter.addSpecials(result.getSpecials());
        }
    }
}
