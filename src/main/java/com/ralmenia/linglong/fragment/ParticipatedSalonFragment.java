package com.ralmenia.linglong.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.SalonFeedAdapter;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.api.UmenApi;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.BaseSalonCard;
import com.ralmenia.linglong.model.Page;
import com.ralmenia.linglong.model.UserInfo;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.NestedScrollSwipeRefreshLayout;

/**
 * @Description 参与的
 */
public class ParticipatedSalonFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ParticipatedSalonFragment.class.getSimpleName();
    private ListView listView;
    private TextView footerText;
    private View loadingView;
    private NestedScrollSwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout emptyRefreshLayout;
    private SalonFeedAdapter adapter;
    private BaseSalonCard salonCard;
    private boolean reachedBottom;
    private UserInfo userInfo;
    private int userId = Account.getAccount().getUserid();
    public static final String ACTION_USER_UPDATE = "ACTION_USER_UPDATE";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    /** The getPersonalSalonList type this page lists; 3 = the salons taken part in. */
    protected int listType = 3;

    private IResponseCallback<UserInfo> myInfoCallback = new IResponseCallback<UserInfo>() {
        @Override
        public void onSuccess(UserInfo userInfo) {
            handleUserInfo(userInfo);
        }

        public void handleUserInfo(UserInfo userInfo) {
            refreshLayout.setRefreshing(false);
            ParticipatedSalonFragment.this.userInfo = userInfo;
            if (Account.getAccount().getInfo() == null && Account.hasValidAccount()) {
                Account.getAccount().updateInfo(ParticipatedSalonFragment.this.userInfo.getUserInfo());
            }
        }

        @Override
        public void onError(String errorMsg, int code) {
            refreshLayout.setRefreshing(false);
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "未知错误";
            }
            if (_mActivity != null) {
                ToastUtils.show(errorMsg);
            }
        }
    };
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_ACCOUNT_CHANGED".equals(intent.getAction())) {
                if (Account.hasValidAccount()) {
                    userId = Account.getAccount().getUserid();
                    loadMyInfo();
                    loadPersonalSalons(userId, listType, 1, 20, salonListCallback);
                }
            } else if ("ACTION_SALON_CREATE_UPDATE".equals(intent.getAction())) {
                loadMyInfo();
            } else if (ACTION_USER_UPDATE.equals(intent.getAction())) {
                loadMyInfo();
            } else if ("ACTION_SALON_DELETED".equals(intent.getAction())) {
                loadMyInfo();
            } else if ("ACTION_SALON_FAV_CHANGED".equals(intent.getAction())) {
                loadMyInfo();
            }
        }
    };

    private void loadMyInfo() {
        UserApi.getMyInfo(myInfoCallback);
    }

    private IResponseCallback<BaseSalonCard> salonListCallback = new IResponseCallback<BaseSalonCard>() {
        @Override
        public void onSuccess(BaseSalonCard salonCard) {
            handleSalonCard(salonCard);
        }

        public void handleSalonCard(BaseSalonCard card) {
            refreshLayout.setRefreshing(false);
            Page page = ParticipatedSalonFragment.this.salonCard == null ? null : ParticipatedSalonFragment.this.salonCard.getPage();
            int currentPage = page == null ? 1 : page.getCurrent_page();
            currentPage++;
            if (currentPage == card.getPage().getCurrent_page()) {
                // load more
                salonCard.getSalon().addAll(card.getSalon());
                salonCard.setPage(card.getPage());
                if (card.getPage().getCurrent_page() == card.getPage().getTotal_page()) {
                    //no more pages to load
                    loadingView.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                }
            } else if (card.getPage().getCurrent_page() == 1) {
                salonCard = card;
                if (card.getPage().getCurrent_page() == card.getPage().getTotal_page() || card.getPage().getTotal_page() == 0) {
                    //load complete
                    loadingView.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                } else {
                    //there are another page to be loaded
                    loadingView.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                }
            } else {
                return;
            }
            adapter.replaceData(salonCard.getSalon());
            if (adapter.getCount() > 0) {
                emptyRefreshLayout.setVisibility(View.GONE);
            } else {
                emptyRefreshLayout.setVisibility(View.VISIBLE);
            }
            if (emptyRefreshLayout.isShown()) {
                loadingView.setVisibility(View.GONE);
                footerText.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                footerText.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String errorMsg, int code) {
            refreshLayout.setRefreshing(false);
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "未知错误";
            }
            if (_mActivity != null) {
                Toast.makeText(_mActivity, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_draft_list_layout;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        if (getArguments() != null) {
            userId = getArguments().getInt(EXTRA_USER_ID, userId);
        }
        initTitleBar();

        listView = (ListView) getView().findViewById(R.id.draft_list_view);
        refreshLayout = (NestedScrollSwipeRefreshLayout) getView().findViewById(R.id.draft_list_wrapper);
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(R.color.linglong_vi_color);
        emptyRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout_emptyView);
        emptyRefreshLayout.setOnRefreshListener(this);
        emptyRefreshLayout.setColorScheme(R.color.linglong_vi_color);
        listView.setEmptyView(emptyRefreshLayout);
        View footerView = _mActivity.getLayoutInflater().inflate(R.layout.footer_no_more_content, null);
        footerView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        footerText = (TextView) footerView.findViewById(R.id.footer_text);
        footerText.setText("没有更多内容了");
        loadingView = footerView.findViewById(R.id.loading);
        adapter = new SalonFeedAdapter(_mActivity);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && reachedBottom) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                reachedBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                UmenApi.getUmenBuriedPointInfo(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""), "LSMineViewController", "EditDraftEvent", String.valueOf(view.getId()), "0");
                if (view.getId() == R.id.footer_wrapper) {
                    loadMore();
                }
            }
        });

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(LinglongApplication.getInstance());
        localBroadcastManager.registerReceiver(accountReceiver, new IntentFilter("ACTION_ACCOUNT_CHANGED"));
        localBroadcastManager.registerReceiver(accountReceiver, new IntentFilter("ACTION_SALON_CREATE_UPDATE"));
        localBroadcastManager.registerReceiver(accountReceiver, new IntentFilter(ACTION_USER_UPDATE));
        localBroadcastManager.registerReceiver(accountReceiver, new IntentFilter("ACTION_SALON_DELETED"));
        localBroadcastManager.registerReceiver(accountReceiver, new IntentFilter("ACTION_SALON_FAV_CHANGED"));
        localBroadcastManager.registerReceiver(accountReceiver, new IntentFilter("ACTION_UPDATE_DRAFT_COUNT"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        loadPersonalSalons(userId, listType, 1, 20, salonListCallback);
    }

    private void initTitleBar() {
        ImageView leftBtnImg = (ImageView) getView().findViewById(R.id.titlebar_left_img_btn);
        leftBtnImg.setImageResource(R.drawable.login_register_title_back);
        leftBtnImg.setVisibility(View.VISIBLE);
        leftBtnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                pop();
            }
        });

        TextView titleText = (TextView) getView().findViewById(R.id.titlebar_title);
        titleText.setText("我参与的");
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadMore() {
        if (salonCard != null) {
            int currentPage = salonCard.getPage().getCurrent_page();
            loadPersonalSalons(userId, listType, currentPage + 1, 20, salonListCallback);
        }
    }

    private void loadPersonalSalons(int userId,int type, int currentPage, int salonsPerPage,
                                    IResponseCallback callback) {
        SalonApi.getPersonalSalonList(String.valueOf(userId),String.valueOf(type), String.valueOf(currentPage), String.valueOf(salonsPerPage),
                callback);

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(LinglongApplication.getInstance()).unregisterReceiver(accountReceiver);
        super.onDestroy();
    }

    @Override public void onRefresh() {
        loadMyInfo();
        loadPersonalSalons(userId, listType, 1, 20, salonListCallback);
    }
}
