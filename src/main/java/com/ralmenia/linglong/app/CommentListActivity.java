/*
 * Pages through a take-part's comments with CommentApi and keeps them in one list that the adapter
 * draws. Loading starts at page 1 from loadData and from pull-to-refresh. loadMore asks for the
 * page after lastPage when the list settles at its end or the footer is tapped, and the loading
 * flag guards it. Every successful add or delete broadcasts a local intent and reloads page 1,
 * while the activity result records what changed. Errors with code -10002 send the user to log in.
 */
package com.ralmenia.linglong.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.CommentApi;
import com.ralmenia.linglong.api.EventLogger;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Comment;
import com.ralmenia.linglong.model.CommentList;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for the comments of a take-part (extra "extra_post_id"), newest first, 20 a page: pull to refresh, the
 * next page at the bottom, writing a comment and deleting one's own (long press). Each change is
 * broadcast (RECEIVER_ADD_COMMEND / RECEIVER_DELETE_COMMEND) to the salon page; the result is
 * RESULT_OK after a new comment, or 20 with "deleteCount" after deletions.
 */
public class CommentListActivity extends BaseActivity {
    public static final String EXTRA_POST_ID = "extra_post_id";
    public static final String RECEIVER_ADD_COMMEND = "RECEIVER_ADD_COMMEND";
    public static final String RECEIVER_DELETE_COMMEND = "RECEIVER_DELETE_COMMEND";
    /**
     * Used after deletions in place of RESULT_OK; a later add keeps it, because AddCallback only
     * sets RESULT_OK while deleteCount is 0.
     */
    public static final int RESULT_COMMENTS_DELETED = 20;
    /**
     * Sent as size on every page call; the server's total_page decides when paging stops.
     */
    private static final int PAGE_SIZE = 20;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set by onScroll and read when scrolling stops, so a load starts only after the fling
     * settles.
     */
    private boolean atBottom;

