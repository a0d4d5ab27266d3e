/*
 * Shows phone contacts matched against the server as a paged list with two kinds of rows: follow
 * rows for contacts that have a user id, and invite rows for those without one. onCreate starts a
 * contacts task, wires the refresh layout, the list footer and the scroll listener, then runs a
 * SequenceTask whose updateView creates the adapter and whose loadData requests page 1.
 * requestUsers posts a form request and stores each parsed reply in the shared response field,
 * which loadNextPage reads to pick the next page. Every success feeds rows through addRows into
 * phoneList and yaoqingList, and ContactAdapter renders follow rows first, then invite rows. A
 * switch pushes a forbid setting through UserApi and mirrors it in preferences.
 */
package com.ralmenia.linglong.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.AppConstants;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.BaseResponse;
import com.ralmenia.linglong.model.Result;
import com.ralmenia.linglong.model.Results;
import com.ralmenia.linglong.network.FormRequest;
import com.ralmenia.linglong.service.ContactsTask;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.SequenceTask;
import com.ralmenia.linglong.web.SalonDetailWebActivity;
import com.ralmenia.linglong.widget.FriendButton;
import com.ralmenia.linglong.widget.NestedScrollSwipeRefreshLayout;
import com.ralmenia.linglong.widget.RoundedCornersTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//查找通讯录好友
public class FindFriendActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = FindFriendActivity.class.getSimpleName();
    /**
     * Last parsed page reply. requestUsers overwrites it before any callback runs, including for
     * replies with a non-zero error code. The first load's onSuccess reads its paging numbers from
     * here, and so does loadNextPage.
     */
    private BaseResponse<Result> response;

    private ImageView logoImage;
    /**
     * accountReceiver is also registered for this action, but its onReceive acts only on the
     * account-changed action.
     */
    public static final String ACTION_PEOPLE_UPDATE = "ACTION_PEOPLE_UPDATE";
    private FindFriendActivity.ContactAdapter contactadapter;
    private ListView contactListView;

    /**
     * Rows that carry a user id. The adapter shows them first, at positions 0 to size - 1, as
     * follow rows.
     */
    public List<Results> phoneList = new ArrayList<>();
    /**
     * Rows without a user id. The adapter shows them after every phoneList row, as invite rows.
     */
    public List<Results> yaoqingList = new ArrayList<>();


    private FrameLayout fl_friend;

    private NestedScrollSwipeRefreshLayout contact_OpenCloseViewBootomLayer;
    private Switch openCloseSwitch;
    /**
     * These two values match what ContactAdapter.getItemViewType returns: 0 for a follow row and 1
     * for an invite row.
     */
    public static final int GUANZHU = 0;
    public static final int YAOQING = 1;


    /**
     * Views inside the list footer. The first page load toggles their visibility, depending on
     * whether more pages remain.
     */
    private View mFooterWrapper;
    private TextView mFooterText;
    /**
     * Written by onScroll on every scroll callback and read when scrolling goes idle, to decide
     * whether to fetch the next page.
     */
    private boolean mIsListAtScrollEnd;


    /**
     * Adapter-style stubs of the activity, unused: the list view is given ContactAdapter.
     */
    public int getViewTypeCount() {
        return 3;
    }

    public int getItemViewType(int position) {
        return 3;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        return false;
    }


    //广播，这个广播下边有注册
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        // When the account changes and no valid account remains, the invite list is replaced by a
        // new empty list and the view is refreshed. Follow rows stay as they are.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_ACCOUNT_CHANGED".equals(intent.getAction())) {
                if (!Account.hasValidAccount()) {
                    contactadapter.setyaoqingList(new ArrayList<Results>());
                    contactadapter.notifyDataSetChanged();
                }
            }
        }
    };

    private TextView addbtnAddFriend;


    /**
     * The order of setup matters here. The switch gets its initial state before its listener is
     * attached, and the adapter is created inside the SequenceTask, which the loading callbacks
     * depend on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // When the task is an AsyncTask, it is started through the instrumentation helper, which
        // executes it with the same empty parameters. Otherwise it is executed directly.
        ContactsTask contactsTask = new ContactsTask();
        Void[] taskParams = new Void[0];
        if (!(contactsTask instanceof AsyncTask)) {
            contactsTask.execute(taskParams);
        } else {
            NBSAsyncTaskInstrumentation.execute((AsyncTask) contactsTask, taskParams);
        }

        // This layout serves both for pull-to-refresh and as the spinner shown during the first
        // load.
        contact_OpenCloseViewBootomLayer = (NestedScrollSwipeRefreshLayout) findViewById(R.id.hot_salon_list_wrapper);

        // 下拉刷新
        contact_OpenCloseViewBootomLayer.post(new Runnable() {
            @Override
            public void run() {
                // The Runnable is queued and runs only after onCreate returns, so it runs after
                // the synchronous setRefreshing(false) further down. The spinner therefore stays
                // on until a request callback clears it.
                contact_OpenCloseViewBootomLayer.setRefreshing(true);
            }
        });
        contact_OpenCloseViewBootomLayer.setOnRefreshListener(this);
        contact_OpenCloseViewBootomLayer.setColorScheme(R.color.linglong_vi_color);

        // The footer is inflated with no parent. After addFooterView below, it counts as one extra
        // item in the list's totalItemCount.
        View mFooter = getLayoutInflater().inflate(R.layout.footer_no_more_content, null);
        mFooterWrapper = mFooter.findViewById(R.id.loading);
        mFooterText = (TextView) mFooter.findViewById(R.id.footer_text);

        //加载隐藏
        contact_OpenCloseViewBootomLayer.setRefreshing(false);

        openCloseSwitch = (Switch) findViewById(R.id.switch_open_close);
        // This runs before setOnCheckedChangeListener is called, so restoring the saved state does
        // not trigger setForbidState or a server call.
        initSwitchState();
        initTitleBar();
        logoImage = (ImageView) findViewById(R.id.iv_log_find_friend);

        contactListView = (ListView) findViewById(R.id.lv_contact_contacts);

        //在listview的底部添加footer
        contactListView.addFooterView(mFooter);
        // When scrolling stops near the bottom, the next page is fetched. The notify call here
        // runs before the reply arrives; the rows are added, and the adapter notified again, in
        // loadNextPage's callback.
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mIsListAtScrollEnd) {
                    loadNextPage();
                    contactadapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer is included in totalItemCount. For example, with 20 rows plus the
                // footer the total is 21; first item 12 with 8 visible gives 12 + 8 = 20 >= 20, so
                // the flag is true. An empty list gives false.
                mIsListAtScrollEnd = ((totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 1));
            }
        });


        //点击listview底部的footer时加载下一页
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Clicks on contact rows fall through the switch. Only a clicked view whose id is
            // footer_wrapper starts loading the next page.
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                switch (view.getId()) {
                    case R.id.footer_wrapper:
                        loadNextPage();
                        contactadapter.notifyDataSetChanged();
                        break;

                }
            }
        });


        //注册广播
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(LinglongApplication.getInstance());
        // The same receiver is registered under two filters. The single unregisterReceiver call in
        // onDestroy removes both registrations.
        broadcastManager.registerReceiver(accountReceiver, new IntentFilter("ACTION_ACCOUNT_CHANGED"));
        broadcastManager.registerReceiver(accountReceiver, new IntentFilter(ACTION_PEOPLE_UPDATE));


        fl_friend=(FrameLayout)findViewById(R.id.fl_friend);
        openCloseSwitch.setOnCheckedChangeListener(this);
        addbtnAddFriend = (TextView) findViewById(R.id.btn_add_friend);

        // prepare does nothing here. updateView creates contactadapter, and the onSuccess inside
        // loadData calls methods on it, so the adapter must exist before that callback runs.
        new SequenceTask() {
            @Override
            public void prepare() {
            }

            @Override
            public void updateView() {
                // Whether the list is shown depends on the stored "result" preference. An empty or
                // missing value, whose default is "", hides the list and the friend frame, shows
                // the add-friend view and the logo, and displays a toast.
                if (!TextUtils.isEmpty(PrefsUtils.getString(LinglongApplication.getInstance(), "result", ""))) {
                    contactadapter = new FindFriendActivity.ContactAdapter();
                    contactListView.setAdapter(contactadapter);
                    addbtnAddFriend.setVisibility(View.GONE);
                    contactListView.setVisibility(View.VISIBLE);
                    fl_friend.setVisibility(View.VISIBLE);

                }else{
                    // An adapter is still attached in this branch, so the later
                    // notifyDataSetChanged calls and the account receiver have an adapter to work
                    // on.
                    contactadapter = new FindFriendActivity.ContactAdapter();
                    contactListView.setAdapter(contactadapter);
                    Toast.makeText(FindFriendActivity.this, "通讯录为空或无权读取通讯录!", Toast.LENGTH_SHORT).show();
                    fl_friend.setVisibility(View.GONE);
                    contactListView.setVisibility(View.GONE);
                    addbtnAddFriend.setVisibility(View.VISIBLE);

                    logoImage.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void loadData() {
                // Page 1 of the phone-users list. The paging checks below compare against this
                // same reply, which onResponse stores in the response field before calling
                // onSuccess.
                requestUsers("1", new ResultCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        contact_OpenCloseViewBootomLayer.setRefreshing(false);
                        AppUtils.logDebug(TAG + " 访问网络成共了", result.toString());

                        // Splits the page into follow and invite rows before the checks below run;
                        // the checks read the same page again through the response field.
                        addRows(result.getUsers().getResults());
                        if (result.toString() != null) {

                            // Trace for a page-1 reply: userCurrentPage is 1, and 1 + 1 == 1 is
                            // false. The else-if sees current_page 1 and hides both footer views
                            // in either of its branches, then the adapter is notified.
                            int userCurrentPage = response.getResult().getUsers() == null ? 1
                                    : response.getResult().getUsers().getCurrent_page();

                            if (userCurrentPage + 1 == response.getResult().getUsers().getCurrent_page()) {

                                // appendResults adds the whole page to phoneList, without
                                // splitting it by id as addRows does.
                                contactadapter.appendResults(response.getResult().getUsers().getResults());

                                // On the last page, both footer views are hidden. Otherwise the
                                // loading view is shown and the text stays hidden.
                                if (response.getResult().getUsers().getCurrent_page() == response.getResult().getUsers().getTotal_page()) {
                                    mFooterWrapper.setVisibility(View.GONE);
                                    mFooterText.setVisibility(View.GONE);
                                } else {
                                    mFooterWrapper.setVisibility(View.VISIBLE);
                                    mFooterText.setVisibility(View.GONE);
                                }
                            } else if (response.getResult().getUsers().getCurrent_page() == 1) {


                                if (response.getResult().getUsers().getCurrent_page() == response.getResult().getUsers().getTotal_page()) {
                                    mFooterWrapper.setVisibility(View.GONE);
                                    mFooterText.setVisibility(View.GONE);
                                } else {
                                    mFooterWrapper.setVisibility(View.GONE);
                                    mFooterText.setVisibility(View.GONE);
                                }
                            } else {
                                // Any other page number leaves the footer alone and returns before
                                // notifying the adapter.
                                return;
                            }


                            contactadapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String description, int errorCode) {
                        // The spinner is cleared first. An empty or null description is replaced
                        // by a default message before the toast is shown.
                        contact_OpenCloseViewBootomLayer.setRefreshing(false);
                        if (TextUtils.isEmpty(description)) {
                            description = "未知错误";
                        }
                        Toast.makeText(FindFriendActivity.this, description, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();

    }

    /**
     * Sends one POST request for a page of 20 users and reports the outcome to callback, which may
     * be null. page must not be null; an empty string is sent as "1".
     */
    private void requestUsers(String page, final ResultCallback<Result> callback) {
        HashMap<String, String> params = new HashMap<>();
        // The token comes from the current account on every call, so a page request uses whichever
        // account is active at that moment.
        params.put("token", Account.getAccount().getToken());
        if (page.isEmpty()) {
            params.put("page", "1");
        } else {
            params.put("page", page);
        }
        // The page size is fixed at 20. The server's current_page and total_page values count
        // pages of this size.
        params.put("size", "20");

        // The URL is built once per call, and the parse-failure log below reuses it.
        final String url = AppUtils.buildUrl(AppUtils.getBaseUrl(), "user/getPhoneUsersList");
        FormRequest request = new FormRequest(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            // The parameter named response hides the field, so the field is
                            // written through FindFriendActivity.this. It is stored before
                            // dispatch so that the callbacks and loadNextPage see this reply.
                            FindFriendActivity.this.response = gson.fromJson(response,
                                    new TypeToken<BaseResponse<Result>>() {
                                    }.getType());
                            // Only errorCode 0 reaches onSuccess. -10002 resets the account and
                            // calls neither callback method. Any other code goes to onError. A
                            // parse exception also calls neither, so the spinner is not cleared
                            // on that path; a network error goes to onError.
                            int errorCode = FindFriendActivity.this.response.getErrorCode();

                            if (errorCode == 0) {
                                if (callback != null) {
                                    callback.onSuccess(FindFriendActivity.this.response.getResult());
                                }
                            } else if (errorCode == -10002) {
                                Account.setAccount(new Account());
                            } else if (callback != null) {
                                callback.onError(FindFriendActivity.this.response.getDescription(), errorCode);
                            }
                        } catch (Exception e) {
                            // A parse failure logs the raw body and saves the URL and the body
                            // together to the app's error log.
                            e.printStackTrace();
                            Log.e(TAG, "exception when parsing" + "     异常了: " + response);
                            AppUtils.saveErrorLog(LinglongApplication.getInstance(), url + "--" + response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network failure is reported to the callback as error code -1 with a
                        // fixed message, and Volley's own message is only logged.
                        AppUtils.logError(TAG, error.getMessage());
                        if (callback != null) {
                            callback.onError("网络异常", -1);
                        }
                    }
                });

        // The request goes on the application-wide queue. Volley delivers the listener calls on
        // the main thread, so the callbacks can update views.
        LinglongApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sets up the back button, which closes the activity, and the page title.
     */
    private void initTitleBar() {
        ImageView ivTitleBack = (ImageView) findViewById(R.id.titlebar_left_img_btn);
        ivTitleBack.setImageResource(R.drawable.login_register_title_back);
        ivTitleBack.setVisibility(View.VISIBLE);
        ivTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.titlebar_title);
        tvTitle.setText("查找通讯录好友");
        tvTitle.setVisibility(View.VISIBLE);

    }

    /**
     * A stored "1", which is also the default when nothing is saved, shows the switch off, and "0"
     * shows it on. Any other value leaves the state from the layout.
     */
    private void initSwitchState() {
        if (PrefsUtils.getString(LinglongApplication.getInstance(), "isforbid", "1").equals("1")) {
            openCloseSwitch.setChecked(false);
        } else if (PrefsUtils.getString(LinglongApplication.getInstance(), "isforbid", "1").equals("0")) {
            openCloseSwitch.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_open_close:
                setForbidState(isChecked);
                break;
        }
    }

    /**
     * Turning the switch on sends "2" and, on success, stores "0"; turning it off sends "1" and
     * stores "1". These stored values are the ones initSwitchState reads.
     */
    private void setForbidState(boolean isChecked) {
        if (isChecked) {
            UserApi.setForbid("2", new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    PrefsUtils.putString(LinglongApplication.getInstance(), "isforbid", "0");
                }

                @Override
                public void onError(String description, int errorCode) {
                    // On failure the listener is detached and reattached without changing the
                    // checked state, so the switch stays where the user put it while the stored
                    // preference keeps its old value.
                    Toast.makeText(LinglongApplication.getInstance(), "设置失败", Toast.LENGTH_SHORT).show();
                    openCloseSwitch.setOnCheckedChangeListener(null);
                    openCloseSwitch.setOnCheckedChangeListener(FindFriendActivity.this);
                    AppUtils.logDebug(TAG + "设置失败", description + errorCode);
                }
            });
        } else {
            UserApi.setForbid("1", new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    PrefsUtils.putString(LinglongApplication.getInstance(), "isforbid", "1");
                }

                @Override
                public void onError(String description, int errorCode) {
                    Toast.makeText(LinglongApplication.getInstance(), "设置失败", Toast.LENGTH_SHORT).show();
                    openCloseSwitch.setOnCheckedChangeListener(null);
                    openCloseSwitch.setOnCheckedChangeListener(FindFriendActivity.this);
                }
            });
        }
    }

    /**
     * Does nothing. The preference values this screen uses are read directly in initSwitchState
     * and in updateView.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void onRefresh() {
        // A refresh asks for page 1 and fills both lists from it again, as the first load does;
        // the shared response field is replaced, so the next loadNextPage continues from page 1.
        requestUsers("1", new ResultCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                contact_OpenCloseViewBootomLayer.setRefreshing(false);
                // Both lists are cleared before page 1 is added again, so the rows from earlier
                // pages are not kept alongside the refreshed ones.
                phoneList.clear();
                yaoqingList.clear();
                addRows(result.getUsers().getResults());
                contactadapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String description, int errorCode) {
                contact_OpenCloseViewBootomLayer.setRefreshing(false);
                if (TextUtils.isEmpty(description)) {
                    description = "未知错误";
                }
                Toast.makeText(FindFriendActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Splits a page's rows by id: rows with an id go to phoneList (follow rows), and rows without
     * one go to yaoqingList (invite rows).
     */
    private void addRows(List<Results> rows) {
        // Rows keep their server order within each list. Because follow rows render first, an
        // invite row from page 1 ends up below every follow row, including follow rows from later
        // pages.
        for (Results resultuserlist : rows) {
            if (resultuserlist.getId() != null) {
                phoneList.add(resultuserlist);
            } else {
                yaoqingList.add(resultuserlist);
            }
        }
    }

    private void loadNextPage() {

        // Paging is driven by the last parsed reply, so nothing is asked before the first one. The
        // next page is current + 1 and no request goes out once current reaches total. For
        // example, current 2 of 3 requests "3", and current 3 of 3 requests nothing.
        if (response != null && response.getResult().getUsers() != null) {

            int userCurrentPage = response.getResult().getUsers().getCurrent_page();


            int userTotalPage = response.getResult().getUsers().getTotal_page();

            if (userCurrentPage < userTotalPage) {
                requestUsers(String.valueOf(userCurrentPage + 1), new ResultCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        contact_OpenCloseViewBootomLayer.setRefreshing(false);
                        // Later pages go through addRows, so they are split by id in the same way
                        // as the first load.
                        addRows(result.getUsers().getResults());
                        contactadapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String description, int errorCode) {
                        contact_OpenCloseViewBootomLayer.setRefreshing(false);
                        if (TextUtils.isEmpty(description)) {
                            description = "未知错误";
                        }
                        Toast.makeText(FindFriendActivity.this, description, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    public void registerDataSetObserver(DataSetObserver observer) {

    }

    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    public int getCount() {
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public boolean isEmpty() {
        return false;
    }

    /**
     * 适配器
     */
    private class ContactAdapter extends BaseAdapter implements View.OnClickListener,ListAdapter {

        /**
         * Three view types are declared, while getItemViewType returns only 0 or 1.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Adds every row to phoneList, including rows without an id. A null list is ignored.
         */
        public void appendResults(List<Results> results) {
            if (results != null) {

                phoneList.addAll(results);

            }
        }

        /**
         * Replaces the activity's phoneList reference with the given list instead of copying it. A
         * null list is ignored.
         */
        public void setRegisteredUsers(List<Results> users) {
            if (users != null) {
                phoneList = users;
            }
        }

        /**
         * The parameter hides the field, so the assignment goes through FindFriendActivity.this. A
         * null list is ignored.
         */
        public void setyaoqingList(List<Results> yaoqingList) {
            if (yaoqingList != null) {
                FindFriendActivity.this.yaoqingList = yaoqingList;
            }
        }

        /**
         * With 3 follow rows and 2 invite rows, positions 0 to 2 return 0 and positions 3 and 4
         * return 1. The two conditions together cover every int, so -1 is not returned.
         */
        @Override
        public int getItemViewType(int position) {
            int type = -1;
            if (position < phoneList.size()) {
                type = 0;
            } else if (position >= phoneList.size()) {
                type = 1;
            }

            return type;
        }


        @Override
        public int getCount() {
            // The adapter holds no rows of its own and reads both activity lists on every call.
            // The footer view is not counted here.
            return yaoqingList.size() + phoneList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an object rather than the row; callers needing the row
            // read it from the view tags.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listViewItem = convertView;
            Results result = null;

            // Picks the row: positions below the follow count index phoneList, and the rest index
            // yaoqingList after subtracting that count. With sizes 3 and 2, position 4 gives
            // yaoqingList.get(1), while position 5 (the total) leaves result null.
            int sizeE2 = phoneList.size();
            int sizeL = yaoqingList.size();
            if (position < sizeE2) {
                result = phoneList.get(position);
            } else if (position != sizeE2 + sizeL) {
                result = yaoqingList.get(position - sizeE2);
            }


            // Follow row: a fresh view is fully built and bound, while a recycled view is rebound
            // through its holder.
            if (getItemViewType(position) == GUANZHU) {

                if (convertView == null) {
                    // Inflated without a parent. The two clickable parts send their clicks to this
                    // adapter's onClick, which reads the row from their tags.
                    listViewItem = LayoutInflater.from(FindFriendActivity.this).inflate(R.layout.explored_user_list_item2, null);
                    ExploredUserHolder euh = new ExploredUserHolder();
                    euh.nameText = (TextView) listViewItem.findViewById(R.id.tv_itemcontact_name);
                    euh.phoneText = (TextView) listViewItem.findViewById(R.id.tv_itemcontact_phone);
                    euh.groupHeaderText = (TextView) listViewItem.findViewById(R.id.group_header);
                    euh.headImage = (ImageView) listViewItem.findViewById(R.id.explored_user_head);
                    euh.genderImage = (ImageView) listViewItem.findViewById(R.id.explored_user_gender);
                    euh.loadMoreImage = (ImageView) listViewItem.findViewById(R.id.iv_loadmore);
                    euh.salonTitleText = (TextView) listViewItem.findViewById(R.id.explored_user_salon_title);
                    euh.guanzhuLayout = (LinearLayout) listViewItem.findViewById(R.id.ll_guanzhu);
                    euh.salonLayout = (RelativeLayout) listViewItem.findViewById(R.id.explored_user_salon);
                    euh.salonLayout.setOnClickListener(this);
                    euh.titleLayout = (LinearLayout) listViewItem.findViewById(R.id.ll_tittle);
                    euh.topPartView = listViewItem.findViewById(R.id.explored_user_top_part);
                    euh.topPartView.setOnClickListener(this);
                    euh.fbtnGuanzhu = (FriendButton) listViewItem.findViewById(R.id.btn_guanz_yaoq);
                    // When the follow state changes, the first phoneList row whose numeric id
                    // equals userid_bool gets the new friend_type as a string, so the view shows
                    // the right state when it is bound again. Rows with a null id are skipped.
                    euh.fbtnGuanzhu.setListener(new FriendButton.OnFriendChangeListener() {
                        @Override
                        public void onFriendChanged(int userid_bool, int friend_type) {

                            final int sizeE21 = phoneList.size();

                            for (int i = 0; i < sizeE21; i++) {
                                Results resultt = phoneList.get(i);
                                Integer currentUserid = null;
                                if (resultt.getId() != null) {
                                    currentUserid = Integer.valueOf(resultt.getId());
                                }
                                if (currentUserid != null && currentUserid == userid_bool) {
                                    resultt.setFriend_type(String.valueOf(friend_type));
                                    phoneList.set(i, resultt);
                                    break;
                                }
                            }
                        }
                    });

                    // The holder is kept as the view's tag, so the recycle branch can find the
                    // child views without calling findViewById again.
                    listViewItem.setTag(euh);

                    String imagePath = null;

                    if (result != null) {
                        imagePath = result.getHead_img();
                    }

                    if (!TextUtils.isEmpty(imagePath)) {
                        // The image URL is the image base URL, the stored path and a fixed query
                        // suffix. The placeholder shows while loading, and the bitmap is cropped
                        // with a corner radius of 100.
                        Glide.with(FindFriendActivity.this).load(AppUtils.getImageBaseUrl() + imagePath + "?imageView2/1/w/160").
                                placeholder(R.drawable.default_salon_card_head_img).
                                bitmapTransform(new RoundedCornersTransform(Glide.get(FindFriendActivity.this).getBitmapPool(), 100, 0)).
                                into(euh.headImage);
                    } else {
                        euh.headImage.setImageResource(R.drawable.default_salon_card_head_img);
                    }
                    Integer gender = Integer.valueOf(result != null ? result.getGender() : null);
                    // Gender 0 and gender 1 both show genderIconIds[0]. For example, gender 2 uses
                    // genderIconIds[1].
                    if (gender != 0) {
                        euh.genderImage.setImageResource(AppConstants.genderIconIds[gender - 1]);
                        euh.genderImage.setVisibility(View.VISIBLE);
                    } else {
                        euh.genderImage.setImageResource(AppConstants.genderIconIds[0]);
                        euh.genderImage.setVisibility(View.VISIBLE);
                    }
                    // A non-empty salon title shows the salon block. An empty one hides the group
                    // header at every position except 0.
                    if (!TextUtils.isEmpty(result != null ? result.getSalon().getTitle() : null)) {
                        euh.salonLayout.setVisibility(View.VISIBLE);
                    } else if (TextUtils.isEmpty(result != null ? result.getSalon().getTitle() : null)) {
                        if (position != 0 || phoneList == null) {
                            euh.groupHeaderText.setVisibility(View.GONE);
                        }
                    }

                    euh.nameText.setText(result.getDescription());
                    euh.phoneText.setText("手机联系人：" + result.getName());
                    euh.salonTitleText.setText(result.getSalon().getTitle());
                    if (result.getId() != null) {
                        // Only rows with an id set the button's id and friend type, both parsed
                        // after trimming. The Integer is unboxed for the comparison, so the button
                        // is hidden on the row of the signed-in user by numeric value.
                        euh.fbtnGuanzhu.setCurrentIdType(Integer.parseInt(result.getId().trim()), Integer.parseInt(result.getFriend_type().trim()));
                        if (Integer.valueOf(result.getId()) == Account.getAccount().getUserid()) {
                            euh.fbtnGuanzhu.setVisibility(View.GONE);
                        } else {
                            euh.fbtnGuanzhu.setVisibility(View.VISIBLE);
                        }

                    }

                    // The row is stored on both clickable views, so onClick can read which row was
                    // tapped.
                    euh.topPartView.setTag(result);
                    euh.salonLayout.setTag(result);


                    // With invite rows present, the header shows at position 0 and is hidden at
                    // positions 1 to sizeL - 1; at positions from sizeL upward it is left as it
                    // was. For example, sizeL 2 shows it at 0 and hides it at 1.
                    if (sizeL > 0) {
                        if (position < sizeL) {
                            if (position == 0) {
                                euh.groupHeaderText.setVisibility(View.VISIBLE);
                            } else {
                                euh.groupHeaderText.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        euh.groupHeaderText.setVisibility(View.GONE);
                    }
                } else {
                    // A recycled view is rebound only when it is a RelativeLayout. Otherwise it is
                    // returned as it was passed in.
                    if (convertView instanceof RelativeLayout) {
                        ExploredUserHolder euh = (ExploredUserHolder) convertView.getTag();
                        listViewItem = convertView;
                        String imagePath = null;
                        if (result != null) {
                            imagePath = result.getHead_img();
                        }

                        if (!TextUtils.isEmpty(imagePath)) {
                            Glide.with(FindFriendActivity.this).load(AppUtils.getImageBaseUrl() + imagePath + "?imageView2/1/w/160").
                                    placeholder(R.drawable.default_salon_card_head_img).
                                    bitmapTransform(new RoundedCornersTransform(Glide.get(FindFriendActivity.this).getBitmapPool(), 100, 0)).
                                    into(euh.headImage);
                        } else {
                            euh.headImage.setImageResource(R.drawable.default_salon_card_head_img);
                        }
                        if (!TextUtils.isEmpty(result != null ? result.getSalon().getTitle() : null)) {
                            euh.salonLayout.setVisibility(View.VISIBLE);
                        } else if (TextUtils.isEmpty(result.getSalon().getTitle())) {
                            if (position != 0 || phoneList == null) {
                                euh.groupHeaderText.setVisibility(View.GONE);

                            }
                        }

                        euh.salonTitleText.setText(result.getSalon().getTitle());

                        euh.nameText.setText(result.getDescription());
                        euh.phoneText.setText("手机联系人：" + result.getName());
                        if (result.getId() != null) {
                            euh.fbtnGuanzhu.setCurrentIdType(Integer.parseInt(result.getId().trim()), Integer.parseInt(result.getFriend_type().trim()));
                            if (Integer.valueOf(result.getId()) == Account.getAccount().getUserid()) {
                                euh.fbtnGuanzhu.setVisibility(View.GONE);

                            } else {
                                euh.fbtnGuanzhu.setVisibility(View.VISIBLE);
                            }
                        }
                        euh.topPartView.setTag(result);
                        euh.salonLayout.setTag(result);


                        // In this branch the header is only hidden, at positions 1 to sizeL - 1,
                        // or everywhere when there are no invite rows; it is never set visible
                        // here.
                        if (sizeL > 0) {
                            if (position < sizeL) {
                                if (position != 0) {
                                    euh.groupHeaderText.setVisibility(View.GONE);

                                }
                            }

                        } else {
                            euh.groupHeaderText.setVisibility(View.GONE);
                        }

                    }
                }
            } else if (getItemViewType(position) == YAOQING) {

                if (convertView == null) {
                    // Invite row. Tapping its button opens the SMS composer addressed to the phone
                    // of the row stored on the button, with a fixed invitation text as the body.
                    listViewItem = LayoutInflater.from(FindFriendActivity.this).inflate(R.layout.explored_user_list_item3, null);
                    InviteHolder ih = new InviteHolder();
                    ih.groupHeaderText = (TextView) listViewItem.findViewById(R.id.group_header3);
                    ih.nameText = (TextView) listViewItem.findViewById(R.id.tv_name);
                    ih.inviteButton = (ImageView) listViewItem.findViewById(R.id.btn_yaoqing);
                    ih.inviteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                            // The row is read from the button's tag at click time, so the message
                            // goes to the contact currently bound to this view.
                            Uri smsToUri = Uri.parse("smsto:" + ((Results) v.getTag()).getPhone());
                            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                            intent.putExtra("sms_body", "快来和我一起加入时下最火的女性社区：星光俱乐部，在这里定义雅痞。下载地址：http://app.example/jump");
                            startActivity(intent);
                        }
                    });
                    listViewItem.setTag(ih);
                    // The tag is set on every bind, in both branches, because recycled views
                    // otherwise keep the previous row.
                    ih.inviteButton.setTag(result);

                    if (position < sizeL + sizeE2) {
                        String imagePath = null;
                        if (result != null) {
                            imagePath = result.getId();
                        }

                        if (imagePath == null) {
                            // The header shows only on the first invite row, at position sizeE2.
                            // For example, with 3 follow rows it shows at position 3 and is hidden
                            // at 4 and after.
                            if (position == sizeE2) {
                                ih.groupHeaderText.setVisibility(View.VISIBLE);
                            } else {
                                ih.groupHeaderText.setVisibility(View.GONE);
                            }
                            String name = null;
                            if (result != null) {
                                name = result.getDescription();
                            }

                            // The name is set only when it is non-empty here. The recycle branch
                            // below sets it even when it is null.
                            if (!TextUtils.isEmpty(name)) {
                                ih.nameText.setText(result.getDescription());
                            }
                        }
                    }
                } else {
                    InviteHolder ih = (InviteHolder) convertView.getTag();
                    listViewItem = convertView;
                    ih.inviteButton.setTag(result);


                    if (position < sizeL + sizeE2) {
                        String imagePath = null;
                        if (result != null) {
                            imagePath = result.getId();
                        }

                        if (imagePath == null) {
                            if (position == sizeE2) {
                                ih.groupHeaderText.setVisibility(View.VISIBLE);
                            } else {
                                ih.groupHeaderText.setVisibility(View.GONE);
                            }
                            ih.nameText.setText(result != null ? result.getDescription() : null);

                        }
                    }
                }
            } else {
                listViewItem = null;
            }

            return listViewItem;
        }

        /**
         * Caches the child views of an invite row and is stored as that row's tag.
         */
        class InviteHolder {
            TextView groupHeaderText;
            TextView nameText;
            ImageView inviteButton;
        }

        /**
         * Caches the child views of a follow row and is stored as that row's tag.
         */
        class ExploredUserHolder {
            TextView groupHeaderText;
            ImageView headImage;
            ImageView genderImage;
            TextView nameText;
            TextView phoneText;
            TextView salonTitleText;
            RelativeLayout salonLayout;
            View topPartView;
            FriendButton fbtnGuanzhu;
            LinearLayout guanzhuLayout;
            LinearLayout titleLayout;
            ImageView loadMoreImage;
        }

        /**
         * The row's id string is parsed to an int and passed as the "extra_user_id" extra to the
         * user detail screen.
         */
        private void gotoUserDetail(Results result) {
            int userId = Integer.valueOf(result.getId());
            Intent intent = new Intent();
            intent.putExtra("extra_user_id", userId);
            intent.setClass(FindFriendActivity.this, UserDetailActivity.class);
            startActivity(intent);
        }

        /**
         * Both clickable parts of a follow row carry the row in their tag. The top part opens the
         * user detail screen and the salon block opens the salon page.
         */
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            Results result = (Results) v.getTag();
            switch (v.getId()) {
                case R.id.explored_user_top_part:
                    gotoUserDetail(result);
                    break;

                case R.id.explored_user_salon:
                    gotoSalon(result);
                    break;

                default:
                    break;
            }
        }


        /**
         * Passes the salon's id as "extra_salon_id" to the salon web page.
         */
        private void gotoSalon(Results result) {
            int roomID = result.getSalon().getId();


            Intent intent = new Intent();
            intent.putExtra("extra_salon_id", roomID);
            intent.setClass(FindFriendActivity.this, SalonDetailWebActivity.class);
            startActivity(intent);

            // After the salon page starts, an analytics event named GotoSalonEvent is recorded.
            com.umeng.analytics.MobclickAgent.onEvent(FindFriendActivity.this, "GotoSalonEvent");
        }
    }

    @Override
    public void onDestroy() {
        // One call removes the receiver from both the account-changed filter and the people-update
        // filter.
        LocalBroadcastManager.getInstance(LinglongApplication.getInstance()).unregisterReceiver(accountReceiver);
        super.onDestroy();

    }
}
