/*
 * Shows a paged list of users for a salon whose id comes in the launching Intent, fetched through
 * ApiClient.getSalonFavUsers twenty at a time. onCreate reads the id, builds the title bar and
 * list, and requests page 1. The shared favUserCallback stores each response in favUserList and
 * fills the adapter. When scrolling stops near the end, loadNextPage asks for the page after the
 * last stored one. Tapping a user opens UserDetailActivity, and returning from it reloads page 1,
 * which replaces the list.
 */
package com.ralmenia.linglong.app;

import android.content.Intent;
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
import com.ralmenia.linglong.adapter.UserListAdapter;
import com.ralmenia.linglong.api.ApiClient;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.model.FavUserList;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.umeng.analytics.MobclickAgent;

public class UserFavListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_FAV_SALON_ID_COUNT = "EXTRA_FAV_SALON_ID_COUNT";
    public static final String EXTRA_FAV_SALON_ID = "EXTRA_FAV_SALON_ID";
    public static final int REQUEST_CODE_FRIEND_DETAIL = 1;
    private static final String TAG = UserFavListActivity.class.getSimpleName();
    private UserListAdapter adapter;
    private ListView friendList;
    private int salonId;
    /**
     * Latest page response, null until the first request succeeds, so loadNextPage does nothing
     * before then.
     */
    private FavUserList favUserList;
    /**
     * Written by onScroll on every scroll callback and read only when scrolling goes idle; true
     * means the last or next-to-last row is on screen.
     */
    private boolean nearListEnd;

    /**
     * Shared by every page request. onSuccess hands each response to setFavUsers, while onError
     * only shows a toast and leaves the list and favUserList as they were.
     */
    private ResultCallback<FavUserList> favUserCallback = new ResultCallback<FavUserList>() {
        @Override
        public void onSuccess(FavUserList favUserList) {
            setFavUsers(favUserList);
        }

        // Page 1 replaces the adapter's data, a later page is added to it; the response is kept
        // so loadNextPage can read its page numbers.
        public void setFavUsers(FavUserList favUserList) {
            UserFavListActivity.this.favUserList = favUserList;
            if (favUserList.getCurrent_page() > 1) {
                adapter.addData(favUserList.getResults());
            } else {
                adapter.setData(favUserList.getResults());
            }
            // The adapter calls above only change its data; this makes the ListView redraw, and
            // the ListView also switches between the rows and the empty view by whether the
            // adapter is empty.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String msg, int code) {
            // A failure without a message still gets a toast, using a fixed fallback text.
            if(TextUtils.isEmpty(msg)){
                msg = "未知错误";
            }
            Toast.makeText(UserFavListActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_friend_list);

        salonId = getIntent().getIntExtra(EXTRA_FAV_SALON_ID, 0);

        // A missing extra reads as 0, and with no salon id nothing can be loaded, so the screen
        // closes before any view is set up.
        if (salonId == 0) {
            finish();
            return;
        }

        initTitleBar();

        friendList = (ListView) findViewById(R.id.friend_list);

        // Inflated without a parent and added to the list's own parent so it fills the same area.
        // GONE keeps it hidden until setEmptyView starts toggling it.
        View emptyView = getLayoutInflater().inflate(R.layout.user_info_empty_layout, null, false);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) friendList.getParent()).addView(emptyView,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        friendList.setEmptyView(emptyView);
        friendList.setOnItemClickListener(this);
        friendList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging runs only when scrolling comes to rest, not on each onScroll call.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (nearListEnd) {
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 rows loaded and rows 12 to 18 visible, 12 + 7 = 19 >= 20 - 1,
                // so the flag is true. The totalItemCount > 0 check keeps an empty list from
                // counting as being at its end.
                nearListEnd = (totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        adapter = new UserListAdapter(this);
        friendList.setAdapter(adapter);

        loadFavUsers(salonId, "1", "20");
    }

    private void loadFavUsers(int salonId, String page, String perPage) {
        ApiClient.getSalonFavUsers(String.valueOf(salonId), page, perPage, favUserCallback);
    }

    /**
     * Requests page current + 1 only while pages remain. After page 2 of 3 it asks for "3"; after
     * page 3 of 3 it does nothing.
     */
    private void loadNextPage() {
        if (favUserList != null) {
            int currentPage = favUserList.getCurrent_page();
            int totalPage = favUserList.getTotal_page();

            if (currentPage < totalPage) {
                loadFavUsers(salonId, String.valueOf(currentPage + 1), "20");
            }
        }
    }

    private void initTitleBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.title);
        // The general title bar layout replaces whatever the toolbar holds. Its back button and
        // title are then found by id through the activity.
        View titleBar = getLayoutInflater().inflate(R.layout.titlebar_general, null);
        toolbar.removeAllViews();
        toolbar.addView(titleBar, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        setSupportActionBar(toolbar);

        ImageView btnBack = (ImageView) findViewById(R.id.titlebar_left_img_btn);
        btnBack.setImageResource(R.drawable.login_register_title_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.titlebar_title);
        // The title string is formatted with this count, which is 0 when the caller sends none.
        int favSalonCount = getIntent().getIntExtra(EXTRA_FAV_SALON_ID_COUNT, 0);
        title.setText(getString(R.string.user_fav_list_title, favSalonCount));
        title.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the list's adapter at the clicked position, and its id is passed
        // under the "extra_user_id" key.
        UserInfoDetail user = (UserInfoDetail) friendList.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.setClass(this, UserDetailActivity.class);
        intent.putExtra("extra_user_id", user.getId());
        startActivityForResult(intent, REQUEST_CODE_FRIEND_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the detail screen, whatever its result code, reloads page 1. setFavUsers
        // then replaces the whole list, which also resets paging.
        if (requestCode == REQUEST_CODE_FRIEND_DETAIL) {
            loadFavUsers(salonId, "1", "20");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, so the page name passed in both places
        // must stay the same string.
        MobclickAgent.onPageStart("关注沙龙用户列表页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关注沙龙用户列表页");
        MobclickAgent.onPause(this);
    }
}
