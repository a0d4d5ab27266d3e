/*
 * Runs the flow shared by the message pages. initView wires the title bar, pull to refresh and an
 * end-of-list scroll check, then asks for page 1. loadPage sends the message type, the page number
 * and a page size of 20 to MessageApi, records the current and total page from the answer, and
 * passes the answer on as JSON to the subclass's onResponse, which builds or fills the list. The
 * scroll check, refresh and the mark-all-read button share loading, currentPage and totalPage;
 * currentPage stays 0 until the first page arrives.
 */
package com.ralmenia.linglong.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.MessageApi;
import com.ralmenia.linglong.model.BaseMessageV2;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * Base of the message pages of one message type: the messages a page of 20 at a time (the next
 * page when the list is scrolled to its end), pull to refresh, and "全部已读", which marks the whole
 * type read on the server and then the shown rows through markAllRead().
 */
public abstract class BaseMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Sent as text, like the type and the page number.
     */
    private static final String PAGE_SIZE = "20";
    protected ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private int currentPage;
    private int totalPage;
    /**
     * True while a page request is out; loadMore checks it so that repeated scroll callbacks at
     * the list end send only one request.
     */
    private boolean loading;

    /** The message category this page shows. */
    public abstract int getMessageType();

    public abstract String getTitle();

    /**
     * Called only after the server has marked the type read and a page has been shown; it updates
     * the rows already in the list.
     */
    public abstract void markAllRead();

    /** Takes the server's answer (JSON) for one page of messages. */
    public abstract void onResponse(String response);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_list;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        ((TextView) view.findViewById(R.id.tv_name)).setText(getTitle());
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        TextView allRead = (TextView) view.findViewById(R.id.tv_right);
        allRead.setText(R.string.msg_mark_all_read);
        allRead.setVisibility(View.VISIBLE);
        // The tap target is the right-hand box, not the text view inside it; onClick matches on
        // the box's id.
        view.findViewById(R.id.fl_right_box).setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_message_list);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.lv_message_list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible: 10 rows shown from index 15 of 25 gives 15 +
                // 10 >= 25. onScroll fires often, so loadMore filters out the repeats.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
        // The first page is requested here, as soon as the view exists.
        loadPage(1);
    }

    private void loadPage(final int page) {
        // Set before the call so that scroll callbacks arriving while the request is out do not
        // start a second one.
        loading = true;
        MessageApi.getMessages(String.valueOf(getMessageType()), String.valueOf(page), PAGE_SIZE,
                new IResponseCallback<BaseMessageV2>() {
                    @Override
                    public void onSuccess(BaseMessageV2 result) {
                        loading = false;
                        // Stops the spinner on every answer, whether it came from a pull or from
                        // paging.
                        refreshLayout.setRefreshing(false);
                        // isAdded guards against a page that has left its activity while the
                        // request was out; an empty answer leaves the paging state as it was.
                        if (result == null || result.getMessages() == null || !isAdded()) {
                            return;
                        }
                        // The server's page numbers drive loadMore: currentPage 2 of totalPage 3
                        // allows page 3, after which paging stops.
                        currentPage = result.getMessages().getCurrentPage();
                        totalPage = result.getMessages().getTotalPage();
                        // The answer is re-serialized with Gson, so subclasses parse it again as
                        // BaseMessageV2.
                        onResponse(new Gson().toJson(result));
                    }

                    @Override
                    public void onError(String message, int code) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        // Code -10002 sends the user to sign in instead of showing the message.
                        if (code == -10002) {
                            AppUtils.gotoLogin(activity);
                        } else {
                            ToastUtils.show(message);
                        }
                    }
                });
    }

    @Override
    protected void loadMore() {
        // currentPage > 0 waits for the first answer, and currentPage < totalPage stops after the
        // last page.
        if (!loading && currentPage > 0 && currentPage < totalPage) {
            loadPage(currentPage + 1);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh reloads from page 1, and the subclass replaces its rows when the answer's
        // current page is 1.
        loadPage(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                pop();
                break;
            case R.id.fl_right_box:
                // Marks the whole type read on the server, not only the pages loaded so far.
                MessageApi.ignoreAll(String.valueOf(getMessageType()), new IResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // The rows (and their adapter) exist once the first page has come in.
                        if (currentPage > 0 && isAdded()) {
                            markAllRead();
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        ToastUtils.show(message);
                    }
                });
                break;
        }
    }
}
