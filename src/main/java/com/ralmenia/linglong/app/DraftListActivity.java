/*
 * Shows the user's server drafts in a paged list: loadData and onRestart both fetch page 1, and
 * the scroll listener fetches page + 1 once the last row is visible. The fields page and totalPage
 * are copied from the latest successful answer, and loading blocks a second fetch while one is
 * still out. A page-1 answer clears the adapter first, so a reload replaces the rows, while any
 * later page is appended. On error the message is shown, and code -10002 sends the user to login.
 */
package com.ralmenia.linglong.app;

import android.widget.AbsListView;
import android.widget.ListView;

import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.SalonDraftAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonDraftApi;
import com.ralmenia.linglong.model.SalonDraft;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * My server drafts (草稿箱), newest first, a page more as the list is scrolled to its end; a draft
 * opens in the salon editor, or is deleted from its row. The list is loaded again on coming back.
 */
public class DraftListActivity extends BaseActivity {
    private SalonDraftAdapter adapter;
    /**
     * page and totalPage start at 0, so the page < totalPage check fails until the first answer
     * has filled them in.
     */
    private int page;
    private int totalPage;
    private boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.activity_draft_list;
    }

    @Override
    public void initViews() {
        setTitleText("草稿箱");
        ListView list = (ListView) findViewById(R.id.draft_list);
        adapter = new SalonDraftAdapter(this);
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.draft_list_empty));
        list.setOnScrollListener(new MoreOnScroll());
    }

    @Override
    public void loadData() {
        load(1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadData();
    }

    private void load(final int wanted) {
        // Set before the request because onScroll fires many times during one fling and would
        // otherwise ask for the same page again; both callbacks clear it.
        loading = true;
        SalonDraftApi.getDraftList(String.valueOf(wanted), new IResponseCallback<SalonDraft.Drafts>() {
            @Override
            public void onSuccess(SalonDraft.Drafts result) {
                loading = false;
                if (wanted == 1) {
                    adapter.clearDrafts();
                }
                adapter.addDrafts(result.getDrafts());
                adapter.notifyDataSetChanged();
                page = result.getCurrent_page();
                totalPage = result.getTotal_page();
            }

            @Override
            public void onError(String message, int code) {
                loading = false;
                ToastUtils.show(message);
                if (code == -10002) {
                    AppUtils.gotoLogin(DraftListActivity.this);
                }
            }
        });
    }

    /** Loads the next page when the last row comes into view. */
    private class MoreOnScroll implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int first, int visible, int total) {
            // total > 0 keeps an empty list from loading. For example, first 15, visible 5 and
            // total 20 give 20 >= 20, and on page 2 of 3 this asks for page 3.
            if (!loading && total > 0 && first + visible >= total && page < totalPage) {
                load(page + 1);
            }
        }
    }
}
