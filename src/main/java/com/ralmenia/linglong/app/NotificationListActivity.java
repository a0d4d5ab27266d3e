/*
 * Shows one category's messages as a paged list, loading pages of 20 from MessageApi into
 * MessageListAdapter. Every request goes through loadMessages and lands in the shared
 * messagesCallback, whether it is the first load, a pull-to-refresh, a broadcast-driven reload or
 * the next page fetched when scrolling stops near the end. That callback decides from the returned
 * page number whether to replace the list or append to it. The last accepted page is kept in
 * messages and drives further paging. A pull to refresh first marks every unread message read on
 * the server, then reloads page 1. Local broadcasts, registered in onCreate and removed in
 * onDestroy, trigger reloads or clearing.
 */
package com.ralmenia.linglong.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.MessageListAdapter;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.api.MessageApi;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.BaseMessageV2;
import com.ralmenia.linglong.model.Message;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NotificationListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = NotificationListActivity.class.getSimpleName();
    public static final String EXTRA_CATEGORY_NAME = "EXTRA_CATEGORY_NAME";
    public static final String EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID";
    /**
     * Set by onScroll and read when scrolling stops; true when the last visible row is the last or
     * second-to-last row, counting the footer.
     */
    private boolean isNearBottom;
    private ListView notificationListView;
    private MessageListAdapter notificationAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout emptyRefreshLayout;
    private TextView rightTextButton;
    private int categoryId;
    /**
     * Page info from the last accepted response, null until the first one arrives; its current
     * page decides both which response gets appended and which page loadNextPage asks for.
     */
    private BaseMessageV2.Messages messages;
    private View loadingView;

    /**
     * Handles account changes and new-message notices; it is registered on the application-wide
     * LocalBroadcastManager, so it must be unregistered in onDestroy.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logDebug(TAG, "onReceive");
            if ("ACTION_ACCOUNT_CHANGED".equals(intent.getAction())) {
                // With a valid account the list is reloaded from page 1 with the spinner on;
                // without one the adapter is emptied and redrawn.
                if (Account.hasValidAccount()) {
                    swipeRefreshLayout.setRefreshing(true);
                    loadMessages(String.valueOf(categoryId), "1", "20");
                } else {
                    if (notificationAdapter != null) {
                        notificationAdapter.clearMessages();
                        notificationAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("ACTION_NEW_MESSAGE".equals(intent.getAction())) {
                int typeValue = intent.getIntExtra("extra_type", 0);
                // A missing category or a missing type (both default to 0) cannot be matched, so
                // the notice is ignored.
                if (categoryId == 0 || typeValue == 0) {
                    return;
                }
                // Reloads only for this category, only when no load is in progress, and only when
                // the list is scrolled to the top; a list scrolled further down is left as it is.
                if (categoryId == typeValue && !swipeRefreshLayout.isRefreshing() && notificationListView.getFirstVisiblePosition() == 0) {
                    swipeRefreshLayout.setRefreshing(true);
                    loadMessages(String.valueOf(categoryId), "1", "20");
                }
            } else if ("ACTION_READ_MESSAGE".equals(intent.getAction())) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list_layout);
        initTitleBar();
        // Defaults to 0 when the extra is missing, which also turns off matching in the
        // new-message handler.
        categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0);

        notificationListView = (ListView) findViewById(R.id.notification_list_view);
        // The footer holds the spinner shown while a next page loads, and its text is hidden so
        // only the spinner can appear; it is added before setAdapter, which ListView requires on
        // older platform versions.
        View loadingFooter = getLayoutInflater().inflate(R.layout.footer_no_more_content, null);
        loadingView = loadingFooter.findViewById(R.id.loading);
        loadingFooter.findViewById(R.id.footer_text).setVisibility(View.GONE);
        notificationListView.addFooterView(loadingFooter);
        notificationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling comes to rest, so a single fling triggers at
                // most one request from here.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (isNearBottom) {
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 20 messages plus the footer give totalItemCount 21; with
                // firstVisibleItem 12 and 8 visible rows, 12 + 8 = 20 >= 20, so the flag is true.
                isNearBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.notification_list_wrapper);
        // Posted so the indicator is switched on after the view has been laid out, covering the
        // first load started below.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(R.color.linglong_vi_color);
        // The empty view is a second SwipeRefreshLayout, so pull-to-refresh still works when the
        // list has no rows; both layouts use this activity as their listener.
        emptyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_emptyView);
        emptyRefreshLayout.setOnRefreshListener(this);
        emptyRefreshLayout.setColorScheme(R.color.linglong_vi_color);
        notificationAdapter = new MessageListAdapter(this);
        notificationListView.setEmptyView(emptyRefreshLayout);
        notificationListView.setAdapter(notificationAdapter);
        // First load of page 1; the receivers are registered only after this request has started.
        loadMessages(String.valueOf(categoryId), "1", "20");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(LinglongApplication.getAppContext());
        localBroadcastManager.registerReceiver(messageReceiver, new IntentFilter("ACTION_ACCOUNT_CHANGED"));
        localBroadcastManager.registerReceiver(messageReceiver, new IntentFilter("ACTION_NEW_MESSAGE"));
        localBroadcastManager.registerReceiver(messageReceiver, new IntentFilter("ACTION_READ_MESSAGE"));
    }

    private void initTitleBar() {
        ImageView backImageView = (ImageView) findViewById(R.id.titlebar_left_img_btn);
        backImageView.setImageResource(R.drawable.login_register_title_back);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.titlebar_title);
        titleView.setText(getIntent().getStringExtra(EXTRA_CATEGORY_NAME));
        titleView.setVisibility(View.VISIBLE);
        rightTextButton = (TextView) findViewById(R.id.titlebar_right_text_btn);
        rightTextButton.setVisibility(View.VISIBLE);
        rightTextButton.setText("忽略全部");
        rightTextButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Page and page size travel as strings; the result always arrives in messagesCallback,
     * whichever caller started the request.
     */
    private void loadMessages(String categories, String page, String pageSize) {
        if (TextUtils.isEmpty(categories)) {
            return;
        }
        MessageApi.getMessages(categories, page, pageSize, messagesCallback);
    }

    /**
     * Shared by every load, so it must tell a refresh from a next-page response using only the
     * page numbers.
     */
    private ResultCallback<BaseMessageV2> messagesCallback = new ResultCallback<BaseMessageV2>() {

        @Override
        public void onSuccess(BaseMessageV2 baseMessageV2) {
            handleMessages(baseMessageV2);
        }

        @Override
        public void onError(String msg, int code) {
            // Clears all three loading indicators so a failed request leaves no spinner running;
            // an empty message falls back to a generic text.
            swipeRefreshLayout.setRefreshing(false);
            emptyRefreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            String errorMessage = msg;
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = "未知错误";
            }
            Toast.makeText(LinglongApplication.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }

        private void handleMessages(BaseMessageV2 baseMessageV2) {
            swipeRefreshLayout.setRefreshing(false);
            emptyRefreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            if (baseMessageV2 == null) {
                return;
            }
            // The expected page is one past the last accepted page, or 2 when nothing has arrived
            // yet. Example: after page 3, a response for page 4 is appended, a page-1 response
            // replaces the list, and a page-2 response is dropped without touching messages.
            int nextPage = messages == null ? 1 : messages.getCurrentPage();
            nextPage += 1;
            if (nextPage == baseMessageV2.getMessages().getCurrentPage()) {
                notificationAdapter.addMessages(baseMessageV2.getMessages().getResults());
            } else if (baseMessageV2.getMessages().getCurrentPage() != 1) {
                return;
            } else {
                notificationAdapter.setMessages(baseMessageV2.getMessages().getResults());
            }
            // Recorded only for accepted responses, so a dropped page never moves the paging
            // position.
            messages = baseMessageV2.getMessages();
            notificationAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Requests the page after the last accepted one while it is below the total. Example: on page
     * 2 of 5 it asks for page 3; on page 5 of 5 nothing happens.
     */
    private void loadNextPage() {
        if (messages == null) {
            return;
        }
        int nextPage = messages.getCurrentPage();
        if (nextPage < messages.getTotalPage()) {
            // The footer spinner stays visible until messagesCallback hides it, on success or on
            // error.
            loadingView.setVisibility(View.VISIBLE);
            loadMessages(String.valueOf(categoryId), String.valueOf(nextPage + 1), "20");
        }
    }

    @Override
    public void onRefresh() {
        markUnreadAsRead();
    }

    @Override
    public void onDestroy() {
        // Paired with the three registrations in onCreate; a single unregister call removes the
        // receiver for all of its filters.
        LocalBroadcastManager.getInstance(LinglongApplication.getAppContext()).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    /**
     * Unread messages are flagged read locally before any request is sent. They are collected as
     * comma-separated type:id pairs, for example 3:101,3:102.
     */
    private void markUnreadAsRead() {
        if (notificationAdapter == null) {
            return;
        }
        StringBuilder messageIds = new StringBuilder();

        for (Message message : notificationAdapter.getMessages()) {
            if (message.getReadFlag() == 0) {
                message.setReadFlag(1);
                if (messageIds.length() != 0) {
                    messageIds.append(",");
                }
                messageIds.append(message.getType()).append(":").append(message.getId());
            }
        }
        // With nothing unread there is no server call, but page 1 is still reloaded, and its
        // callback stops the refresh spinner.
        if (messageIds.length() == 0) {
            loadMessages(String.valueOf(categoryId), "1", "20");
            return;
        }

        MessageApi.markAsRead(messageIds.toString(), new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                loadMessages(String.valueOf(categoryId), "1", "20");
            }

            @Override
            public void onError(String errorMessage, int code) {
                // Failure is not reported; the reload still runs so the refresh completes.
                loadMessages(String.valueOf(categoryId), "1", "20");
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.titlebar_right_text_btn:
                // Sends the whole category to the server; the local list changes only in
                // ignoreAllCallback, after success.
                MessageApi.ignoreAll(categoryId + "", ignoreAllCallback);
                break;
        }
    }

    /**
     * On success every loaded message is marked read in place and the list is redrawn without a
     * reload; on failure only a toast appears and the list stays unchanged.
     */
    private ResultCallback ignoreAllCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object data) {
            ToastUtils.show("操作成功");
            //全标记成已读
            List<Message> messageList = notificationAdapter.getMessages();
            for (Message message : messageList) {
                message.setReadFlag(1);
            }
            notificationAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String errorMessage, int code) {
            ToastUtils.show("操作失败");
        }
    };
}
