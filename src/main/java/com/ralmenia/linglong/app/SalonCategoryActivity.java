/*
 * Shows one salon topic: a custom title bar with a write button, an optional message banner, a
 * header image chosen from the app's label list, a special-topics strip, a subscribe toggle and
 * three pager tabs of salon lists. onCreate reads the launching intent's extras and wires the
 * views. initViews then sets topicId and binds the buttons, and loadSubscribeStatus asks the
 * server which subscribe button to show. Exactly one of the two subscribe buttons is visible at a
 * time, and that visibility is read back as the current state. Pull-to-refresh goes to the list
 * fragment of the current tab, which the pager adapter tracks by position.
 */
package com.ralmenia.linglong.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.AttentionApi;
import com.ralmenia.linglong.api.EventLogger;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.component.SpecialTopicsSmall;
import com.ralmenia.linglong.fragment.SalonListFragment;
import com.ralmenia.linglong.fragment.TagHeaderFragment;
import com.ralmenia.linglong.model.GetSubscribeResponse;
import com.ralmenia.linglong.model.Label;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.ToastUtils;
import com.ralmenia.linglong.widget.MyTabLayout;
import com.ralmenia.linglong.widget.NestedScrollSwipeRefreshLayout;
import com.ralmenia.linglong.widget.StickyNavLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own refresh listener for the list wrapper and its own click listener for
 * both subscribe buttons.
 */
