package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.model.Page;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * Base of the feed pages whose answers (T) come a page at a time into a list (lv_list in the
 * refresh layout srl_wrapper): page 1 on start and when pulled down, the next page when the list
 * is scrolled to its end, until the last one.
 */
public abstract class FeedFragment<T> extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
    protected SwipeRefreshLayout refreshLayout;
    protected ListView listView;
    private BaseAdapter adapter;
    private int page;
    private int totalPage;
    private boolean loading;

    protected abstract BaseAdapter createAdapter();

    /** Asks the server for one page of the feed. */
    protected abstract void request(int nextPage, IResponseCallback<T> callback);

    /** The paging of an answer. */
    protected abstract Page pageOf(T result);

    /** Shows an answer's items: the first page in place of the list, the others after it. */
    protected abstract void show(T result, boolean firstPage);

    @Override
    protected void initView(View view) {
        super.initView(view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_wrapper);
        refreshLayout.setColorSchemeResources(R.color.linglong_vi_color);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.lv_list);
        adapter = createAdapter();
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
        request(nextPage, new IResponseCallback<T>() {
            @Override
            public void onSuccess(T result) {
                loading = false;
                refreshLayout.setRefreshing(false);
                Page paging = pageOf(result);
                page = paging.getCurrent_page();
                totalPage = paging.getTotal_page();
                show(result, nextPage == 1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message, int code) {
                loading = false;
                refreshLayout.setRefreshing(false);
                ToastUtils.show(message);
            }
        });
    }
}
