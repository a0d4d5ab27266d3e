/*
 * Shows the posts folded out of one salon in a paged list with pull-to-refresh. Every load goes
 * through loadPage to the posts API: the first page from initView, page 1 from a pull on either
 * refresh layout, and the next page when the list comes to rest at its end. postsCallback then
 * uses the returned page number to replace the list, append to it, or drop the reply. postList
 * holds the last page accepted, and loadMore reads it to choose the next page number, so it
 * changes only when a page is applied.
 */
package com.ralmenia.linglong.fragment;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.PostAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.PostApi;
import com.ralmenia.linglong.model.PostList;
import com.ralmenia.linglong.utils.ShareHelper;
import com.ralmenia.linglong.utils.TipHelper;
import com.ralmenia.linglong.utils.ToastUtils;

public class FoldedPostsFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    public static final String EXTRA_SALON_ID = "salon_id";
    public static final String EXTRA_IS_OWNER = "EXTRA_IS_OWNER";

    /**
     * Recomputed on every scroll callback and true once the last visible row is the second-to-last
     * row or later, with the footer counted as a row. Example: 20 posts plus the footer make 21
     * rows, and first 12 with 8 visible gives 20 >= 20.
     */
    private boolean isAtBottom;

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout emptyRefreshLayout;
    private PostAdapter adapter;
    private ViewGroup rootLayout;

    private ShareHelper shareHelper;
    private TipHelper tipHelper;

    private TextView footerText;
    private View loadingView;
    /**
     * Last page applied by the callback. It stays null until the first success, which makes the
     * expected page number 2.
     */
    private PostList postList;
    private IResponseCallback<PostList> postsCallback = new IResponseCallback<PostList>() {

        @Override
        public void onSuccess(PostList obj) {
            onPostsLoaded(obj);
        }

        public void onPostsLoaded(PostList data) {
            // These run before the page check, so even a reply that is later dropped shows the
            // list, hides the empty layout and stops both spinners.
            emptyRefreshLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            emptyRefreshLayout.setRefreshing(false);
            // Expected page is one past the last applied page, or 2 when none is held. Example:
            // holding page 3, a reply for page 4 is appended, and a reply for page 1 from a
            // refresh replaces the list. A repeated page 3 matches neither branch and returns
            // before postList changes.
            int loadedPage = (postList == null ? 1 : postList.getCurrent_page()) + 1;
            if (loadedPage == data.getCurrent_page()) {
                adapter.addPosts(data.getPost());
                // On the last page the loading footer is hidden; otherwise it stays visible while
                // more pages remain. The footer text is hidden in both cases.
                if (data.getCurrent_page() == data.getTotal_page()) {
                    loadingView.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    footerText.setVisibility(View.GONE);
                }
            } else if (data.getCurrent_page() == 1) {
                adapter.setPosts(data.getPost());

                if (data.getCurrent_page() == data.getTotal_page()) {
                    loadingView.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    footerText.setVisibility(View.GONE);
                }
            } else {
                return;
            }
            postList = data;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String msg, int code) {
            // Only the spinners stop and postList is untouched, so a later scroll or refresh asks
            // for the same page again.
            refreshLayout.setRefreshing(false);
            emptyRefreshLayout.setRefreshing(false);
            ToastUtils.show(TextUtils.isEmpty(msg) ? "未知错误" : msg);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fold_salon_layout;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        rootLayout = (ViewGroup) view.findViewById(R.id.fold_layout_root);
        shareHelper = new ShareHelper(activity);
        tipHelper = new TipHelper(activity);

        view.findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_name)).setText("被折叠的话题");

        listView = (ListView) view.findViewById(R.id.lv_fold);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.hot_salon_list_wrapper);
        // Posted rather than called at once, so the spinner is set once the view is attached, for
        // the first load started at the end of initView.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);

            }
        });
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(R.color.linglong_vi_color);

        emptyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_emptyView);
        emptyRefreshLayout.setOnRefreshListener(this);
        emptyRefreshLayout.setColorScheme(R.color.linglong_vi_color);

        View footerView = activity.getLayoutInflater().inflate(R.layout.footer_no_more_content, null);
        footerText = (TextView) footerView.findViewById(R.id.footer_text);
        loadingView = footerView.findViewById(R.id.loading);
        // The footer is added before setAdapter, so it sits below the posts and counts in
        // totalItemCount for the bottom check.
        listView.addFooterView(footerView);
        adapter = new PostAdapter(activity, true);
        boolean owner = getArguments().getBoolean(EXTRA_IS_OWNER, false);
        adapter.setOwner(owner);
        // Both overloads set a RESULT_OK fragment result, so the opening fragment gets the same
        // result whichever one the adapter calls.
        adapter.setRefreshListener(new PostAdapter.PostAdapterRefreshListener() {
            @Override
            public void onRefresh(boolean loadData) {
                setFragmentResult(Activity.RESULT_OK, null);
            }

            @Override
            public void onRefresh() {
                setFragmentResult(Activity.RESULT_OK, null);
            }
        });

        adapter.setTipListener(new PostAdapter.PostAdapterTipListener() {
            @Override
            public void showTip(String msg) {
                tipHelper.show(rootLayout, msg);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // pause image loading while scrolling
                if (scrollState == SCROLL_STATE_IDLE) {
                    com.bumptech.glide.Glide.with(activity).resumeRequests();
                } else {
                    com.bumptech.glide.Glide.with(activity).pauseRequests();
                }
                // Loading waits until the list comes to rest at its end, so one fling leads to one
                // request rather than one per scroll event.
                if (scrollState == SCROLL_STATE_IDLE && isAtBottom) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isAtBottom = (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        listView.setAdapter(adapter);
        loadFirstPage();
    }

    private void loadFirstPage() {
        loadPage(1);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.iv_back:
                pop();
                break;
        }
    }

    @Override
    protected void loadMore() {
        // Does nothing before the first page arrives or once the current page equals the total.
        if (postList != null) {
            int currentPage = postList.getCurrent_page();
            if (currentPage < postList.getTotal_page()) {
                loadPage(currentPage + 1);
            }
        }
    }

    private void loadPage(int page) {
        // The salon id is read as an int, 0 when absent, and sent as a string with the page number
        // and fixed arguments. Every reply goes to postsCallback.
        PostApi.queryFoldedPostsBySalonId(String.valueOf(getArguments().getInt(EXTRA_SALON_ID, 0)),
                "5",
                String.valueOf(page), "20",
                postsCallback);
    }

    @Override
    public void onRefresh() {
        // Both refresh layouts share this listener. Page 1 always takes the replace branch in the
        // callback.
        loadPage(1);
    }
}
