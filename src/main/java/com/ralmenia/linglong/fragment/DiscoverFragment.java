package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.SpecialAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SpecialApi;
import com.ralmenia.linglong.model.SpecialByPage;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * The Discover tab: the special topics, a page at a time, pulled down to refresh; a tap on one
 * opens its topic page.
 */
public class DiscoverFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
    private static final String PAGE_SIZE = "10";
    private SwipeRefreshLayout refreshLayout;
    private SpecialAdapter adapter;
    private int page;
    private int totalPage;
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_wrapper);
        refreshLayout.setColorSchemeResources(R.color.linglong_vi_color);
        refreshLayout.setOnRefreshListener(this);
        ListView listView = (ListView) view.findViewById(R.id.lv_list);
        adapter = new SpecialAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        load(1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        if (totalCount > 0 && firstVisible + visibleCount >= totalCount && page < totalPage) {
            load(page + 1);
        }
    }

    private void load(final int nextPage) {
        if (loading) {
            return;
        }
        loading = true;
        SpecialApi.getSpecialsByPage(String.valueOf(nextPage), PAGE_SIZE, null, new IResponseCallback<SpecialByPage>() {
            @Override
            public void onSuccess(SpecialByPage result) {
                loading = false;
                refreshLayout.setRefreshing(false);
                page = result.getCurrent_page();
                totalPage = result.getTotal_page();
                if (nextPage == 1) {
                    adapter.setSpecials(result.getSpecials());
                } else {
                    adapter.addSpecials(result.getSpecials());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message, int code) {
                loading = false;
                refreshLayout.setRefreshing(false);
                ToastUtils.show(message);
            }
        }, false);
    }
}
