/*
 * Searches goods by keyword through COMMODITY_SEARCH. A submitted query is trimmed into keyword,
 * and onRefresh then asks GoodsListFragment for page 1, whose request parameters
 * createRequestParams builds from keyword, page and size.
 */
package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.protocal.ApiType;
import com.ralmenia.linglong.api.protocal.RequestParams;

/**
 * The shop search: the goods whose name holds the words submitted in the search box, a page at a
 * time.
 */
public class SearchFragment extends GoodsListFragment {
    private String keyword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_search;
    }

    @Override
    protected void initView(View view) {
        // The search layout's back button is given its image and made visible here, before
        // super.initView attaches the pop listener.
        ImageView back = (ImageView) view.findViewById(R.id.titlebar_left_img_btn);
        back.setImageResource(R.drawable.login_register_title_back);
        back.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_empty)).setText(R.string.shop_search_empty);
        SearchView searchView = (SearchView) view.findViewById(R.id.search_view);
        searchView.setVisibility(View.VISIBLE);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.shop_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                keyword = query.trim();
                // A blank or all-space query is ignored, so the list stays as it was.
                if (keyword.length() > 0) {
                    onRefresh();
                }
                // Returning true marks the submit as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling, so nothing
                // is requested until submit.
                return false;
            }
        });
        super.initView(view);
    }

    /** Nothing to show until a search is submitted. */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public ApiType getApiType() {
        return ApiType.COMMODITY_SEARCH;
    }

    @Override
    public RequestParams createRequestParams(int page, int size) {
        RequestParams params = new RequestParams();
        // A request only reaches here after a submit has set keyword, since initData does not
        // load.
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("size", size);
        return params;
    }
}
