/*
 * Lists the users related to one user in pages of 20; the type argument selects the relation, and
 * a user id of 0 asks for the signed-in account's own list. Loading starts with page 1 in initView
 * and continues through loadMore when the list comes to rest at its end. It restarts at page 1
 * whenever a user detail opened from a row returns a result. relationshipCallback checks each
 * reply's page number against relationshipList, the last page applied, to replace, append or drop
 * it, and loadMore reads the same field for the next page number.
 */
package com.ralmenia.linglong.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.RelationListAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.model.RelationshipList;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.utils.ToastUtils;

/**
 * 用户关注和粉丝列表 {@link FriendListFragment#EXTRA_FRIEND_TYPE}的值决定
 */
public class FriendListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = FriendListFragment.class.getSimpleName();
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_TITLE = "extra_user_title";
    public static final String EXTRA_FRIEND_TYPE = "extra_friend_type";
    public static final int REQUEST_CODE_FRIEND_DETAIL = 1;
    private ListView listView;
    private TextView footerText;
    private View loadingView;
    private RelationshipList relationshipList;

    /**
     * True when the last visible row is the second-to-last row or later; the footer counts as a
     * row.
     */
    private boolean isAtBottom;
    private int friendType;
    private int userId;
    private RelationListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.acitivity_friend_list;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Bundle data = getArguments();
        // Type and user id default to 0 when missing. A 0 user id sends every load to the
        // signed-in account's list.
        friendType = data.getInt(EXTRA_FRIEND_TYPE, 0);
        userId = data.getInt(EXTRA_USER_ID, 0);

        setupTitleBar(view);

        listView = (ListView) view.findViewById(R.id.friend_list);
        // The empty view is added to the list's parent and starts hidden. setEmptyView then shows
        // it in place of the list while the adapter has no rows.
        View emptyView = activity.getLayoutInflater().inflate(R.layout.user_info_empty_layout, null, false);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup)listView.getParent()).addView(emptyView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && isAtBottom) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isAtBottom = (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        View footerView = activity.getLayoutInflater().inflate(R.layout.footer_no_more_content, null);
        footerView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        footerText = (TextView) footerView.findViewById(R.id.footer_text);
        loadingView = footerView.findViewById(R.id.loading);
        // The footer is added before setAdapter so it sits under the users; each reply shows or
        // hides its loading spinner.
        listView.addFooterView(footerView);
        adapter = new RelationListAdapter(activity);
        listView.setAdapter(adapter);
        loadRelationships(userId, friendType, "1", "20");
    }


    //关注或者粉丝
    private void loadRelationships(int userId, int type, String pageNumber, String pageSize) {
        // The type is sent as a string, and the user id is sent only for another user.
        if (userId == 0) { //我
            UserApi.getMyRelationshipList(String.valueOf(type), pageNumber, pageSize, relationshipCallback);
        } else { //用户
            UserApi.getRelationshipList(String.valueOf(userId), String.valueOf(type), pageNumber, pageSize, relationshipCallback);
        }
    }

    @Override
    protected void loadMore() {
        // Nothing happens before the first page arrives or once the last page is held.
        if (relationshipList != null) {
            int currentPage = relationshipList.getCurrent_page();
            if (currentPage < relationshipList.getTotal_page()) {
                loadRelationships(userId, friendType, String.valueOf(currentPage + 1), "20");
            }
        }
    }

    private IResponseCallback<RelationshipList> relationshipCallback = new IResponseCallback<RelationshipList>() {
        @Override
        public void onSuccess(RelationshipList data) {
            onRelationshipsLoaded(data);
        }

        public void onRelationshipsLoaded(RelationshipList data) {
            // Expected page is one past the last applied page, or 2 when none is held. Example:
            // with page 2 held, page 3 is appended, and page 1, as after returning from a user
            // detail, replaces the list. A second reply for page 2 is dropped and relationshipList
            // keeps page 2.
            int loadedPage = (relationshipList == null ? 1 : relationshipList.getCurrent_page()) + 1;
            if (loadedPage == data.getCurrent_page()) {
                adapter.addUsers(data.getRelationList());
                if (data.getCurrent_page() == data.getTotal_page()) {
                    loadingView.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    footerText.setVisibility(View.GONE);
                }
            } else if (data.getCurrent_page() == 1) {
                adapter.setUsers(data.getRelationList());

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
            // Stored only for applied pages, so loadMore never skips ahead after a dropped reply.
            relationshipList = data;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String msg, int code) {
            // Only shows a message; the list, the footer and relationshipList keep their state.
            ToastUtils.show(TextUtils.isEmpty(msg) ? "未知错误" : msg);
        }
    };

    private void setupTitleBar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.title);
        View titleBar = activity.getLayoutInflater().inflate(R.layout.titlebar_general, null);
        // Existing toolbar children are removed so the inflated title bar is its only content. The
        // lookups below go through view and still find its button and title, because the bar is
        // now inside view.
        toolbar.removeAllViews();
        toolbar.addView(titleBar, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        ImageView leftBtn = (ImageView) view.findViewById(R.id.titlebar_left_img_btn);
        leftBtn.setImageResource(R.drawable.login_register_title_back);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                pop();
            }
        });
        TextView title = (TextView) view.findViewById(R.id.titlebar_title);
        title.setText(getArguments().getString(EXTRA_TITLE));
        title.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Goes through listView.getAdapter() rather than adapter, so positions include the footer
        // row, whose item is null.
        UserInfoDetail user = (UserInfoDetail) listView.getAdapter().getItem(position);
        // the footer row carries no user
        if (user == null) {
            return;
        }
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        // The chosen user's id is passed under this class's EXTRA_USER_ID key.
        args.putInt(EXTRA_USER_ID, user.getId());
        fragment.setArguments(args);
        startForResult(fragment, REQUEST_CODE_FRIEND_DETAIL);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Any result from the detail, whatever its code, reloads page 1, which replaces the list
        // in the callback.
        if (requestCode == REQUEST_CODE_FRIEND_DETAIL) {
            loadRelationships(userId, friendType, "1", "20");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the calls in onPause under the same page name.
        com.umeng.analytics.MobclickAgent.onPageStart("用户关系页");
        com.umeng.analytics.MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("用户关系页");
        com.umeng.analytics.MobclickAgent.onPause(activity);
    }

}
