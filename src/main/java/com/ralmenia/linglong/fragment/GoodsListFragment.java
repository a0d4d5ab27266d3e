package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.BaseCommodityAdapter;
import com.ralmenia.linglong.adapter.SalonCommodityAdapter;
import com.ralmenia.linglong.api.protocal.Request;
import com.ralmenia.linglong.model.BaseCommodityInfo;
import com.ralmenia.linglong.model.CommodityPageResponse;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * A shop page of goods in two columns, a page at a time, as the shop tab shows them: the base of
 * the category, earlier-salons and shop-search pages. The title bar's back button leaves it.
 */
public abstract class GoodsListFragment extends PagedListFragment {
    private SalonCommodityAdapter adapter;
    private RecyclerView list;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_list;
    }

    @Override
    protected void initView(View view) {
        list = (RecyclerView) view.findViewById(R.id.rv_layout);
        super.initView(view);
        view.findViewById(R.id.titlebar_left_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
    }

    /** Loads the first page. */
    @Override
    protected void initData(Bundle savedInstanceState) {
        onRefresh();
    }

    @Override
    public BaseCommodityAdapter<?> createAdapter() {
        if (adapter == null) {
            adapter = new SalonCommodityAdapter(activity);
        }
        return adapter;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(activity, 2);
    }

    @Override
    public void onDataLoaded(int pageIndex, Request request) {
        if (request.getApi() != getApiType()) {
            return;
        }
        BaseCommodityInfo page = ((CommodityPageResponse) request.getData()).result;
        setTotalPages(page.getTotal_page());
        adapter.appendItems(page.getGood().getList());
        adapter.refresh();
        if (adapter.isDataEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    @Override
    protected void onDataFailed(Request request) {
        ToastUtils.show(request.getData().getDescription());
    }

    /** The last good came into view: the next page, unless one is loading or this was the last. */
    @Override
    public void onLoadMore() {
        checkLoadMore(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Each good's card opens its own page. */
    @Override
    public void onItemClick(View view, int position) {
    }
}
