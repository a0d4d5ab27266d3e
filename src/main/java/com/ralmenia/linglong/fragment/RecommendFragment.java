package com.ralmenia.linglong.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.SalonCardAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.model.BaseSalonCard;
import com.ralmenia.linglong.model.SalonCard;
import com.ralmenia.linglong.utils.ToastUtils;

import java.util.List;

/**
 * The 推荐 page of the Home tab: the salon feed of every label as salon cards, pulled down to
 * refresh, the next page loaded at the end of the list; a double tap on the Home tab goes back to
 * the top and refreshes.
 */
public class RecommendFragment extends BaseFragment implements ConfirmListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private static final String PAGE_SIZE = "20";
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private BaseAdapter adapter;
    private SalonCardAdapter cardAdapter;
    private int page;
    private int totalPage;
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_salon_card_list;
    }

    /** The label whose salons the page shows; 0 for all of them. */
    protected int getLabel() {
        return 0;
    }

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
    public void onConfirm() {
        listView.setSelection(0);
        refreshLayout.setRefreshing(true);
        onRefresh();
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

    protected BaseAdapter createAdapter() {
        return cardAdapter = new SalonCardAdapter(activity);
    }

    /** Asks the server for one page of the feed. */
    protected void request(int nextPage, String pageSize, IResponseCallback<BaseSalonCard> callback) {
        SalonApi.getSalonsByLabel(String.valueOf(getLabel()), "2", String.valueOf(nextPage), pageSize, callback);
    }

    /** Shows a page's cards: the first page in place of the list, the others after it. */
    protected void show(List<SalonCard> cards, boolean firstPage) {
        if (firstPage) {
            cardAdapter.setCards(cards);
        } else {
            cardAdapter.addCards(cards);
        }
    }

    private void load(final int nextPage) {
        if (loading) {
            return;
        }
        loading = true;
        request(nextPage, PAGE_SIZE, new IResponseCallback<BaseSalonCard>() {
            @Override
            public void onSuccess(BaseSalonCard result) {
                loading = false;
                refreshLayout.setRefreshing(false);
                page = result.getPage().getCurrent_page();
                totalPage = result.getPage().getTotal_page();
                show(result.getSalon(), nextPage == 1);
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
