/*
 * Runs the app's five-tab main screen on top of MainTabFragment: a ViewPager of child fragments
 * kept in step with a bottom RadioGroup, so checking a radio button moves the pager and swiping
 * the pager checks the matching button. When its view is built, it starts LinglongService jobs for
 * signed-in users, registers one local BroadcastReceiver for several actions, and schedules
 * delayed work (push alias, chat receiving, new-user recommendations) on a shared Handler. The
 * receiver and the handler tasks are released in onDestroy. Resume, pause and fragment-result
 * callbacks are passed by hand to the child of the current tab, and tab changes are reported to
 * several analytics trackers.
 */
package com.ralmenia.linglong.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.ChatApi;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UmenApi;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.event.OpenFragmentEvent;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.UserInfo;
import com.ralmenia.linglong.service.LinglongService;
import com.ralmenia.linglong.utils.AnalyticsTracker;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the page-change listener so pager swipes reach onPageSelected, which keeps the radio
 * bar and analytics in step with the visible page.
 */
public class MainFragment extends MainTabFragment implements ViewPager.OnPageChangeListener {
    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Tab positions in the pager. The same numbers select child fragments by list index, radio ids
     * and saved state, so they must stay 0 to 4 in bar order.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_DISCOVER = 1;
    public static final int TAB_COMMODITY = 2;
    public static final int TAB_NOTIFICATION = 3;
    public static final int TAB_ME = 4;
    /**
     * Bundle key under which onSaveInstanceState stores the current tab and restoreState reads it
     * back.
     */
    public static final String MAIN_SHOW_PAGE_KEY = "MAIN_SHOW_PAGE_KEY";
    //首页广告地址
    public static final String ADVER_URL = "ADVER_URL";
    /**
     * Local broadcast actions handled by messageReceiver: the first shows the unread indicator on
     * the notification tab and the second restores the plain icon.
     */
    public static final String ACTION_SET_MSG_ICON = "ACTION_SET_MSG_ICON";
    public static final String ACTION_CLEAR_MSG_ICON = "ACTION_CLEAR_MSG_ICON";
    /**
     * Created when the fragment object is built, so posted tasks run on that thread's Looper,
     * normally the main thread, where views may be touched.
     */
    private Handler handler = new Handler();
    private boolean initialized;
    /**
     * Holds the most recently posted chat-receiving task so onDestroy can remove it from the
     * handler.
     */
    private Runnable chatReceiverTask;
    /**
     * 是否已处理过广告
     */
    private boolean adverShown;
    /**
     * Assigned in initView before messageReceiver is registered, so the receiver's icon updates
     * find it set.
     */
    private TextView notificationTab;

    /**
     * A null argument is replaced by an empty Bundle, so getArguments() is non-null for instances
     * made here. onResume reads the advert URL from it without a null check.
     */
    public static MainFragment newInstance(Bundle arg) {
        Bundle args = arg;
        if (null == args) {
            args = new Bundle();
        }
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation. It fetches the user's info from the server and, if an account is
        // still valid when the reply arrives, refreshes the stored account.
        checkVersionUpdate();
    }

