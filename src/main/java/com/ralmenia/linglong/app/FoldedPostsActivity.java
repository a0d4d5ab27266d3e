/*
 * Lists a salon's folded take-parts page by page and lets the user answer one of them. loadData
 * and pull-to-refresh fetch page 1, while scrolling to rest at the bottom or tapping the footer
 * fetches the page after lastPage. ReplyAdapter keeps the typed text for each take-part id.
 * openReply switches targetId and restores that text, KeepReplyDraft stores every edit under the
 * current targetId, and a successful send clears it. Adapter actions and sent answers both set
 * RESULT_OK so the caller can reload.
 */
package com.ralmenia.linglong.app;

import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.Callbacks;
import com.ralmenia.linglong.adapter.PostAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.PostApi;
import com.ralmenia.linglong.model.Content;
import com.ralmenia.linglong.model.Post;
import com.ralmenia.linglong.model.PostList;
import com.ralmenia.linglong.utils.SalonPublisher;
import com.ralmenia.linglong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for the folded take-parts of a salon (extras "salon_id", "is_owner"), 20 a page: the owner
 * unfolds or deletes them, and anyone may answer one in the bar below, where the text typed for
 * each take-part is kept while others are answered. Any change sets RESULT_OK.
 */
public class FoldedPostsActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private ReplyAdapter replyAdapter;
    /**
     * Id of the take-part being answered; it keys the stored draft and is sent as reply_id. It
     * stays 0 until openReply runs.
     */
    private int targetId;
    /**
     * Written by onScroll and read only when scrolling stops, so the next page is requested once
     * the list comes to rest near its end.
     */
    private boolean isAtBottom;

    private int salonId;
    /**
     * Null until the first page answer arrives, which makes loadNextPage do nothing before then.
     */
    private PostList lastPage;
    private View replyBar;
    private EditText replyInput;
    private TextView footerText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_folded_posts;
    }

    @Override
    public void initViews() {
        setTitleText("被折叠的参与");
        salonId = getIntent().getIntExtra("salon_id", 0);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshListener());
        // Posted rather than called inline, so the spinner is turned on when the view's queue
        // reaches it; setting it does not fetch, loadData does.
        refreshLayout.post(new StartRefreshing());
        replyAdapter = new ReplyAdapter(this, new SetResultOnFinish());
        replyAdapter.setOwner(getIntent().getBooleanExtra("is_owner", false));
        ListView listView = (ListView) findViewById(R.id.lv_folded);
        View footer = getLayoutInflater().inflate(R.layout.footer_no_more_content, listView, false);
        footerText = (TextView) footer.findViewById(R.id.footer_text);
        // The footer is added before setAdapter, which older ListView versions require for
        // addFooterView to take effect.
        listView.addFooterView(footer);
        listView.setAdapter(replyAdapter);
        listView.setOnScrollListener(new ScrollListener());
        listView.setOnItemClickListener(new FooterClick());
        replyBar = findViewById(R.id.ll_reply);
        replyInput = (EditText) findViewById(R.id.et_reply);
        replyInput.addTextChangedListener(new InputWatcher(new KeepReplyDraft()));
        findViewById(R.id.btn_reply_send).setOnClickListener(new SendClick());
    }

    @Override
    public void loadData() {
        loadPage(1);
    }

    private void loadNextPage() {
        // With lastPage at page 2 of 3 this asks for page 3; on the last page nothing is
        // requested.
        if (lastPage != null && lastPage.getCurrent_page() < lastPage.getTotal_page()) {
            loadPage(lastPage.getCurrent_page() + 1);
        }
    }

    private void loadPage(int page) {
        PostApi.queryFoldedPostsBySalonId(String.valueOf(salonId), "5", String.valueOf(page), "20", new PageCallback());
    }

    /** Opens the answer bar for a take-part, with what was typed for it before. */
    void openReply(Post post) {
        // targetId changes before setText because the text watcher fires on setText. This way the
        // restored draft is stored under the new take-part and does not overwrite the previous
        // one.
        targetId = post.getId();
        replyBar.setVisibility(View.VISIBLE);
        String draft = replyAdapter.getReply(targetId);
        // A take-part with no stored text gets an empty box, which removes the previous
        // take-part's text from view.
        replyInput.setText(draft == null ? "" : draft);
        replyInput.setHint("回应 " + post.getCreaterName());
        replyInput.requestFocus();
    }

    private void sendReply() {
        String text = replyInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show("请写点文字吧");
            return;
        }
        // The params carry the fixed type "2", the answered take-part as reply_id and the salon
        // id. The text goes as a single Content with an empty second field.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "2");
        params.put("reply_id", String.valueOf(targetId));
        params.put("salon_id", String.valueOf(salonId));
        List<Content> contents = new ArrayList<Content>();
        contents.add(new Content(text, ""));
        SalonPublisher publisher = new SalonPublisher(SalonPublisher.PublishDestination.DESTINATION_PUBLISH,
                SalonPublisher.PublishType.TYPE_POST, SalonPublisher.PublishAction.ACTION_NEW);
        // The callback keeps the id captured now, so if another take-part is opened before the
        // answer arrives, the draft cleared is still the one that was sent.
        publisher.setCallback(new ReplyCallback(targetId));
        publisher.publish(params, contents, null);
    }

    /** The folded take-parts and the answer typed for each; finished actions go to the screen. */
    static class ReplyAdapter extends PostAdapter {
        /**
         * Keyed by take-part id; a null value means there is no draft, which is how a sent answer
         * is cleared.
         */
        private final SparseArray<String> replies = new SparseArray<String>();
        private final FoldedPostsActivity activity;

        ReplyAdapter(FoldedPostsActivity activity, Callbacks.OnFinishListener finishListener) {
            super(activity, true);
            this.activity = activity;
            // The adapter's refresh events are wrapped so they reach the screen's finish listener
            // unchanged.
            setRefreshListener(new FinishForwarder(finishListener));
        }

        void setReply(int targetId, String reply) {
            replies.put(targetId, reply);
        }

        String getReply(int targetId) {
            return replies.get(targetId);
        }

        @Override
        protected void reply(Post post) {
            activity.openReply(post);
        }
    }

    /** The adapter's "done" tells the finish listener. */
    private static class FinishForwarder implements PostAdapter.PostAdapterRefreshListener {
        private final Callbacks.OnFinishListener listener;

        FinishForwarder(Callbacks.OnFinishListener listener) {
            this.listener = listener;
        }

        @Override
        public void onRefresh(boolean loadData) {
            listener.onFinish(loadData);
        }

        @Override
        public void onRefresh() {
            listener.onFinish();
        }
    }

    private static class InputWatcher implements TextWatcher {
        private final Callbacks.OnInputListener listener;

        InputWatcher(Callbacks.OnInputListener listener) {
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            listener.onInput(s.toString());
        }
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            loadPage(1);
        }
    }

    private class SendClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            sendReply();
        }
    }

    private class ReplyCallback extends SalonPublisher.PublishCallback {
        private final int repliedTo;

        ReplyCallback(int repliedTo) {
            this.repliedTo = repliedTo;
        }

        @Override
        public void onSuccess(String id) {
            replyAdapter.setReply(repliedTo, null);
            // Clearing the box fires the text watcher, which records an empty draft for the
            // current targetId.
            replyInput.setText("");
            replyBar.setVisibility(View.GONE);
            hideSoftInput(replyInput.getWindowToken());
            ToastUtils.show("回应成功");
            setResult(RESULT_OK);
        }

        @Override
        public void onError(String message, int code) {
            ToastUtils.show(TextUtils.isEmpty(message) ? "发布失败" : message);
        }
    }

    /** Page 1 replaces the list, a later page is added to it. */
    private class PageCallback implements IResponseCallback<PostList> {
        @Override
        public void onSuccess(PostList result) {
            // The spinner is stopped on both success and error, so a failed load does not leave it
            // running.
            refreshLayout.setRefreshing(false);
            // A page-1 answer replaces the rows, so pull-to-refresh does not duplicate them; any
            // other page is appended.
            if (result.getCurrent_page() == 1) {
                replyAdapter.setPosts(result.getPost());
            } else {
                replyAdapter.addPosts(result.getPost());
            }
            lastPage = result;
            // The footer's text depends on whether the list is empty. It is shown only on the last
            // page (for example page 2 of 2) and hidden while more pages remain.
            footerText.setText(replyAdapter.getCount() == 0 ? "没有被折叠的参与" : getString(R.string.list_no_more));
            footerText.setVisibility(result.getCurrent_page() < result.getTotal_page() ? View.GONE : View.VISIBLE);
            replyAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String msg, int code) {
            refreshLayout.setRefreshing(false);
            ToastUtils.show(TextUtils.isEmpty(msg) ? "未知错误" : msg);
        }
    }

    /**
     * As a Runnable this can be posted to a view's queue instead of being run inline.
     */
    private class StartRefreshing implements Runnable {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * Both finish callbacks set RESULT_OK, and the flag is ignored.
     */
    private class SetResultOnFinish implements Callbacks.OnFinishListener {
        @Override
        public void onFinish(boolean flag) {
            setResult(RESULT_OK);
        }

        @Override
        public void onFinish() {
            setResult(RESULT_OK);
        }
    }

    private class KeepReplyDraft implements Callbacks.OnInputListener {
        /**
         * Stores the typed text as the reply for whichever targetId is current when the input arrives.
         */
        @Override
        public void onInput(String text) {
            replyAdapter.setReply(targetId, text);
        }
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView abslistview, int scrollState) {
            // pause image loading while the list moves
            if (scrollState == SCROLL_STATE_IDLE) {
                // isDestroyed needs API 17. Returning here also skips the next-page check below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                    return;
                Glide.with(FoldedPostsActivity.this).resumeRequests();
            } else {
                Glide.with(FoldedPostsActivity.this).pauseRequests();
            }
            // Both conditions are needed, because isAtBottom alone is true on every scroll frame
            // near the end.
            if (scrollState == SCROLL_STATE_IDLE && isAtBottom)
                loadNextPage();
        }

        @Override
        public void onScroll(AbsListView abslistview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The bottom counts as reached when the last or second-to-last row is visible. For
            // example, first 0, visible 10, total 11 gives 10 >= 10.
            isAtBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
        }
    }

    private class FooterClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only a tap on the footer row loads more; taps on other rows do nothing here.
            if (view.getId() == R.id.footer_wrapper)
                loadNextPage();
        }
    }
}
