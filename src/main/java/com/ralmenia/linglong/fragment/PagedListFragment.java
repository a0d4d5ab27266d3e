/*
 * Base for screens with a pull-to-refresh RecyclerView that loads further pages as the user
 * scrolls near the end. Subclasses supply the adapter, the ApiType, request parameters for a page
 * and onDataLoaded; this class sends page requests through sendRequest and keeps the page
 * bookkeeping. In onApiSuccess it sets currentPage to 1 on refresh or advances it, calls
 * onDataLoaded, then compares currentPage with totalPages to decide whether more pages exist, so
 * setTotalPages must run before that comparison. isRefreshing and isLoadingMore keep requests from
 * overlapping, and both are cleared on success or error for the matching ApiType.
 */
package com.ralmenia.linglong.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.BaseCommodityAdapter;
import com.ralmenia.linglong.api.protocal.ApiType;
import com.ralmenia.linglong.api.protocal.Request;
import com.ralmenia.linglong.api.protocal.RequestParams;
import com.ralmenia.linglong.utils.AppUtils;

/**
 * @brief 下拉刷新上拉加载列表的基类
 */
public abstract class PagedListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        BaseCommodityAdapter.OnLoadMoreListener,
        BaseCommodityAdapter.OnItemClickListener {

    /**
     * Items requested per page for both refresh and next-page loads; it is static and not final,
     * so a change applies to every subclass.
     */
    protected static int PAGE_SIZE = 20;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * 1-based index of the last page loaded; zero before the first success.
     */
    private int currentPage;
    private int totalPages;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set once currentPage reaches totalPages; it blocks scroll-triggered loads until the next
     * refresh clears it.
     */
    private boolean isLastPage;
    private View footerView;
    private View loadingView;
    private TextView footerText;
    private View emptyView;

    @Override
    protected void initView(View parent) {
        super.initView(parent);
        refreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.srl_wrapper);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(R.color.linglong_vi_color);
        emptyView = parent.findViewById(R.id.tv_empty);
        recyclerView = (RecyclerView) parent.findViewById(R.id.rv_layout);
        recyclerView.setHasFixedSize(true);
        // checkLoadMore casts the installed manager to LinearLayoutManager, so any override of
        // createLayoutManager must return one.
        recyclerView.setLayoutManager(createLayoutManager());
        final BaseCommodityAdapter<?> adapter = createAdapter();
        adapter.setHeaderView(getHeaderView());
        adapter.setFooterView(getFooterView());
        adapter.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Load-more is checked when the scroll state changes, not on every scroll delta.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Inflated once and cached; loadingView and footerText come from the same inflation, so
     * showLoadingFooter and showNoMoreFooter do nothing until this has run.
     */
    public View getFooterView() {
        if (footerView == null) {
            footerView = LayoutInflater.from(activity).inflate(R.layout.footer_no_more_content, recyclerView, false);
            loadingView = footerView.findViewById(R.id.loading);
            footerText = (TextView) footerView.findViewById(R.id.footer_text);
        }
        return footerView;
    }

    public View getHeaderView() {
        return null;
    }

    public abstract BaseCommodityAdapter<?> createAdapter();

    /**
     * Reuses the cached manager only while it is still the one installed on the list; otherwise,
     * including the first call, it makes a new vertical LinearLayoutManager.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        if (recyclerView.getLayoutManager() != layoutManager || layoutManager == null) {
            layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        }
        return layoutManager;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public abstract ApiType getApiType();

    @Override
    public final void onApiSuccess(Request request) {
        if (request.getApi() == getApiType()) {
            // A refresh resets to page 1 and clears the adapter items before onDataLoaded adds the
            // new ones; a load-more advances the page, for example from 2 to 3.
            if (isRefreshing) {
                currentPage = 1;
                if (createAdapter() != null
                        && createAdapter().getItems() != null) {
                    createAdapter().getItems().clear();
                }
            } else {
                currentPage++;
            }
        }
        onDataLoaded(currentPage, request);
        if (request.getApi() == getApiType()) {
            // With totalPages 3, reaching page 3 marks the last page; if totalPages was never set
            // it stays 0, so page 1 already counts as the last.
            if (getCurrentPage() >= getTotalPages()) {
                isLastPage = true;
            } else {
                isLastPage = false;
            }
            updateFooter();
            isLoadingMore = false;
            isRefreshing = false;
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onApiError(Request request) {
        super.onApiError(request);
        if (request.getApi() == getApiType()) {
            hideFooter();
            isLoadingMore = false;
            isRefreshing = false;
            refreshLayout.setRefreshing(false);
        }
    }

    public abstract void onDataLoaded(int pageIndex, Request request);

    public void showFooter() {
        if (getFooterView() != null) {
            getFooterView().setVisibility(View.VISIBLE);
        }
    }

    public void hideFooter() {
        if (getFooterView() != null) {
            getFooterView().setVisibility(View.INVISIBLE);
        }
    }

    public void updateFooter() {
        // An empty adapter hides the footer, so an empty list shows no end-of-list row.
        if (createAdapter().isDataEmpty()) {
            hideFooter();
        } else {
            showFooter();
        }
    }

    public void showLoadingFooter() {
        if (footerView != null) {
            loadingView.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.INVISIBLE);
        }
    }

    public void showNoMoreFooter() {
        if (footerView != null) {
            loadingView.setVisibility(View.INVISIBLE);
            footerText.setVisibility(View.VISIBLE);
        }
    }

    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public void onRefresh() {
        // Setting isLoadingMore here stops scroll-triggered page loads while the refresh runs;
        // onApiSuccess and onApiError clear it.
        isLoadingMore = true;
        isLastPage = false;
        // A second pull while a refresh is in flight sends nothing more.
        if (!isRefreshing) {
            isRefreshing = true;
            refreshLayout.setRefreshing(true);
            RequestParams params = createRequestParams(1, PAGE_SIZE);
            sendRequest(getApiType(), params);
        }
    }

    /**
     * 构造请求网络需要的信息
     */
    public abstract RequestParams createRequestParams(int page, int size);

    public void loadNextPage() {
        // With no data there is no next page to ask for, so it falls back to a refresh; otherwise
        // it requests currentPage + 1, e.g. page 3 after page 2, and shows the loading footer.
        if (createAdapter().isDataEmpty()) {
            //when adapter datalist is empty,just refresh it.
            onRefresh();
        } else {
            isLoadingMore = true;
            showFooter();
            showLoadingFooter();
            RequestParams params = createRequestParams(getCurrentPage() + 1, PAGE_SIZE);
            sendRequest(getApiType(), params);
        }
    }


    public void checkLoadMore(RecyclerView recyclerView, int newState) {
        // Skips when the adapter's items are empty or a refresh is running.
        if ((createAdapter() != null && createAdapter().getItems() != null &&
                createAdapter().getItems().isEmpty()) || isRefreshing) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        final int visibleItemCount = linearLayoutManager.findLastVisibleItemPosition()
                - firstVisibleItem;
        AppUtils.logDebug(tag, "firstVisibleItem==" + firstVisibleItem + "&&&" + "visibleItemCount==" + visibleItemCount);
        // 当距离剩余2个item显示时，加载下一页数据
        if ((firstVisibleItem + visibleItemCount + 2) >= ((BaseCommodityAdapter) recyclerView.getAdapter()).getItemCount()) {
            if (!isLoadingMore && !isLastPage) {
                loadNextPage();
            }
        }
    }
}
