/*
 * Lists the users who favourited a salon, taking the salon id and user count from the arguments
 * and fetching pages of 20 through SalonApi. The first page loads in initView. When scrolling
 * stops near the end, loadMore requests the page after the last one received, while pages remain.
 * onFavUsersLoaded appends pages after the first and replaces the list for page 1. Tapping a row
 * opens UserInfoFragment for a result, and any result for that request reloads page 1.
 */
package com.ralmenia.linglong.fragment;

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
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.model.FavUserList;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.utils.ToastUtils;

public class UserFavListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = UserFavListFragment.class.getSimpleName();
    public static final String EXTRA_FAV_SALON_ID = "EXTRA_FAV_SALON_ID";
    public static final String EXTRA_FAV_SALON_ID_COUNT = "EXTRA_FAV_SALON_ID_COUNT";
    public static final int REQUEST_CODE_FRIEND_DETAIL = 1;

    private int salonId;
    private ListView listView;
    private RelationListAdapter friendAdapter;
    private boolean atListEnd;
    private FavUserList favUserList;

    @Override
    protected int getLayoutId() {
        return R.layout.acitivity_friend_list;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        // getArguments() must be non-null here; a missing key gives salon id 0.
        salonId = getArguments().getInt(EXTRA_FAV_SALON_ID, 0);
        initToolbar(contentView);
        listView = (ListView) contentView.findViewById(R.id.friend_list);
        // setEmptyView only toggles visibility, so the empty view is added to the list's parent as
        // a sibling to be part of the hierarchy.
        View emptyView = activity.getLayoutInflater().inflate(R.layout.user_info_empty_layout, null, false);
        emptyView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) listView.getParent();
        parent.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads only once scrolling settles, not on every onScroll callback.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atListEnd) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is at least the second-to-last item. With 20
                // items, first 10 and 9 visible, 10 + 9 = 19 >= 19 is true. An empty list never
                // counts as the end.
                atListEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
        friendAdapter = new RelationListAdapter(activity);
        listView.setAdapter(friendAdapter);
        // Page number and page size are passed as strings.
        requestFavUsers(salonId, "1", "20");
    }

    private IResponseCallback<FavUserList> favUserCallback = new IResponseCallback<FavUserList>() {
        @Override
        public void onSuccess(FavUserList result) {
            onFavUsersLoaded(result);
        }

        @Override
        public void onError(String errorMessage, int type) {
            // An empty message falls back to a fixed text.
            ToastUtils.show(TextUtils.isEmpty(errorMessage) ? "未知错误" : errorMessage);
        }
    };

    private void onFavUsersLoaded(FavUserList result) {
        // Keeps the last page's paging data for loadMore.
        this.favUserList = result;
        // Pages after the first are appended; page 1 replaces the list, which is what the reload
        // after a detail screen relies on.
        if (result.getCurrent_page() > 1) {
            friendAdapter.addUsers(result.getResults());
        } else {
            friendAdapter.setUsers(result.getResults());
        }
        friendAdapter.notifyDataSetChanged();
    }

    private void requestFavUsers(int salonId, String page, String pageSize) {
        SalonApi.getFavUserList(String.valueOf(salonId), page, pageSize, favUserCallback);
    }

    @Override
    protected void loadMore() {
        // Before the first response favUserList is null and nothing is requested.
        if (favUserList != null) {
            int current_page = favUserList.getCurrent_page();
            // Stops at the last page. With current 2 and total 3 it requests "3"; with current 3
            // it does nothing.
            if (current_page < favUserList.getTotal_page()) {
                requestFavUsers(salonId, String.valueOf(current_page +1), "20");
            }
        }
    }

    private void initToolbar(View contentView) {
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.title);
        View titleBarView = activity.getLayoutInflater().inflate(R.layout.titlebar_general, null);
        toolbar.removeAllViews();
        toolbar.addView(titleBarView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView btnBack = (ImageView) contentView.findViewById(R.id.titlebar_left_img_btn);
        btnBack.setImageResource(R.drawable.login_register_title_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                pop();
            }
        });
        TextView title = (TextView) contentView.findViewById(R.id.titlebar_title);
        // The title is formatted with the user count from the arguments, 0 if absent.
        title.setText(getString(R.string.user_fav_list_title, getArguments().getInt(EXTRA_FAV_SALON_ID_COUNT, 0)));
        title.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the list's own adapter and cast to UserInfoDetail.
        UserInfoDetail user = (UserInfoDetail) listView.getAdapter().getItem(position);
        UserInfoFragment userInfoFragment = new UserInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_user_id", user.getId());
        userInfoFragment.setArguments(bundle);
        startForResult(userInfoFragment, REQUEST_CODE_FRIEND_DETAIL);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only the request code is checked, so any result code reloads page 1.
        if (requestCode == REQUEST_CODE_FRIEND_DETAIL) {
            requestFavUsers(salonId, "1", "20");
        }
    }
}