    private int postId;
    /**
     * Null until the first page arrives, so loadMore does nothing before that.
     */
    private CommentList lastPage;
    /**
     * Set by loadPage and cleared in both callback paths. Only loadMore checks it; refreshes and
     * reloads after changes call loadPage directly.
     */
    private boolean loading;
    /**
     * Deletions made on this screen, returned as deleteCount.
     */
    private int deleteCount;
    private final List<Comment> comments = new ArrayList<Comment>();
    private final CommentAdapter adapter = new CommentAdapter();
    private ListView listView;
    private View loadingView;
    private TextView footerText;
    private View writeButton;
    private View inputBar;
    private EditText input;

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_list;
    }

    @Override
    public void initViews() {
        setTitleText("评论");
        // Falls back to 0 when the extra is missing; the id is sent as text.
        postId = getIntent().getIntExtra(EXTRA_POST_ID, 0);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new RefreshListener());
        // Posted so the spinner is set once the layout is attached; the first load itself comes
        // from loadData.
        swipeRefresh.post(new StartRefreshing());
        listView = (ListView) findViewById(R.id.lv_comments);
        // As a footer it sits after the last comment, so position comments.size() is the footer
        // row.
        View footer = getLayoutInflater().inflate(R.layout.footer_no_more_content, listView, false);
        loadingView = footer.findViewById(R.id.loading);
        footerText = (TextView) footer.findViewById(R.id.footer_text);
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ScrollListener());
        // Item clicks only act on the footer view; comment rows ignore them.
        listView.setOnItemClickListener(new FooterClick());
        listView.setOnItemLongClickListener(new DeleteOwnComment());
        writeButton = findViewById(R.id.tv_write_comment);
        writeButton.setOnClickListener(new WriteClick());
        inputBar = findViewById(R.id.ll_comment_input);
        input = (EditText) findViewById(R.id.et_comment);
        findViewById(R.id.btn_send_comment).setOnClickListener(new SendClick());
    }

    @Override
    public void loadData() {
        loadPage(1);
    }

    private void loadMore() {
        // Example: after page 2 of 5, page 3 is asked for; after page 5 of 5, or while a page is
        // pending, nothing is sent.
        if (lastPage != null && !loading && lastPage.getCurrent_page() < lastPage.getTotal_page()) {
            loadPage(lastPage.getCurrent_page() + 1);
        }
    }

    private void openWriteComment() {
        // When checkLogin fails, the input bar stays hidden.
        if (AppUtils.checkLogin(this)) {
            writeButton.setVisibility(View.GONE);
            inputBar.setVisibility(View.VISIBLE);
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService may return null, so the keyboard is only shown when a manager is
            // there.
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void loadPage(int page) {
        loading = true;
        CommentApi.getComments(String.valueOf(postId), String.valueOf(page), String.valueOf(PAGE_SIZE), new PageCallback());
    }

    private void sendComment() {
        String text = input.getText().toString().trim();
        // The text is trimmed first, so input made only of whitespace counts as empty and sends
        // nothing.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show("请输入评论内容");
            return;
        }
        CommentApi.addComment(String.valueOf(postId), text, new AddCallback());
    }

    private void changed(String action) {
        // The salon page learns of the change through a local broadcast; the reload of page 1 then
        // shows the list as the server now has it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
        loadPage(1);
    }

    private void onError(String msg, int code) {
        // -10002 opens login and still shows the message; an empty message becomes a generic text.
        if (code == -10002) {
            AppUtils.gotoLogin(this);
        }
        ToastUtils.show(TextUtils.isEmpty(msg) ? "未知错误" : msg);
    }

    /** Pulling down reloads the first page. */
    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            loadPage(1);
        }
    }

    private class SendClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            sendComment();
        }
    }

    /** A page arrived: page 1 replaces the list, a later page is added to it. */
    private class PageCallback implements IResponseCallback<CommentList> {
        @Override
        public void onSuccess(CommentList result) {
            loading = false;
            swipeRefresh.setRefreshing(false);
            // The list is cleared here rather than when the page is asked for, so old comments
            // stay visible until the new ones arrive.
            if (result.getCurrent_page() == 1) {
                comments.clear();
            }
            // A page without comments leaves the list as is, but lastPage and the footer are still
            // updated.
            if (result.getComments() != null) {
                comments.addAll(result.getComments());
            }
            lastPage = result;
            // Example: current 3 of total 3 gives more false, which hides the spinner and shows
            // the end text, or the empty text when no comment is held.
            boolean more = result.getCurrent_page() < result.getTotal_page();
            loadingView.setVisibility(more ? View.VISIBLE : View.GONE);
            footerText.setText(comments.isEmpty() ? "还没有评论" : getString(R.string.list_no_more));
            footerText.setVisibility(more ? View.GONE : View.VISIBLE);
            adapter.notifyDataSetChanged();
            if (result.getCurrent_page() == 1) {
                // A refresh jumps back to the top, since page 1 holds the newest comments.
                listView.setSelection(0);
            }
        }

        @Override
        public void onError(String msg, int code) {
            // Both callbacks clear loading and the spinner, so a failed page can be asked for
            // again.
            loading = false;
            swipeRefresh.setRefreshing(false);
            CommentListActivity.this.onError(msg, code);
        }
    }

    private class AddCallback implements IResponseCallback<Object> {
        @Override
        public void onSuccess(Object result) {
            input.setText("");
            inputBar.setVisibility(View.GONE);
            writeButton.setVisibility(View.VISIBLE);
            hideSoftInput(input.getWindowToken());
            // Only set while nothing was deleted, so the deletion result and its count are not
            // overwritten.
            if (deleteCount == 0) {
                setResult(RESULT_OK);
            }
            changed(RECEIVER_ADD_COMMEND);
        }

        @Override
        public void onError(String msg, int code) {
            CommentListActivity.this.onError(msg, code);
        }
    }

    private class DeleteCallback implements IResponseCallback<Object> {
        @Override
        public void onSuccess(Object result) {
            // The result intent is rebuilt after each delete with the running total, e.g.
            // deleteCount 2 after two deletions.
            deleteCount++;
            setResult(RESULT_COMMENTS_DELETED, new Intent().putExtra("deleteCount", deleteCount));
            changed(RECEIVER_DELETE_COMMEND);
        }

        @Override
        public void onError(String msg, int code) {
            CommentListActivity.this.onError(msg, code);
        }
    }

    /** A long press on one's own comment offers to delete it. */
    private class DeleteOwnComment implements AdapterView.OnItemLongClickListener, ConfirmDialog.ConfirmListener {
        private Comment target;

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer position, comments by others and a missing valid account all return
            // false, so the press is not consumed.
            if (position >= comments.size() || !Account.hasValidAccount()
                    || comments.get(position).getCreater_id() != Account.getAccount().getUserid()) {
                return false;
            }
            // Keeps the chosen comment for sureTodo, which runs later from the dialog; another
            // long press before confirming replaces it.
            target = comments.get(position);
            ConfirmDialog.show(CommentListActivity.this, "删除这条评论？", "取消", "删除", this);
            return true;
        }

        @Override
        public void sureTodo() {
            CommentApi.deleteComment(String.valueOf(target.getId()), new DeleteCallback());
        }
    }

    private class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return comments.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every field is set again below so no stale data shows.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_comment, parent, false);
            Comment comment = comments.get(position);
            ((TextView) view.findViewById(R.id.tv_comment_name)).setText(comment.getCreaterName());
            ((TextView) view.findViewById(R.id.tv_comment_time)).setText(CommonUtils.formatTimeAgo(comment.getCreateAt()));
            ((TextView) view.findViewById(R.id.tv_comment_content)).setText(comment.getContent());
            // Unlike the account screen, no image base URL is prefixed here; a default head
            // drawable is passed along to the loader.
            ImageLoader.loadImage(CommentListActivity.this, comment.getCreaterHeadImg(),
                    (ImageView) view.findViewById(R.id.iv_comment_head), R.drawable.default_salon_card_head_img);
            return view;
        }
    }

    private class WriteClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            // Logs with the stored duiuuid, or an empty one if none is saved, and the button's
            // view id as text.
            EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getContext(), "duiuuid", ""),"LSCommentListVC","WriteComment",String.valueOf(v.getId()),"0");
            openWriteComment();
        }
    }

    private class StartRefreshing implements Runnable {
        @Override
        public void run() {
            swipeRefresh.setRefreshing(true);
        }
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE && atBottom) {
                loadMore();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: 20 comments plus the footer give totalItemCount 21; with first 11 and count
            // 9 (rows 11 to 19), the sum 20 ≥ 20 marks the bottom, so seeing the last comment is
            // enough even while the footer is off screen.
            atBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 1);
        }
    }

    private class FooterClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Matched by the footer's root view id, so only footer taps page forward.
            if (view.getId() == R.id.footer_wrapper) {
                loadMore();
            }
        }
    }
}
