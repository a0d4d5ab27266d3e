package com.ralmenia.linglong.fragment;

import android.view.View;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.widget.SearchResultList;

/**
 * Page of search results (people or salons): the search result list of one type, searched
 * again for each keyword.
 */
public class SearchListFragment extends BaseFragment {
    private int searchType;
    private SearchResultList resultList;
    /** A keyword given before the list was built; searched once it is. */
    private String keyword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_list;
    }

    @Override
    protected void initView(View view) {
        resultList = (SearchResultList) view.findViewById(R.id.search_result);
        resultList.setSearchType(searchType);
        if (keyword != null) {
            resultList.search(keyword);
        }
    }

    /** What to search: 1 people, 2 salons. */
    public void setSearchType(int type) {
        searchType = type;
    }

    public void search(String keyword) {
        this.keyword = keyword;
        if (resultList != null) {
            resultList.search(keyword);
        }
    }
}
