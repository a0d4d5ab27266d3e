/*
 * Shows one label's salon cards, twenty per page, in a list with a pull-to-refresh wrapper and a
 * footer. Each load goes through load(), which keeps one request in flight through the loading
 * flag. PageCallback then stores the page numbers the server reports, which loadMore() checks, and
 * sets the footer's spinner and end text. The scroll listener and the footer click are the two
 * ways the next page is asked for. The scroll listener also pauses Glide image requests while the
 * list moves.
 */
package com.ralmenia.linglong.app;

import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bumptech.glide.Glide;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.SalonCardAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.model.BaseSalonCard;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * A screen of salon cards: those of the label given as "salon_label" (none: every label), the
 * spinner on while the first page loads, pulled down to refresh, the next page loaded when the
 * list stops at its end or the footer is tapped.
 */
public class SalonCardActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String PAGE_SIZE = "20";
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set on every scroll: true once the last or second-to-last row is on screen, and read when
     * scrolling stops.
     */
    private boolean lastItemVisible;
    private SalonCardAdapter adapter;
    private View footer;
    /**
     * Both stay 0 until the first answer, so loadMore() does nothing before then.
     */
    private int page;
    private int totalPage;
    /**
     * True from the moment a request is sent until its answer or error comes back.
     */
    private boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.activity_salon_card;
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.salon_card_title));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_wrapper);
        refreshLayout.setColorSchemeResources(R.color.linglong_vi_color);
        refreshLayout.setOnRefreshListener(this);
        // Posted to the layout's queue so the spinner is switched on after the layout has been
        // laid out, not during initViews.
        refreshLayout.post(new StartRefreshing());
        ListView listView = (ListView) findViewById(R.id.lv_list);
        footer = getLayoutInflater().inflate(R.layout.footer_no_more_content, listView, false);
        listView.addFooterView(footer);
        adapter = new SalonCardAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ScrollListener());
        listView.setOnItemClickListener(new FooterClick());
    }

    @Override
    public void initData() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        load(1);
    }

    private void loadMore() {
        // page and totalPage come from the last answer. For example, with page 2 of 3, page 3 is
        // requested; at 3 of 3 nothing is.
        if (page < totalPage) {
            load(page + 1);
        }
    }

    private void load(int nextPage) {
        // A pull-down during a pending request is dropped here, and its spinner is cleared when
        // the pending answer arrives.
        if (loading) {
            return;
        }
        loading = true;
        // The footer spinner shows only for later pages; page 1 uses the pull-down spinner.
        footer.findViewById(R.id.loading).setVisibility(nextPage > 1 ? View.VISIBLE : View.GONE);
        // A missing extra gives label 0, sent as "0".
        String label = String.valueOf(getIntent().getIntExtra("salon_label", 0));
        SalonApi.getSalonsByLabel(label, "1", String.valueOf(nextPage), PAGE_SIZE, new PageCallback(nextPage));
    }

    /** Shows a loaded page: the first replaces the cards, a later one adds to them. */
    private class PageCallback implements IResponseCallback<BaseSalonCard> {
        private final int requested;

        PageCallback(int requested) {
            this.requested = requested;
        }

        @Override
        public void onSuccess(BaseSalonCard result) {
            loading = false;
            refreshLayout.setRefreshing(false);
            // The stored page comes from the server's answer, not from requested.
            page = result.getPage().getCurrent_page();
            totalPage = result.getPage().getTotal_page();
            if (requested == 1) {
                adapter.setCards(result.getSalon());
            } else {
                adapter.addCards(result.getSalon());
            }
            adapter.notifyDataSetChanged();
            footer.findViewById(R.id.loading).setVisibility(View.GONE);
            // The end text shows once the last page is in, for example at current 3 of total 3.
            footer.findViewById(R.id.footer_text).setVisibility(page >= totalPage ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onError(String message, int code) {
            loading = false;
            refreshLayout.setRefreshing(false);
            footer.findViewById(R.id.loading).setVisibility(View.GONE);
            ToastUtils.show(message);
        }
    }

    private class StartRefreshing implements Runnable {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
        }
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // image loading runs only while the list is idle
            if(scrollState == SCROLL_STATE_IDLE) {
                // isDestroyed() exists only from API 17, so older devices skip this check; Glide
                // is not called for a destroyed activity.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }

                Glide.with(SalonCardActivity.this).resumeRequests();
            }
            else {
                Glide.with(SalonCardActivity.this).pauseRequests();
            }

            if(scrollState == SCROLL_STATE_IDLE && lastItemVisible) {
                loadMore();
            }
        }

        @Override
        public void onScroll(AbsListView v, int firstItemPos, int visibleItemCount, int totalItemCount) {
            // The footer is counted in totalItemCount. With 20 cards plus the footer (21), first
            // 15 and 5 visible gives 20 ≥ 20, which is true.
            lastItemVisible = totalItemCount > 0 && firstItemPos + visibleItemCount >= totalItemCount - 1;
        }
    }

    private class FooterClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // Item clicks also fire for card rows; only the footer's view starts a load.
            if(view.getId() == R.id.footer_wrapper) {
                loadMore();
            }
        }
    }
}
