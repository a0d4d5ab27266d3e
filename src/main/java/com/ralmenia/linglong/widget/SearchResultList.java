/*
 * A results panel that runs a keyword search of users or salons and shows the results in a list,
 * with an empty view and a searching view in its layout. setSearchType must come first, after the
 * children are inflated: it finds those views, picks the adapter and hooks the scroll listener.
 * search starts page 1, scrolling near the end asks loadNextPage for the next user page, and the
 * two callbacks fill the adapters. pendingRequest and lastWrapper are shared, so a new search
 * cancels the request in flight and restarts the paging.
 */
package com.ralmenia.linglong.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.SalonAdapter;
import com.ralmenia.linglong.adapter.UserAdapter;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.api.SearchApi;
import com.ralmenia.linglong.model.ExploredSalon;
import com.ralmenia.linglong.model.ExploredUser;
import com.ralmenia.linglong.model.UserInfoDetail;

import java.util.List;

/**
 * 搜索结果列表
 */
public class SearchResultList extends RelativeLayout {
    private static final String TAG = SearchResultList.class.getSimpleName();
    private String keyword;
    /**
     * Values for setSearchType; any other value leaves both adapters unset.
     */
    public static final int SEARCH_TYPE_PEOPLE = 1;
    public static final int SEARCH_TYPE_SALON = 2;
    private int searchType;
    private ListView resultList;
    private View emptyView;
    /**
     * Set by onScroll and read once scrolling settles.
     */
    private boolean isAtBottom;
    private UserAdapter userAdapter;
    private SalonAdapter salonAdapter;
    /**
     * The last user page shown; null until page 1 arrives after a search.
     */
    private ExploredUser.ExploredUserWrapper lastWrapper;
    private View searchingView;
    public SearchResultList(Context context) {
        super(context);
    }

    public SearchResultList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSearchType(int type) {
        resultList = (ListView) findViewById(R.id.search_result_list);
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 说明滑到底部
                    if (isAtBottom)
                        loadNextPage();
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // 滑动的时候隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Casts the context to Activity, so this view must live in an Activity.
                        imm.hideSoftInputFromWindow(((Activity) getContext()).getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last visible row reaches the second-to-last item or beyond: 12 + 7 = 19 >=
                // 20 - 1 counts as the bottom.
                isAtBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        emptyView = findViewById(R.id.search_result_empty);
        searchingView = findViewById(R.id.search_result_searching);
        searchType = type;
        if (searchType == SEARCH_TYPE_PEOPLE) {
            userAdapter = new UserAdapter(getContext());
            resultList.setAdapter(userAdapter);
        } else if (searchType == SEARCH_TYPE_SALON) {
            salonAdapter = new SalonAdapter(getContext());
            resultList.setAdapter(salonAdapter);
        }
    }

    /** Shows page 1 of what keyword finds; an empty keyword empties the list. */
    public void search(String keyword) {
        this.keyword = keyword;
        // Cleared so the next response is treated as page 1.
        lastWrapper = null;
        // Cancelling the older Volley request keeps its response from arriving after this
        // search's.
        if (pendingRequest != null) pendingRequest.cancel();
        emptyView.setVisibility(GONE);
        if (TextUtils.isEmpty(keyword)) {
            searchingView.setVisibility(GONE);
            if (userAdapter != null) userAdapter.clearData();
            if (salonAdapter != null) salonAdapter.clear();
            return;
        }
        searchingView.setVisibility(VISIBLE);
        if (searchType == SEARCH_TYPE_PEOPLE) {
            // Page 1, with 20 results per page.
            pendingRequest = SearchApi.searchUsers(keyword, "1", "20", "1", userListener);
        } else if (searchType == SEARCH_TYPE_SALON) {
            pendingRequest = SearchApi.searchSalons(keyword, "1", "20", salonListener);
        }
    }

    private void loadNextPage() {
        int current_page;
        if (searchType == SEARCH_TYPE_PEOPLE) {
            // Nothing loads before page 1 has been shown or after the keyword was emptied, and
            // paging stops at total_page.
            if (lastWrapper != null && !TextUtils.isEmpty(keyword)) {
                current_page = lastWrapper.getUsers().getCurrent_page();
                if (current_page < lastWrapper.getUsers().getTotal_page()) {
                    if (pendingRequest != null) pendingRequest.cancel();
                    pendingRequest = SearchApi.searchUsers(keyword, String.valueOf(current_page + 1), "20",
                            "1", userListener);
                }
            }
        } else if (searchType == SEARCH_TYPE_SALON) {

        }
    }

    private ResultCallback<ExploredUser.ExploredUserWrapper> userListener = new ResultCallback<ExploredUser.ExploredUserWrapper>() {
        @Override
        public void onSuccess(ExploredUser.ExploredUserWrapper users) {
            showUsers(users);
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            // A failure only hides the searching view; the list keeps what it showed.
            searchingView.setVisibility(GONE);
        }

        public void showUsers(ExploredUser.ExploredUserWrapper users) {
            searchingView.setVisibility(GONE);
            List<UserInfoDetail> data = users.getUsers().getResults();
            // Null results, or an empty first page, show the empty view; an empty later page falls
            // through and is appended.
            if (data == null || ( data.size() == 0 && users.getUsers().getCurrent_page()==1)) {
                userAdapter.clearData();
                emptyView.setVisibility(VISIBLE);
                return;
            }
            emptyView.setVisibility(GONE);
            // Pages are accepted only in order: after page 1, page 2 is appended, and page 1
            // replaces the list. Any other page, such as page 3 right after page 1, is dropped
            // without updating lastWrapper.
            int last_current_page = lastWrapper == null ? 1 : lastWrapper.getUsers().getCurrent_page();
            if (last_current_page + 1 == users.getUsers().getCurrent_page()) {
                userAdapter.appendData(data);
            } else if (users.getUsers().getCurrent_page()==1){
                userAdapter.replaceData(data);
            }else{
                return;
            }
            lastWrapper = users;
            userAdapter.notifyDataSetChanged();
        }
    };

    private ResultCallback<ExploredSalon> salonListener = new ResultCallback<ExploredSalon>() {
        @Override
        public void onSuccess(ExploredSalon salon) {
            showSalons(salon);
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            searchingView.setVisibility(GONE);
        }

        public void showSalons(ExploredSalon salon) {
            searchingView.setVisibility(GONE);
            // Each salon response replaces the whole list.
            salonAdapter.clear();
            salonAdapter.addSearchInfos(salon.getResults());
            salonAdapter.notifyDataSetChanged();
            // The empty view follows the adapter's count after the refill.
            emptyView.setVisibility(salonAdapter.getCount() == 0 ? VISIBLE : GONE);
        }
    };

    /**
     * The one tracked request, shared by search and loadNextPage so each cancels the other's
     * before starting.
     */
    private Request<String> pendingRequest;
}
