/*
 * Shows another user's profile: a header with avatar, name, gender, counts and a relation button,
 * above four tabbed lists of that user's content, with pull-to-refresh, chat, share and block
 * actions. The user id comes from the fragment arguments in initView, and initData requests the
 * profile through UserApi. The shared callback stores the result in userInfo and calls
 * updateUserInfo, which fills the header and creates the tab adapter on the first load. Relation
 * changes go through onFriendButtonClick or the more menu. Each sets pendingRelation and then
 * calls setRelationship, whose success callback writes that value into userInfo, redraws the
 * button, reports a fragment result and sends a local broadcast. Several click handlers return
 * early until userInfo has loaded, and the pager titles read it too.
 */
package com.ralmenia.linglong.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.AppConstants;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.UserApi;
import com.ralmenia.linglong.app.ImageViewerActivity;
import com.ralmenia.linglong.app.MedalH5Activity;
import com.ralmenia.linglong.event.RefreshEvent;
import com.ralmenia.linglong.EM.ChatClient;
import com.ralmenia.linglong.EM.ui.ChatFragment;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.EMUserInfo;
import com.ralmenia.linglong.model.ShareContent;
import com.ralmenia.linglong.model.UserInfo;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.utils.ShareHelper;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.CircleTransformation;
import com.ralmenia.linglong.widget.PopupMenu;
import com.ralmenia.linglong.widget.StickyNavLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own refresh and click listener: onClick dispatches on the view id of the back,
 * avatar, relation, chat, following, followed and more buttons.
 */