    @Override
    protected FragmentAnimator onCreateFragmentAnimator() {
        // Fragments started from here switch with no transition animation.
        return new DefaultNoAnimator();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Routes pager swipes to onPageSelected.
        viewPager.setOnPageChangeListener(this);
        view.findViewById(R.id.tab_home).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tab_discover).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tab_commodity).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tab_me).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tab_notification).setVisibility(View.VISIBLE);
        notificationTab = (TextView) view.findViewById(R.id.tab_notification);
        // Clicking the notification tab drops the unread indicator by putting back the plain tab
        // icon.
        notificationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                notificationTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_notification), null, null);
            }
        });
        //上报手机信息和沙龙草稿
        if (Account.hasValidAccount()) {
            // Two separate service starts under the same sign-in check, so LinglongService
            // receives two commands, each with its own action.
            Intent intent = new Intent(_mActivity, LinglongService.class);
            intent.setAction("ACTION_UPLOAD_PHONE");
            _mActivity.startService(intent);
        }
        if (Account.hasValidAccount()) {
            Intent intent = new Intent(_mActivity, LinglongService.class);
            intent.setAction("ACTION_UPLOAD_SALON_DRAFT");
            _mActivity.startService(intent);
        }
        // One receiver is registered under seven filters. LocalBroadcastManager.unregisterReceiver
        // in onDestroy removes every one of those registrations at once.
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(LinglongApplication.getInstance());
        localBroadcastManager.registerReceiver(messageReceiver, new IntentFilter(
                "ACTION_NEW_MESSAGE"));
        localBroadcastManager.registerReceiver(messageReceiver, new IntentFilter(
                "ACTION_ACCOUNT_CHANGED"));
        localBroadcastManager.registerReceiver(messageReceiver, new IntentFilter(
                "ACTION_NEW_SALON_PUBLISH"));
        localBroadcastManager.registerReceiver(messageReceiver, new IntentFilter(
                "ACTION_HOT_SALON_PAGE_MORE"));
        localBroadcastManager.registerReceiver(messageReceiver, new IntentFilter(
                ACTION_SET_MSG_ICON));
        localBroadcastManager.registerReceiver(messageReceiver, new IntentFilter(ACTION_CLEAR_MSG_ICON));
        localBroadcastManager.registerReceiver(messageReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // The update check and the performance agent start each time the view is built.
        com.umeng.update.UmengUpdateAgent.update(_mActivity);
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this._mActivity);
        //把用户id设置成crash的用户
        if (Account.isValidAccount(Account.getAccount())) {
            NBSAppAgent.setUserCrashMessage("用户ID", String.valueOf(Account.getAccount().getUserid()));
        }
        // The push alias is set on a later handler turn instead of inline. messageReceiver posts
        // the same task again when the account changes.
        handler.post(setAliasTask);
        chatReceiverTask = new Runnable() {
            @Override
            public void run() {
                ChatApi.receiverChat();
            }
        };
        // Chat receiving starts 5000 ms after the view is built.
        handler.postDelayed(chatReceiverTask, 5000);
        //查询消息
        if (Account.hasValidAccount()) {
            // The message query and AccountSetup.run() both run only for a signed-in user.
            Intent queryIntent = new Intent("ACTION_QUERY_MESSAGE");
            queryIntent.setClass(_mActivity, LinglongService.class);
            _mActivity.startService(queryIntent);
            AccountSetup.run();
        }
        // Push settings are fetched whether or not anyone is signed in.
        loadPushSettings();
        //新用户带回来的数据
        if (null != getArguments()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNewUserRecommend(getArguments());
                }
            }, 5000);
        }
    }

    /**
     * Acts only when the bundle's isNewUser flag is true and an account is valid. A non-empty
     * reply string is passed unparsed as EXTRA_HOT_USERS to a RecommendUserFragment started on
     * top. An empty reply or an error shows nothing. It also schedules another chat-receiving task
     * 5000 ms later and stores it in chatReceiverTask.
     */
    private void showNewUserRecommend(Bundle bundle) {
        if (bundle.getBoolean("isNewUser", false) && Account.hasValidAccount()) {
            UserApi.getRecommendUsers(new IResponseCallback() {
                @Override
                public void onSuccess(Object obj) {
                    String userList = (String) obj;
                    if (!TextUtils.isEmpty(userList)) {
                        RecommendUserFragment fragment = new RecommendUserFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("EXTRA_HOT_USERS", userList);
                        fragment.setArguments(bundle);
                        start(fragment);
                    }
                }

                @Override
                public void onError(String error, int statusCode) {

                }
            });
            chatReceiverTask = new Runnable() {
                @Override
                public void run() {
                    ChatApi.receiverChat();
                }
            };
            handler.postDelayed(chatReceiverTask, 5000);
        }
    }

    @Override
    protected void restoreState(Bundle restoreState) {
        super.restoreState(restoreState);
        if (null != restoreState) {
            setCurrentTab(restoreState.getInt(MAIN_SHOW_PAGE_KEY));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the visible tab so restoreState can reopen the same one.
        outState.putInt(MAIN_SHOW_PAGE_KEY, getCurrentTab());
    }

    /**
     * Expects a JSON object with integer values under keys "0" to "7" and copies them into
     * preferences pushSetting0 to pushSetting7. For example, {"0":1,…,"7":0} stores pushSetting0=1
     * and pushSetting7=0. All eight values are read before any is written, so one missing or
     * non-numeric key throws JSONException and nothing is stored.
     */
    private void loadPushSettings() {
        UserApi.getPushSettingList(new IResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                String response = (String) obj;
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
                    int zero = jsonObject.getInt("0");
                    int one = jsonObject.getInt("1");
                    int two = jsonObject.getInt("2");
                    int three = jsonObject.getInt("3");
                    int four = jsonObject.getInt("4");
                    int five = jsonObject.getInt("5");
                    int six = jsonObject.getInt("6");
                    int seven = jsonObject.getInt("7");
                    PrefsUtils.putInt(_mActivity, "pushSetting0", zero);
                    PrefsUtils.putInt(_mActivity, "pushSetting1", one);
                    PrefsUtils.putInt(_mActivity, "pushSetting2", two);
                    PrefsUtils.putInt(_mActivity, "pushSetting3", three);
                    PrefsUtils.putInt(_mActivity, "pushSetting4", four);
                    PrefsUtils.putInt(_mActivity, "pushSetting5", five);
                    PrefsUtils.putInt(_mActivity, "pushSetting6", six);
                    PrefsUtils.putInt(_mActivity, "pushSetting7", seven);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, int statusCode) {
                AppUtils.logDebug(TAG, "推送设置－－请求错误" + error);
            }
        });
    }

    /**
     * Only the array's length is used: it sets the tab count to five.
     */
    private static final int[] tabIndices = {0, 1, 2, 3, 4};

    @Override
    protected int getTabCount() {
        return tabIndices.length;
    }

    /**
     * Builds a new child for a pager position. Any index outside 0 to 4 returns null. The Me tab
     * gets EXTRA_CANCEL_BACK set to true.
     */
    @Override
    protected Fragment createTabFragment(int index) {
        SupportFragment fragment = null;
        switch (index) {
            case TAB_HOME:
                fragment = new HomeFragment();
                break;
            case TAB_DISCOVER:
                fragment = new DiscoverFragment();
                break;
            case TAB_COMMODITY:
                fragment = new CommodityFragment();
                break;
            case TAB_NOTIFICATION:
                fragment = new MessageCategoryFragment();
                break;
            case TAB_ME:
                fragment = new MeFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_CANCEL_BACK", true);
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }


    /**
     * The first resume of this instance opens the advert URL from the arguments if it is not
     * blank. adverShown is set even when the URL is blank, so the attempt happens once per
     * instance. Later resumes forward onResume to the home child, or log a page view for the
     * commodity, notification and Me tabs; the discover tab gets neither. Any exception, such as
     * an empty child list, is printed and ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onResume(_mActivity);
        //分发下广告
        if (!adverShown) {
            String advertUrl = getArguments().getString(ADVER_URL);
            if (!CommonUtils.isBlank(advertUrl)) {
                AppUtils.openUrl(_mActivity, advertUrl);
            }
            adverShown = true;
        } else {
            try {
                switch (viewPager.getCurrentItem()) {
                    case TAB_HOME:
                        ((SupportFragment) getChildFragmentManager().getFragments().get(0)).onResume();
                        break;
                    case TAB_COMMODITY:
                        LinglongApplication.getInstance().trackPage("好货页面");
                        break;
                    case TAB_NOTIFICATION:
                        LinglongApplication.getInstance().trackPage("消息页");
                        break;
                    case TAB_ME:
                        LinglongApplication.getInstance().trackPage("我的个人页");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the home child gets a forwarded pause, matching the forwarded resume in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPause(_mActivity);
        try {
            switch (viewPager.getCurrentItem()) {
                case TAB_HOME:
                    ((SupportFragment) getChildFragmentManager().getFragments().get(0)).onPause();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a fragment result to the child whose list index equals the current tab. For example,
     * on TAB_ME (4), entry 4 receives it. Results are not forwarded on the home and discover tabs,
     * and exceptions are printed and ignored.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        try {
            int currentItem = viewPager.getCurrentItem();
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            switch (currentItem) {
                case TAB_COMMODITY:
                    ((SupportFragment) fragments.get(2)).onFragmentResult(requestCode, resultCode, data);
                    break;
                case TAB_NOTIFICATION:
                    ((SupportFragment) fragments.get(3)).onFragmentResult(requestCode, resultCode, data);
                    break;
                case TAB_ME:
                    ((SupportFragment) fragments.get(4)).onFragmentResult(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the superclass moves to the index, the matching radio button is checked.
     * RadioGroup.check makes no change when that id is already checked.
     */
    @Override
    protected void setCurrentTab(int index) {
        super.setCurrentTab(index);
        RadioGroup tabContainer = getTabContainer();
        tabContainer.check(tabIdForPosition(index));
    }

    /**
     * Maps a pager position to its radio id. A position outside 0 to 4 gives -1, and
     * RadioGroup.check(-1) clears the selection.
     */
    private int tabIdForPosition(int position) {
        int id = -1;
        switch (position) {
            case TAB_HOME:
                id = R.id.tab_home;
                break;
            case TAB_DISCOVER:
                id = R.id.tab_discover;
                break;
            case TAB_COMMODITY:
                id = R.id.tab_commodity;
                break;
            case TAB_NOTIFICATION:
                id = R.id.tab_notification;
                break;
            case TAB_ME:
                id = R.id.tab_me;
                break;
        }
        return id;
    }

    /**
     * Maps a checked radio id to its tab and ignores ids not listed. Discover and Me also send a
     * buried-point report using the stored "duiuuid" value (or "" when absent) and a MobclickAgent
     * event. For Me the two reports carry different event names.
     */
    @Override
    protected void onTabChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tab_home:
                setCurrentTab(TAB_HOME);
                break;
            case R.id.tab_discover:
                setCurrentTab(TAB_DISCOVER);
                UmenApi.getUmenBuriedPointInfo(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""), "", "SalonsCategoryListEvent", String.valueOf(checkedId), "0");
                com.umeng.analytics.MobclickAgent.onEvent(_mActivity, "SalonsCategoryListEvent");
                break;
            case R.id.tab_commodity:
                setCurrentTab(TAB_COMMODITY);
                break;
            case R.id.tab_notification:
                setCurrentTab(TAB_NOTIFICATION);
                break;
            case R.id.tab_me:
                setCurrentTab(TAB_ME);
                UmenApi.getUmenBuriedPointInfo(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""), "", "MinePageEvent", String.valueOf(checkedId), "0");
                com.umeng.analytics.MobclickAgent.onEvent(_mActivity, "PersonalPageEvent");
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Called after a swipe or a programmatic page change. It logs a page view and a tab_click
     * event for the new position.
     */
    @Override
    public void onPageSelected(int position) {
        // A swipe moves the bottom bar's selection along.
        getTabContainer().check(tabIdForPosition(position));
        // This label stays in place if the position matches no case.
        String pageName = "首页";
        switch (position) {
            case TAB_HOME:
                LinglongApplication.getInstance().trackPage("首页推荐");
                pageName = "首页";
                break;
            case TAB_DISCOVER:
                LinglongApplication.getInstance().trackPage("已登录状态关注页");
                pageName = "关注";
                break;
            case TAB_COMMODITY:
                pageName = "好货";
                LinglongApplication.getInstance().trackPage("好货页面");
                break;
            case TAB_NOTIFICATION:
                LinglongApplication.getInstance().trackPage("消息页");
                pageName = "消息";
                break;
            case TAB_ME:
                LinglongApplication.getInstance().trackPage("我的个人页");
                pageName = "我的";
                break;
        }
        // The map holds a single tab_name entry. For example, selecting position 2 sends
        // tab_name=好货 labelled 登录tabbar when signed in, or 未登录tabbar otherwise.
        final Map<String, String> map = new HashMap<>();
        map.put("tab_name", pageName);
        if (Account.hasValidAccount()) {
            AnalyticsTracker.getInstance().trackEvent("tab_click", map, "登录tabbar");
        } else {
            AnalyticsTracker.getInstance().trackEvent("tab_click", map, "未登录tabbar");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reads the current account. A user id of 0 becomes the empty alias; any other id becomes its
     * decimal text, for example 1024 becomes "1024". The result goes to JPushInterface.setAlias.
     * The callback only logs non-zero error codes and does not retry.
     */
    private Runnable setAliasTask = new Runnable() {

        @Override
        public void run() {
            Account account = Account.getAccount();
            int userid = account.getUserid();
            String alias = userid == 0 ? "" : String.valueOf(userid);

            JPushInterface.setAlias(LinglongApplication.getInstance(), alias,
                    new TagAliasCallback() {
                        public void gotResult(int error, String result,
                                              Set<String> tags) {
                            if (error != 0) {
                                Log.w("PUSH", "setAlias failed error=" + error
                                        + " msg=" + result);
                            }
                        }
                    });
        }
    };

    /**
     * Dispatches on the intent action. Each action handled here was registered in initView.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*
             * 收到新的消息时更新图标
			 */
            if ("ACTION_NEW_MESSAGE".equals(intent.getAction())
                    || ACTION_SET_MSG_ICON.equals(intent.getAction())) {
                // The indicator appears only when signed in and the notification tab is not
                // already current, so it is not shown while the user is on that tab.
                boolean isLoggedIn = Account.hasValidAccount();
                if (isLoggedIn && getCurrentTab() != TAB_NOTIFICATION) {
                    notificationTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_notification_with_indicator), null, null);
                }
            } else if ("ACTION_ACCOUNT_CHANGED".equals(intent
                    .getAction())) {
                // 账号变化时需要更新推送别名
                if (Account.hasValidAccount()) {
                    // For a signed-in account this runs AccountSetup, uploads phone info and
                    // queries messages. The alias task is posted in either case, so the alias is
                    // reset for the current account, including id 0.
                    AccountSetup.run();
                    // 上报手机信息
                    Intent uploadIntent = new Intent(_mActivity, LinglongService.class);
                    uploadIntent.setAction("ACTION_UPLOAD_PHONE");
                    _mActivity.startService(uploadIntent);
                    //查询消息
                    Intent queryIntent = new Intent("ACTION_QUERY_MESSAGE");
                    queryIntent.setClass(_mActivity, LinglongService.class);
                    _mActivity.startService(queryIntent);
                }
                handler.post(setAliasTask);
            } else if ("ACTION_NEW_SALON_PUBLISH".equals(intent
                    .getAction())) {
                // A newly published salon brings the user back to the home tab.
                if (getCurrentTab() != TAB_HOME) {
                    setCurrentTab(TAB_HOME);
                }
            } else if ("ACTION_HOT_SALON_PAGE_MORE".equals(intent
                    .getAction())) {
                // The guide is shown while the preference is still false and the view exists. The
                // search guide is made visible and the publish guide is hidden.
                boolean hasGuideShown = PrefsUtils.getBoolean(_mActivity,
                        "pref_has_guide_main_search_shown", false);
                if (!hasGuideShown && getView() != null) {
                    getView().findViewById(R.id.guide_view_main).setVisibility(
                            View.VISIBLE);
                    getView().findViewById(R.id.guide_salon_publish)
                            .setVisibility(View.GONE);
                    getView().findViewById(R.id.guide_main_search)
                            .setVisibility(View.VISIBLE);
                }
            } else if (ACTION_CLEAR_MSG_ICON.equals(intent.getAction())) {
                notificationTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_notification), null, null);
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    // The reason extra "homekey" triggers a close event with no properties.
                    String reason = intent.getStringExtra("reason");
                    if (TextUtils.equals(reason, "homekey")) {
                        //表示按了home键,程序到了后台
                        AnalyticsTracker.getInstance().trackEvent("close", null);
                    }
                }
            }
        }
    };


    /**
     * Unregisters the receiver and removes the alias task and the chat task held in the field
     * before calling super.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager
                .getInstance(LinglongApplication.getInstance())
                .unregisterReceiver(messageReceiver);
        handler.removeCallbacks(chatReceiverTask);
        handler.removeCallbacks(setAliasTask);
        super.onDestroy();
    }

    /**
     * Static, so it holds no reference to the fragment. The reply is cast to UserInfo; if no
     * account is valid by then, the reply is discarded. Errors are ignored.
     */
    public static void checkVersionUpdate() {
        UserApi.getMyInfo(new IResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                UserInfo info = (UserInfo) obj;
                if (Account.hasValidAccount()) {
                    Account.getAccount().updateInfo(info.getUserInfo());
                }
            }

            @Override
            public void onError(String error, int statusCode) {

            }
        });
    }

    /**
     * 处理打开页面的事件
     *
     * @param fragmentEvent
     */
    @Subscribe
    public void onPushEvent(OpenFragmentEvent fragmentEvent) {
        // Events are dropped when the host activity is gone or finishing.
        if (_mActivity == null || _mActivity.isFinishing()) {
            return;
        }
        // Code -1000 opens without a result: mode 2 replaces this fragment with startWithPop, mode
        // 1 starts the target on top, and any other mode does nothing. Any other code is the
        // request code, for example 7 gives startForResult(target, 7), and the result returns
        // through onFragmentResult.
        if (fragmentEvent.code == -1000) {
            if (fragmentEvent.mode == 2) {
                startWithPop(fragmentEvent.target);
            } else if (fragmentEvent.mode == 1) {
                start(fragmentEvent.target);
            }
        } else {
            startForResult(fragmentEvent.target, fragmentEvent.code);
        }
    }
}
