/*
 * Shows a paged list of users related to a given user, taking the relation type, user id and title
 * from the launching Intent. onCreate builds the list, its empty view and a footer with a loading
 * indicator, then requests page 1 with 20 rows. When scrolling stops at the bottom, loadNextPage
 * asks for the following page. Each response goes to listCallback, which appends it, replaces the
 * rows when it is page 1, or drops it. currentList holds the last page accepted and decides both
 * the next page number and whether more pages exist. Tapping a user opens their detail screen, and
 * returning from it reloads from page 1.
 */
package com.ralmenia.linglong.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.RelationListAdapter;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.model.RelationshipList;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.umeng.analytics.MobclickAgent;

public class FriendActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

    public static final String EXTRA_FRIEND_TYPE = "extra_friend_type";
    public static final String EXTRA_TITLE = "extra_user_title";
    public static final String EXTRA_USER_ID = "extra_user_id";

    private static final String TAG = FriendActivity.class.getSimpleName();
    public static final int REQUEST_CODE_FRIEND_DETAIL = 1;

    private int userId;
    private int friendType;
    private ListView listView;
    private View loadingView;
    private TextView footerText;
    private RelationListAdapter adapter;
    /**
     * The last page accepted by handleRelations; null until the first accepted response.
     */
    private RelationshipList currentList;
    /**
     * Recomputed on every scroll callback and read only when scrolling comes to rest.
     */
    private boolean isAtBottom;
    private ResultCallback<RelationshipList> listCallback = new ResultCallback<RelationshipList>() {
        @Override
        public void onSuccess(RelationshipList result) {
            handleRelations(result);
        }

        public void handleRelations(final RelationshipList relationshipList) {
            // next is the page that would follow currentList, or 2 before any page has arrived.
            // Example: with page 3 held, a response for page 4 is appended. A response for page 1
            // replaces all rows, as on the first load or the reload after a detail screen. Any
            // other page, such as a second copy of page 4 after the first was taken, returns
            // without touching currentList or the adapter.
            int next;

            if (currentList == null)
                next = 1;
            else
                next = currentList.getCurrent_page();
            next += 1;

            if (next == relationshipList.getCurrent_page()) {
                adapter.addUsers(relationshipList.getRelationList());

                // On the last page the loading indicator is hidden; otherwise it stays visible as
                // the cue that more rows follow. footerText is hidden in both cases.
                if (relationshipList.getCurrent_page() == relationshipList.getTotal_page()) {
                    loadingView.setVisibility(View.GONE);// 已经是末页
                    footerText.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    footerText.setVisibility(View.GONE);
                }
            } else if (relationshipList.getCurrent_page() == 1) { // 加载第一页
                adapter.setUsers(relationshipList.getRelationList());

                if (relationshipList.getCurrent_page() == relationshipList.getTotal_page()) {
                    loadingView.setVisibility(View.GONE);// 已经是末页
                    footerText.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    footerText.setVisibility(View.GONE);
                }
            } else {
                return;
            }

            // Recorded only for accepted pages, so loadNextPage and the next response both count
            // from it.
            currentList = relationshipList;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String msg, int code) {
            // msg is shown as the toast text, and an empty one is replaced with a generic error
            // message.
            if (TextUtils.isEmpty(msg))
                msg = "未知错误";
            Toast.makeText(FriendActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acitivity_friend_list);

        Intent intent = getIntent();
        // Both default to 0 when absent; a userId of 0 makes loadRelations use the request that
        // takes no user id.
        friendType = intent.getIntExtra(EXTRA_FRIEND_TYPE, 0);
        userId = intent.getIntExtra(EXTRA_USER_ID, 0);

        initToolbar();

        listView = (ListView) findViewById(R.id.friend_list);

        // The empty view is added to the list's parent because setEmptyView only switches
        // visibility, so the view must already be in the layout to appear.
        View emptyView = getLayoutInflater().inflate(
                R.layout.user_info_empty_layout, null, false);
        emptyView.setVisibility(View.GONE);
        ViewGroup listParent = (ViewGroup) listView.getParent();
        listParent.addView(emptyView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading waits for the scroll to stop, so it makes at most one request each time
                // the list comes to rest at the bottom.
                if (scrollState == SCROLL_STATE_IDLE && isAtBottom) {
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True once the last visible position reaches the second-to-last item.
                // totalItemCount includes the footer. Example: first 10, 10 visible, 21 items
                // gives 20 >= 20, so at bottom. An empty list never counts as at bottom.
                isAtBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });

        View footerView = getLayoutInflater().inflate(
                R.layout.footer_no_more_content, null);
        footerView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        footerText = (TextView) footerView.findViewById(R.id.footer_text);
        loadingView = footerView.findViewById(R.id.loading);
        listView.addFooterView(footerView);

        adapter = new RelationListAdapter(this);
        listView.setAdapter(adapter);

        loadRelations(userId, friendType, "1", "20");
    }

    private void loadRelations(int userId, int friendType, String currentPage,
                               String pageSize) {
        if (userId == 0) {
            UserApi.getRelations(String.valueOf(friendType), currentPage,
                    pageSize, listCallback);
        } else {
            UserApi.getRelations(String.valueOf(userId),
                    String.valueOf(friendType), currentPage, pageSize,
                    listCallback);
        }
    }

    /**
     * Does nothing before the first page arrives or once the held page is the last. Stopping twice
     * before a response can request the same page again; handleRelations ignores the extra copy.
     */
    private void loadNextPage() {
        if (currentList != null) {
            int currentPage = currentList.getCurrent_page();
            if (currentPage < currentList.getTotal_page()) {
                loadRelations(userId, friendType, String.valueOf(currentPage + 1), "20");
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.title);
        View view = getLayoutInflater().inflate(R.layout.titlebar_general,
                null);
        // The toolbar's children are removed so the inflated title bar fills it alone before it
        // becomes the support action bar.
        toolbar.removeAllViews();
        toolbar.addView(view, new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setSupportActionBar(toolbar);

        ImageView imgButton = (ImageView) findViewById(R.id.titlebar_left_img_btn);
        imgButton.setImageResource(R.drawable.login_register_title_back);
        imgButton.setVisibility(View.VISIBLE);

        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.titlebar_title);
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        UserInfoDetail detail = (UserInfoDetail) listView.getAdapter().getItem(
                position);
        // the footer row carries no user
        if (detail == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, UserDetailActivity.class);
        // Uses the same key string as EXTRA_USER_ID, passing the tapped user's id.
        intent.putExtra("extra_user_id", detail.getId());
        startActivityForResult(intent, REQUEST_CODE_FRIEND_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result code triggers the reload, so changes made on the detail screen show up. The
        // page 1 response replaces the rows in handleRelations.
        if (requestCode == REQUEST_CODE_FRIEND_DETAIL) {
            loadRelations(userId, friendType, "1", "20");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause are paired under the same page name, so each
        // visible period is recorded once.
        MobclickAgent.onPageStart("用户关系页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("用户关系页");
        MobclickAgent.onPause(this);
    }

}