public class UserInfoFragment extends BaseListFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Indexed by the TAB_ constants below, so this order is the tab order. The pager count, the
     * tab titles and the pinned toolbar title all read it.
     */
    private static final String[] TAB_TITLES = new String[]{"发起", "收藏", "帖子", "参与"};

    private static final int TAB_CREATER_TYPE = 0;//发起
    private static final int TAB_COLLECTION_TYPE = 1;//收藏
    private static final int TAB_ACTIVITY_POST_TYPE = 2;//帖子
    private static final int TAB_TAKEPART_TYPE = 3;//参与

    /**
     * Argument key for the profile's user id as an int. openUserList forwards the id under the
     * same key.
     */
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String SHARE_STR = "分享";
    public static final String DEFRIEND_STR = "拉黑";
    public static final String CANCEL_DEFRIEND_STR = "取消拉黑";


    /**
     * Request code passed to setFragmentResult after a relation change succeeds. Its bundle
     * carries the action type under "relation".
     */
    public static final int USER_RELATION_CHANGED = 30;

    private PopupMenu popupMenu;
    private int userId;
    private UserInfo userInfo;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private View friendButton;
    private TextView friendButtonText;
    private ImageView headImage;
    private TextView descriptionView;
    private TextView followedCount;
    private TextView followedTitle;
    private TextView followingCount;
    private TextView followingTitle;

    private TextView hotCount;
    private TextView favCount;
    private TextView likeCount;
    private TextView nicknameView;
    private TextView titleView;

    private ImageView medalIcon;

    private ProfilePagerAdapter pagerAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Relation value to show once the server accepts the current setRelationship call. It is set
     * just before each call and read in that call's success callback.
     */
    private int pendingRelation;
    private ShareHelper shareHelper;
    /**
     * Mirrors the sticky state of the header layout, so page changes retitle the toolbar only
     * while the tabs are pinned.
     */
    private boolean isStuck;
    private ImageView genderIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_info_v2;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        view.findViewById(R.id.iv_avatar);
        shareHelper = new ShareHelper(activity);
        view.findViewById(R.id.ll_imgs).setVisibility(View.VISIBLE);
        ImageView moreButton = (ImageView) view.findViewById(R.id.iv_right_1);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setImageResource(R.drawable.ic_more);
        moreButton.setOnClickListener(this);

        view.findViewById(R.id.tv_chat).setOnClickListener(this);

        // Needs arguments to have been set. A missing key reads as 0.
        userId = getArguments().getInt(EXTRA_USER_ID);
        titleView = (TextView) view.findViewById(R.id.tv_name);
        titleView.setText("个人资料");
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.hot_salon_list_wrapper);
        refreshLayout.setColorScheme(R.color.linglong_vi_color);
        // Posted rather than called directly, so the spinner is turned on after the view has been
        // laid out. The profile callback turns it off on both success and error.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        refreshLayout.setOnRefreshListener(this);

        // Before Lollipop the tab strip gets a separator drawable as its background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setBackgroundResource(R.drawable.title_seperator);
        }

        tabLayout.setTabTextColors(getResources()
                .getColorStateList(R.color.tab_layout_text_bg));

        // With four tabs, a limit of 4 keeps every tab fragment alive once it has been created, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);

        // Pull-to-refresh is disabled while a finger moves on the pager and enabled again on up or
        // cancel. Returning false leaves the event to the pager itself, so paging still works.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passes the touch to the tracing library before it is handled.
                NBSEventTrace.onTouchEvent(v, event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        refreshLayout.setEnabled(true);
                        break;
                }

                return false;
            }
        });

        headImage = (ImageView) view.findViewById(R.id.user_head_img);
        headImage.setOnClickListener(this);

        friendButton = view.findViewById(R.id.user_friend_btn);
        friendButton.setOnClickListener(this);
        friendButtonText = (TextView) view.findViewById(R.id.user_friend_btn_text);
        descriptionView = (TextView) view.findViewById(R.id.me_description);

        followedCount = (TextView) view.findViewById(R.id.user_followed_number);
        followedTitle = (TextView) view.findViewById(R.id.user_followed_title);
        view.findViewById(R.id.user_followed).setOnClickListener(this);

        followingCount = (TextView) view.findViewById(R.id.user_following_number);
        followingTitle = (TextView) view.findViewById(R.id.user_following_title);
        view.findViewById(R.id.user_following).setOnClickListener(this);

        // For this one user id the whole relationship block is hidden.
        if (userId == 221) {
            view.findViewById(R.id.user_relationship).setVisibility(View.GONE);
        }

        hotCount = (TextView) view.findViewById(R.id.user_hot_count);
        favCount = (TextView) view.findViewById(R.id.user_fav_count);
        likeCount = (TextView) view.findViewById(R.id.user_like_count);
        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        genderIcon = (ImageView) view.findViewById(R.id.iv_gender);
        medalIcon = (ImageView) view.findViewById(R.id.iv_medal);

        medalIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Needs a logged-in account because the token goes into the page URL. The id is
                // that of the first medal, the same one whose icon updateUserInfo loads.
                if (AppUtils.checkLogin(activity)) {

                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("token", Account.getAccount().getToken());
                    data.put("id", userInfo.getMedals().get(0).medal_id + "");
                    data.put("p", "android");
                    openH5Page(AppConstants.JOIN_ALWAYS_URL, data);
                }
            }
        });

        StickyNavLayout stickynav = (StickyNavLayout) view.findViewById(R.id.snl_scroll);

        // Called when the header pins or unpins. Pinned, the toolbar shows the current tab's
        // title; unpinned, it shows the fixed profile title again.
        stickynav.setOnStickyNavLayoutStateListener(new StickyNavLayout.OnStickyNavLayoutStateListener() {
            @Override
            public void onStickyStateChanged(boolean isSticky) {
                isStuck = isSticky;
                if (isSticky) {
                    titleView.setText(TAB_TITLES[viewPager.getCurrentItem()]);
                } else {
                    titleView.setText("个人资料");
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only while pinned, because otherwise the toolbar keeps the fixed profile title.
                if (isStuck) {
                    titleView.setText(TAB_TITLES[viewPager.getCurrentItem()]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Shared by the first load and every pull-to-refresh, since loadUserInfo always passes this
     * same instance.
     */
    private IResponseCallback<UserInfo> userInfoCallback = new IResponseCallback<UserInfo>() {
        @Override
        public void onSuccess(UserInfo info) {
            onUserInfoLoaded(info);
        }

        public void onUserInfoLoaded(UserInfo info) {
            // The spinner stops and the result is stored before the lifecycle check. A response
            // that arrives after the activity is gone therefore still updates the data but touches
            // no views.
            refreshLayout.setRefreshing(false);
            UserInfoFragment.this.userInfo = info;

            // isDestroyed exists only from API 17, hence the version test. On older versions only
            // a null activity stops the update.
            if (activity == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return;
            }

            updateUserInfo();

        }

        @Override
        public void onError(String errMsg, int errCode) {
            refreshLayout.setRefreshing(false);
            // A null or empty message is replaced by a generic text. Any userInfo loaded earlier
            // stays as it was.
            ToastUtils.show(TextUtils.isEmpty(errMsg) ? "未知错误" : errMsg);
        }
    };

    private void updateUserInfo() {
        // The first load creates the adapter and binds the tabs to the pager. Later loads only
        // notify it, so the tab fragments are reused. onDestroyView clears the field so that a
        // rebuilt view gets a fresh adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }

        String imgUrl = userInfo.getUserInfo().getHead_img();
        nicknameView.setText(userInfo.getUserInfo().getName());

        int genderIndex = 0;
        // parseInt needs the gender string to be a decimal integer. Codes above 0 map to the icon
        // one index lower: "2" gives index 1, while "0" and "1" both give index 0.
        genderIndex = Integer.parseInt(userInfo.getUserInfo().getGender());
        genderIcon.setImageResource(AppConstants.genderIconIds[genderIndex > 0 ? genderIndex - 1 : 0]);

        if (!TextUtils.isEmpty(imgUrl)) {
            // Absolute http URLs are loaded as they are. A relative path such as "a/b.jpg" becomes
            // the image base URL, then "a/b.jpg", then the fixed resize query. Both paths crop to
            // a circle with a 2dp border and fall back to the default head image.
            if (imgUrl.startsWith("http")) {
                Glide.with(activity).load(imgUrl)
                        .bitmapTransform(new CircleTransformation(Glide.get(activity).getBitmapPool(), 100, AppUtils.dpToPx(activity, 2f)))
                        .placeholder(R.drawable.me_head_big)
                        .error(R.drawable.me_head_big)
                        .into(headImage);
            } else {
                Glide.with(activity).load(AppUtils.getImageBaseUrl() + imgUrl + "?imageView2/1/w/160/q/50")
                        .bitmapTransform(new CircleTransformation(Glide.get(activity).getBitmapPool(), 100, AppUtils.dpToPx(activity, 2f)))
                        .placeholder(R.drawable.me_head_big)
                        .error(R.drawable.me_head_big)
                        .into(headImage);
            }
        } else {
            // An empty or null URL shows the default head image without a request.
            headImage.setImageResource(R.drawable.me_head_big);
        }

        int gender = Integer.parseInt(userInfo.getUserInfo().getGender());
        // Code 1 picks the labels with 她, code 2 the labels with 他, and any other value the
        // neutral Ta labels. onClick repeats the same choice for the list titles.
        if (gender == 1) {
            followedTitle.setText("关注她的");
            followingTitle.setText("她关注的");
        } else if (gender == 2) {
            followedTitle.setText("关注他的");
            followingTitle.setText("他关注的");
        } else {
            followedTitle.setText("关注Ta的");
            followingTitle.setText("Ta关注的");
        }

        // The description row collapses when there is no text, so no empty space is left in the
        // header.
        if (TextUtils.isEmpty(userInfo.getUserInfo().getDescription())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(userInfo.getUserInfo().getDescription());
        }
        // getFollowed feeds the followed counter and getFollow feeds the following counter,
        // matching the two list types opened in onClick.
        followedCount.setText(String.valueOf(userInfo.getFollowed()));
        followingCount.setText(String.valueOf(userInfo.getFollow()));

        hotCount.setText(String.valueOf(userInfo.getUserInfo().getHot_count()));
        favCount.setText(String.valueOf(userInfo.getUserInfo().getFav_count()));
        likeCount.setText(String.valueOf(userInfo.getUserInfo().getUp_count()));

        // Only the first medal's small image is shown.
        if (userInfo.getMedals() != null && userInfo.getMedals().size() > 0) {
            ImageLoader.loadImage(activity, userInfo.getMedals().get(0).medal_surl, medalIcon);
        } else {
            medalIcon.setVisibility(View.GONE);
        }

        // Draws the button from the relation the server just returned, replacing any value an
        // earlier setRelationship wrote.
        updateFriendButton(userInfo.getRelation());

    }

    /**
     * Appends each entry as key=value followed by &, then drops the final &. For example, URL U
     * with {p=android, id=7} gives U?p=android&id=7, with the pairs in whatever order the HashMap
     * iterates. An empty map leaves U? because there is no & to strip.
     */
    private void openH5Page(String url, HashMap<String, String> data) {

        StringBuilder pageUrl = new StringBuilder();
        pageUrl.append(url + "?");

        for (String key : data.keySet()) {
            pageUrl.append(key + "=" + data.get(key) + "&");
        }

        url = pageUrl.toString();


        if (url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }

        Intent intent = new Intent();
        // Built with the application context, but started through the fragment, so the page opens
        // on top of this screen.
        intent.setClass(LinglongApplication.getContext(), MedalH5Activity.class);
        intent.putExtra(MedalH5Activity.EXTRA_URL, url);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the tracing library before dispatching on the view id.
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.iv_back:
                pop();
                break;
            case R.id.user_head_img:
                openHeadImage();
                break;
            case R.id.user_friend_btn:
                onFriendButtonClick();
                break;
            case R.id.tv_chat:
                startChat();
                break;
            case R.id.user_following:
                // Ignored until the profile has loaded, because the title depends on the gender.
                if (userInfo == null) {
                    break;
                }
                String gender = "Ta关注的";
                int genderCode = Integer.parseInt(userInfo.getUserInfo().getGender());
                if (genderCode == 1) {
                    gender = "她关注的";
                } else if (genderCode == 2) {
                    gender = "他关注的";
                }
                // List type 1 goes with the following counter and its title; type 2 below goes
                // with the followed counter. Each tap also logs an analytics event.
                openUserList(1, gender);
                com.umeng.analytics.MobclickAgent.onEvent(activity, "OtherAttentionEvent");
                break;
            case R.id.user_followed:
                if (userInfo == null) {
                    break;
                }
                gender = "关注Ta的";
                genderCode = Integer.parseInt(userInfo.getUserInfo().getGender());
                if (genderCode == 1) {
                    gender = "关注她的";
                } else if (genderCode == 2) {
                    gender = "关注他的";
                }
                openUserList(2, gender);
                com.umeng.analytics.MobclickAgent.onEvent(activity, "AttentionHimEvent");
                break;
            case R.id.iv_right_1:
                showMoreMenu();
                break;

        }
    }


    private void startChat() {
        if (userInfo != null) {
            // Without a valid account the login screen is opened instead of the chat.
            if (!Account.isValidAccount(Account.getAccount())) {
                start(new LoginFragment());
                return;
            } else if (!ChatClient.getInstance().isConnected()) {
                ChatClient.getInstance().login("linglong_" + Account.getAccount().getUserid(), "CHAT_PASSWORD");
                ToastUtils.show("聊天服务器未连接...");
                return;
            }
            EMUserInfo emUserInfo = new EMUserInfo();
            // Chat ids are the app user id with the linglong_ prefix, the same form used for the
            // account's own login above.
            emUserInfo.hxid = "linglong_" + userInfo.getUserInfo().getId();
            emUserInfo.avatar = userInfo.getUserInfo().getHead_img();
            emUserInfo.nickname = userInfo.getUserInfo().getName();

            ChatFragment chatFragment = new ChatFragment();
            Bundle bundle = new Bundle();
            // The chat screen reads the peer's chat id, avatar and nickname from this serializable
            // under the key "easeuser_model".
            bundle.putSerializable("easeuser_model", emUserInfo);
            chatFragment.setArguments(bundle);
            start(chatFragment);

        }
    }

    /**
     * Every menu starts with the share entry, and showMoreMenu appends at most one relation entry
     * after it.
     */
    private ArrayList<String> sharePopupMenu() {
        ArrayList<String> itemList = new ArrayList<>();
        itemList.add(SHARE_STR);

        return itemList;
    }


    /**
     * The menu items depend on the current relation. Relations 0 to 3 and 8 add the block entry, 4
     * and 12 add the unblock entry, and any other value offers only sharing. The listener is
     * attached once, but the items are reset every time the menu is shown. Nothing is shown
     * before the profile loads.
     */
    private void showMoreMenu() {
        if (userInfo == null) {
            return;
        }
        int relation = userInfo.getRelation();
        ArrayList<String> itemList = sharePopupMenu();

        switch (relation) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
                itemList.add(DEFRIEND_STR);
                break;
            case 4:
            case 12:
                itemList.add(CANCEL_DEFRIEND_STR);
                break;
        }

        if (popupMenu == null) {
            popupMenu = new PopupMenu(activity);
            // The listener receives the item text itself, so the switch only matches items built
            // from SHARE_STR, DEFRIEND_STR and CANCEL_DEFRIEND_STR.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(String key) {
                    switch (key) {
                        case SHARE_STR:
                            shareProfile();
                            break;
                        case DEFRIEND_STR:
                            new AlertDialog.Builder(activity).setMessage("将此用户拉黑?")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Block request: action type 3. On success the
                                            // relation becomes 4, so the next menu offers the
                                            // unblock entry.
                                            actionType = 3;
                                            pendingRelation = 4;
                                            setRelationship(actionType);
                                        }
                                    })
                                    .show();
                            break;
                        case CANCEL_DEFRIEND_STR:
                            new AlertDialog.Builder(activity).setMessage("将其移出黑名单?")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Unblock request: action type 4. On success the
                                            // relation goes back to 0, which shows the add-friend
                                            // button.
                                            actionType = 4;
                                            pendingRelation = 0;
                                            setRelationship(actionType);
                                        }
                                    })
                                    .show();
                            break;
                    }
                }
            });
        }
        popupMenu.setItems(itemList);
        popupMenu.show(getView());
    }

    /**
     * The new FriendListFragment receives the list type, this profile's user id and the title.
     */
    private void openUserList(int type, String title) {

        Bundle bundle = new Bundle();
        bundle.putInt("extra_friend_type", type);
        bundle.putInt(EXTRA_USER_ID, userId);
        bundle.putString("extra_user_title", title);
        FriendListFragment fragment = new FriendListFragment();
        fragment.setArguments(bundle);
        start(fragment);
    }

    /**
     * Action type of the request about to be sent. onFriendButtonClick resets it to 0 and sends
     * directly only if a case set it. The confirm dialogs set it and call setRelationship
     * themselves.
     */
    private int actionType;

    private void onFriendButtonClick() {
        // Nothing happens for a logged-out user, for whom checkLogin handles the prompt, or before
        // the profile has loaded.
        if (!AppUtils.checkLogin(activity) || userInfo == null) {
            return;
        }
        int relation = userInfo.getRelation();
        actionType = 0;
        switch (relation) {
            // Relation 0: follow at once with action 1, expecting relation 1.
            case 0:
                pendingRelation = 1;
                actionType = 1;
                com.umeng.analytics.MobclickAgent.onEvent(activity, "AddFriendEvent");
                break;
            // Relation 2: follow at once with action 1, expecting relation 3, which
            // updateFriendButton labels as mutual.
            case 2:
                pendingRelation = 3;
                actionType = 1;
                com.umeng.analytics.MobclickAgent.onEvent(activity, "AddFriendEvent");
                break;
            // Relations 1 and 3 unfollow only after confirmation, with action 2 back to relation
            // 0. Here actionType stays 0, so the check below sends nothing and the dialog button
            // makes the call.
            case 3:
            case 1:

                new AlertDialog.Builder(activity).setMessage("不再关注此用户?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                actionType = 2;
                                pendingRelation = 0;
                                setRelationship(actionType);
                            }
                        })
                        .show();
                com.umeng.analytics.MobclickAgent.onEvent(activity, "UnfollowingEvent");

                break;
            // Relation 4: after confirmation, follow with action 1, expecting relation 1.
            case 4:
                new AlertDialog.Builder(activity).setMessage("关注此用户?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                actionType = 1;
                                pendingRelation = 1;
                                setRelationship(actionType);

                            }
                        })
                        .show();
                com.umeng.analytics.MobclickAgent.onEvent(activity, "AddFriendEvent");
                break;

            // Relations 8 and 12 only get an explanatory dialog. No request is sent, though the
            // event is still logged.
            case 8:
            case 12:
                new AlertDialog.Builder(activity).setMessage("由于该用户的设置你无法加其为好友")
                        .setNegativeButton("我知道了", null)
                        .show();
                com.umeng.analytics.MobclickAgent.onEvent(activity, "AddFriendEvent");
                break;
        }

        // True here only for relations 0 and 2. Every other value, including codes not listed in
        // the switch, leaves actionType at 0.
        if (actionType != 0) {
            setRelationship(actionType);

        }

    }

    /**
     * The actionType parameter shadows the field of the same name. It is the value sent to the
     * server and put in the fragment result.
     */
    private void setRelationship(final int actionType) {
        // Disabled until the server answers, so the relation button cannot start a second request
        // meanwhile.
        friendButton.setEnabled(false);
        UserApi.setRelationship(String.valueOf(userId), String.valueOf(actionType), new IResponseCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                friendButton.setEnabled(true);
                // The stored relation takes the value chosen before the call, so the menu and the
                // button logic see the new state without reloading the profile.
                userInfo.setRelation(pendingRelation);
                Bundle bundle = new Bundle();
                bundle.putInt("relation", actionType);
                // Tells the fragment that opened this one which action succeeded, under the
                // USER_RELATION_CHANGED request code.
                setFragmentResult(USER_RELATION_CHANGED, bundle);
                updateFriendButton(pendingRelation);

                // Local broadcast carrying the profile's user id, for other screens that show this
                // user.
                Intent updateUserIntent = new Intent("ACTION_USER_UPDATE");
                updateUserIntent.putExtra("EXTRA_USER_ID", userId);
                LocalBroadcastManager.getInstance(LinglongApplication.getContext()).sendBroadcast(updateUserIntent);
            }

            @Override
            public void onError(String errMsg, int errCode) {
                // Re-enabled with the relation and button left unchanged. The toast shows the
                // server message, or a fallback text when it is null.
                friendButton.setEnabled(true);
                Toast.makeText(LinglongApplication.getContext(), errMsg == null ? "未设置成功" : errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openHeadImage() {
        Intent intent = new Intent();
        intent.setClass(activity, ImageViewerActivity.class);
        // Passes the raw head_img value, not the base-prefixed URL that updateUserInfo builds for
        // relative paths.
        intent.putExtra("extra_url", userInfo.getUserInfo().getHead_img());
        activity.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Starts the first profile request; the answer arrives in userInfoCallback.
        loadUserInfo();
    }

    private void loadUserInfo() {
        UserApi.getUserInfo(String.valueOf(userId), userInfoCallback);
    }


    /**
     * Relations 1 and 3 get the filled style with the success icon and differ only in their label.
     * Relations 0, 2, 4, 8 and 12 all get the outlined add-friend style. Any other value leaves
     * the button as it was.
     */
    private void updateFriendButton(int relation) {
        switch (relation) {
            case 0:
                friendButton.setBackgroundResource(R.drawable.chengsekuang);
                friendButtonText.setText("  加好友");
                friendButtonText.setTextColor(Color.parseColor("#f85208"));
                friendButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.addfriend, 0, 0, 0);

                break;
            case 1:
                friendButton.setBackgroundResource(R.drawable.lansekuai);
                friendButtonText.setText("  已关注");
                friendButtonText.setTextColor(Color.parseColor("#FFFFFF"));
                friendButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.addfriendsuccess, 0, 0, 0);

                break;
            case 2:
                friendButton.setBackgroundResource(R.drawable.chengsekuang);
                friendButtonText.setText("  加好友");
                friendButtonText.setTextColor(Color.parseColor("#f85208"));
                friendButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.addfriend, 0, 0, 0);

                break;
            case 3:
                friendButton.setBackgroundResource(R.drawable.lansekuai);
                friendButtonText.setText("  互相关注");
                friendButtonText.setTextColor(Color.parseColor("#FFFFFF"));
                friendButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.addfriendsuccess, 0, 0, 0);

                break;
            case 4:
                friendButton.setBackgroundResource(R.drawable.chengsekuang);
                friendButtonText.setText("  加好友");
                friendButtonText.setTextColor(Color.parseColor("#f85208"));
                friendButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.addfriend, 0, 0, 0);

                break;

            case 8:
                friendButton.setBackgroundResource(R.drawable.chengsekuang);
                friendButtonText.setText("  加好友");
                friendButtonText.setTextColor(Color.parseColor("#f85208"));
                friendButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.addfriend, 0, 0, 0);

                break;
            case 12:
                friendButton.setBackgroundResource(R.drawable.chengsekuang);
                friendButtonText.setText("  加好友");
                friendButtonText.setTextColor(Color.parseColor("#f85208"));
                friendButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.addfriend, 0, 0, 0);

                break;

        }
    }

    @Override
    public void onRefresh() {
        // Repeats the profile request. The shared callback stops the spinner and runs
        // updateUserInfo again.
        loadUserInfo();
    }

    /** A view built again has a new pager, which gets its own adapter once the profile loads. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pagerAdapter = null;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so a RefreshEvent posted while this screen is paused does
        // not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must mirror the register call in onResume.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the four tab fragments, each given the profile's user id under "EXTRA_USER_ID". It is
     * created only in updateUserInfo after userInfo has been set, which getPageTitle relies on.
     */
    public class ProfilePagerAdapter extends FragmentPagerAdapter {

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Fragments currently attached by the pager, keyed by position. instantiateItem fills it
         * and destroyItem removes entries, so a destroyed page has no entry.
         */
        public HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds for this position when
            // there is one. The map therefore also records restored fragments, which never pass
            // through getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment exists yet for the position. A position outside 0 to 3
            // returns null.
            Fragment fragment = null;
            switch (position) {
                case TAB_CREATER_TYPE://发起
                    fragment = new SalonListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_USER_ID", userId);
                    fragment.setArguments(bundle);
                    break;
                case TAB_COLLECTION_TYPE://收藏
                    fragment = new FavoriteListFragment();
                    Bundle favoriteArgs = new Bundle();
                    favoriteArgs.putInt("EXTRA_USER_ID", userId);
                    fragment.setArguments(favoriteArgs);
                    break;
                case TAB_ACTIVITY_POST_TYPE://帖子
                    fragment = new PostListFragment();
                    Bundle postArgs = new Bundle();
                    postArgs.putInt("EXTRA_USER_ID", userId);
                    fragment.setArguments(postArgs);
                    break;
                case TAB_TAKEPART_TYPE://参与
                    fragment = new ActivityListFragment();
                    Bundle takePartArgs = new Bundle();
                    takePartArgs.putInt("EXTRA_USER_ID", userId);
                    fragment.setArguments(takePartArgs);
                    break;
                default:
                    break;
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which FragmentPagerAdapter puts in each fragment's
            // tag, so each tab must keep its position to be found again.
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each title is followed by its count in parentheses. For example, position 1 with a
            // fav_salon_num of 5 gives TAB_TITLES[1] + "(5)". Any position outside 0 to 3 gives an
            // empty title.
            return position == TAB_CREATER_TYPE ? TAB_TITLES[position] + "(" + userInfo.getUserInfo().getPub_salon_num() + ")" : position == TAB_COLLECTION_TYPE ? TAB_TITLES[position] + "(" + userInfo.getUserInfo().getFav_salon_num() + ")" : position == TAB_ACTIVITY_POST_TYPE ? TAB_TITLES[position] + "(" + userInfo.getUserInfo().getPost_activity_num() + ")" : position == TAB_TAKEPART_TYPE ? TAB_TITLES[position] + "(" + userInfo.getUserInfo().getInv_salon_num() + ")" : "";
        }

        @Override
        public int getCount() {
            // Tied to the title array, so adding a tab there also needs a case in getItem and
            // getPageTitle.
            return TAB_TITLES.length;
        }
    }

    /**
     * Nothing is shown before the profile loads or once the view is detached, because
     * showSharePanel needs the root ViewGroup.
     */
    private void shareProfile() {
        if (userInfo == null) {
            return;
        }

        ShareContent shareContent = shareHelper.buildUserShareContent(activity, userInfo.getUserInfo());
        // Also stops when the helper builds no content for this user.
        if (shareContent == null || getView() == null) {
            return;
        }

        shareContent.source = 3;

        // The link attached to the share is the profile URL built from the user's id.
        shareHelper.setLinkedData(AppUtils.getUserShareUrl(userInfo.getUserInfo().getId()));

        shareHelper.showSharePanel((ViewGroup) getView(), shareContent);
    }


    /**
     * Lets other screens turn this spinner on or off through EventBus, while this fragment is
     * registered.
     */
    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        refreshLayout.setRefreshing(event.isRefreshing);
    }
}