public class SalonCategoryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Intent extra keys. EXTRA_TOPIC_ID holds a string that is parsed with Integer.parseInt in
     * several places, so it must contain decimal digits or parsing throws NumberFormatException.
     */
    public static final String EXTRA_LABEL = "EXTRA_LABEL";
    public static final String EXTRA_TOPIC_ID = "EXTRA_TOPIC_ID";
    public static final String EXTRA_TOPIC = "EXTRA_TOPIC";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    private static final String TAG = SalonCategoryActivity.class.getSimpleName();

    /**
     * Tab indexes are also pager positions. getItem turns each one into a list kind one higher: 0
     * gives 1, 1 gives 2 and 2 gives 3.
     */
    public static final int TAB_SALON_CATEGORY_HOT = 0;
    public static final int TAB_SALON_CATEGORY_LATEST = 1;
    public static final int TAB_SALON_CATEGORY_KOL = 2;

    /**
     * Titles and positions must keep the same length and order: getCount uses tabPositions.length
     * and getPageTitle indexes tabTitles by position.
     */
    private static final String[] tabTitles = {" 热门", " 最新", " 达人"};
    private static final int[] tabPositions = {TAB_SALON_CATEGORY_HOT, TAB_SALON_CATEGORY_LATEST, TAB_SALON_CATEGORY_KOL};

    /**
     * Loaded once, when the class is first used, from the application singleton's resources, so
     * that instance must already exist; every instance of this activity then shares the same
     * Drawable objects.
     */
    private static final Drawable[] tabIcons = {
            LinglongApplication.getInstance().getResources().getDrawable(R.drawable.tab_ic_thhot),
            LinglongApplication.getInstance().getResources().getDrawable(R.drawable.tab_ic_newlatest),
            LinglongApplication.getInstance().getResources().getDrawable(R.drawable.tab_ic_kol)};


    private Toolbar toolbar;
    private MyTabLayout tabLayout;
    /**
     * Public field; the wrapper's pull gesture calls onRefresh in this class.
     */
    public NestedScrollSwipeRefreshLayout hotSalonListWrapper;
    private ViewPager viewPager;

    private StickyNavLayout stickyNavLayout;
    /**
     * Read from EXTRA_TOPIC_ID in initViews and passed to the subscribe calls and to every tab
     * fragment made in getItem.
     */
    private String topicId;
    private SalonTabAdapter pagerAdapter;
    private String label;
    private SpecialTopicsSmall specialTopics;

    /**
     * These two buttons form one toggle: toggleSubscribe treats a visible subscribeButton as the
     * not-subscribed state.
     */
    private Button subscribeButton;
    private Button subscribedButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_category_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Inflated with no parent, so the addView call below supplies its layout params; the
        // toolbar's existing children are removed first so only this bar remains.
        View toolbarLayout = getLayoutInflater().inflate(R.layout.titlebar_general, null);
        toolbarLayout.findViewById(R.id.titlebar_right_text_btn).setVisibility(View.VISIBLE);
        ((TextView) toolbarLayout.findViewById(R.id.titlebar_right_text_btn)).setText(R.string.label_write_salon);
        toolbarLayout.setBackgroundColor(Color.WHITE);
        toolbar.removeAllViews();
        toolbar.addView(toolbarLayout, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        this.setSupportActionBar(toolbar);
        // The topic id is parsed to an int only at click time, so a non-numeric id throws on this
        // click; the literal keys match EXTRA_TOPIC_ID and EXTRA_TOPIC.
        findViewById(R.id.more_special).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                Intent intent = new Intent();
                intent.putExtra("EXTRA_LABEL_ID", Integer.parseInt(getIntent().getStringExtra("EXTRA_TOPIC_ID")));
                intent.putExtra("EXTRA_TITLE", getIntent().getStringExtra("EXTRA_TOPIC"));
                intent.setClass(SalonCategoryActivity.this, SpecialListActivity.class);
                startActivity(intent);
            }
        });

        TextView messageView = (TextView) findViewById(R.id.msg_banner);
        String message = getIntent().getStringExtra(SalonCategoryActivity.EXTRA_MESSAGE);
        // An absent or empty message hides the banner completely instead of showing an empty
        // strip.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }


        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new SalonTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (MyTabLayout) findViewById(R.id.tabs);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setBackgroundResource(R.drawable.title_seperator);
        }
        tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_layout_text_bg));
        tabLayout.setupWithViewPagerAndIcons(viewPager, tabIcons);
        // Runs after the custom bar is added to the toolbar, because setupTitleBar looks up the
        // title view inside that bar.
        setupTitleBar(toolbar);

        toolbarLayout.findViewById(R.id.titlebar_right_text_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Logs the write action with the stored "duiuuid" preference (empty when it was
                // never saved), then opens the editor with the topic name under the "biaoqian"
                // extra.
                EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", ""), "LSSearchSalonTagVC", "WriteSalonEvent", String.valueOf(v.getId()), "0");

                Intent intent = new Intent(SalonCategoryActivity.this, SalonEditorNewActivity.class);
                intent.putExtra("biaoqian", getIntent().getStringExtra("EXTRA_TOPIC"));
                startActivity(intent);
            }
        });


        label = getIntent().getStringExtra(SalonCategoryActivity.EXTRA_LABEL);
        specialTopics = (SpecialTopicsSmall) findViewById(R.id.special_wrapper);
        specialTopics.setData(label);
        // initViews must run before loadSubscribeStatus, because it sets topicId and the two
        // buttons that the status callback uses.
        initViews();

        loadSubscribeStatus();
    }


    /**
     * Reads the topic id, finds the subscribe buttons and the refresh wrapper, and adds a header
     * fragment for the label whose id matches the topic.
     */
    private void initViews() {
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.snl_scroll);
        topicId = getIntent().getStringExtra(EXTRA_TOPIC_ID);
        subscribeButton = (Button) findViewById(R.id.btn_subscribe);
        subscribedButton = (Button) findViewById(R.id.btn_subscribed);

        // A linear scan that stops at the first match. With duplicate ids only the first label's
        // image is used, and with no match no header is added. parseInt runs on every pass, so it
        // only throws for a bad id when the label list is non-empty.
        List<Label> labelList = LinglongApplication.getInstance().getLabels();
        for (int i = 0; i < labelList.size(); i++) {
            Label l = labelList.get(i);
            if (l.getId() == Integer.parseInt(topicId)) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                TagHeaderFragment fragment = new TagHeaderFragment();
                Bundle args = new Bundle();
                args.putString("TAG_HEADER_URL", labelList.get(i).getImage_selected_url());
                fragment.setArguments(args);
                transaction.add(R.id.fl_box, fragment).commit();
                break;
            }
        }

        hotSalonListWrapper = (NestedScrollSwipeRefreshLayout) findViewById(R.id.hot_salon_list_wrapper);
        hotSalonListWrapper.setOnRefreshListener(this);
        hotSalonListWrapper.setColorScheme(R.color.linglong_vi_color);
        subscribeButton.setOnClickListener(this);
        subscribedButton.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Status 0 shows the subscribe button without sending any request. Any other value shows the
     * subscribed button. An error only shows a toast and leaves the buttons as the layout set
     * them.
     */
    private void loadSubscribeStatus() {
        AttentionApi.getSubscribeStatus(topicId, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // The callback is untyped, so the API must deliver a GetSubscribeResponse here or
                // the cast throws.
                onStatusLoaded((GetSubscribeResponse) object);
            }

            public void onStatusLoaded(GetSubscribeResponse response) {
                if (response.subscribestatus == 0) {
                    setUnsubscribed(false);
                } else {
                    setSubscribed(true);
                }
            }

            @Override
            public void onError(String msg, int code) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Takes the toolbar and finds the title inside the custom bar added to it. The back button is
     * looked up on the whole activity and simply finishes it.
     */
    private void setupTitleBar(Toolbar toolbarLayout) {
        TextView title = (TextView) toolbarLayout.findViewById(R.id.titlebar_title);
        title.setText(getIntent().getStringExtra(EXTRA_TOPIC));
        title.setVisibility(View.VISIBLE);

        ImageView backBtn = (ImageView) findViewById(R.id.titlebar_left_img_btn);
        backBtn.setImageResource(R.drawable.login_register_title_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session timing is paired: resume is reported here and pause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.btn_subscribe:
                ToastUtils.showLong("订阅成功\n你会在 首页－关注 看到\n此标签推荐的沙龙");
                toggleSubscribe();
                break;
            case R.id.btn_subscribed:
                ToastUtils.show("取消订阅成功");
                toggleSubscribe();
                break;
            default:
                break;

        }
    }

    /**
     * A visible subscribe button means the user is not subscribed, so the tap subscribes;
     * otherwise it unsubscribes. Both branches send a request.
     */
    private void toggleSubscribe() {
        if (subscribeButton.getVisibility() == View.VISIBLE) {
            setSubscribed(true);
        } else {
            setUnsubscribed(true);
        }
    }

    /**
     * Swaps the buttons at once. When sendToServer is true it also sends the request and swaps them
     * back on error. When false it only updates the UI.
     */
    private void setSubscribed(boolean sendToServer) {
        subscribeButton.setVisibility(View.GONE);
        subscribedButton.setVisibility(View.VISIBLE);
        if (sendToServer) {
            // The success callback has nothing to do, because the buttons were already swapped
            // above.
            AttentionApi.subscribe(topicId, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object object) {
                }

                @Override
                public void onError(String msg, int code) {
                    ToastUtils.show(msg);
                    subscribeButton.setVisibility(View.VISIBLE);
                    subscribedButton.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Mirror of setSubscribed. It shows the subscribe button at once and, when sendToServer is
     * true, sends the unsubscribe request and restores the subscribed button on error.
     */
    private void setUnsubscribed(boolean sendToServer) {
        subscribeButton.setVisibility(View.VISIBLE);
        subscribedButton.setVisibility(View.GONE);
        if (sendToServer) {
            AttentionApi.unsubscribe(topicId, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object object) {
                }

                @Override
                public void onError(String msg, int code) {
                    ToastUtils.show(msg);
                    subscribeButton.setVisibility(View.GONE);
                    subscribedButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Looks up the visible tab's fragment in the adapter's position map, so that tab must have
        // gone through instantiateItem.
        SalonListFragment fragment = (SalonListFragment) pagerAdapter.fragments.get(viewPager.getCurrentItem());
        fragment.refreshData();
    }

    /**
     * Keeps a map from position to live fragment so that onRefresh can reach the list on the
     * current tab.
     */
    public class SalonTabAdapter extends FragmentPagerAdapter {

        public HashMap<Integer, Fragment> fragments = new HashMap<>();

        public SalonTabAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * super can return a fragment the fragment manager already holds, for example one restored
         * after recreation, without calling getItem. Recording it here keeps the map in step with
         * what is actually shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SalonListFragment fragment = (SalonListFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        /**
         * Called only when no fragment exists yet for a position. Hot (0) is created with kind 1,
         * latest (1) with kind 2 and kol (2) with kind 3. Any other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            SalonListFragment fragment = null;
            switch (position) {
                case TAB_SALON_CATEGORY_HOT:
                    fragment = new SalonListFragment();
                    fragment.setParams(1, topicId, getIntent().getStringExtra(EXTRA_TOPIC));
                    break;
                case TAB_SALON_CATEGORY_LATEST:
                    fragment = new SalonListFragment();
                    fragment.setParams(2, topicId, getIntent().getStringExtra(EXTRA_TOPIC));
                    break;
                case TAB_SALON_CATEGORY_KOL:
                    fragment = new SalonListFragment();
                    fragment.setParams(3, topicId, getIntent().getStringExtra(EXTRA_TOPIC));
                    break;
                default:
                    break;
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Drops the entry when the pager releases the page, so the map only holds pages that
            // are currently instantiated.
            fragments.remove(position);
        }

        @Override
        public long getItemId(int position) {
            // Using the position as the id makes FragmentPagerAdapter find the existing fragment
            // for each tab again by position.
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabPositions.length;
        }
    }

}
