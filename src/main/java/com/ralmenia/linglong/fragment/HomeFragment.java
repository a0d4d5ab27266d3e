/*
 * Hosts the home screen's tab pager: a recommend tab first, a following tab second when an account
 * is valid, then one tab per salon label. labels drives the page count, the titles and the label
 * ids. It is rebuilt when the label request answers, from the reply on success or from the JSON
 * copy saved in preferences on failure, and setupTabs then rebinds the adapter and the tab strip.
 * fragmentCache records each page's fragment as the pager instantiates it, so page selection and
 * double-tap events can reach the visible page. Local broadcasts for a new salon or a new
 * following send the pager back to the first tab.
 */
package com.ralmenia.linglong.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.app.MainLLActivity;
import com.ralmenia.linglong.event.DoubleTapEvent;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Label;
import com.ralmenia.linglong.model.MainLabel;
import com.ralmenia.linglong.utils.CommonUtils;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.widget.MyTabLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener{
    private static final String TAG = HomeFragment.class.getSimpleName();
    public static final String UPDATE_LABEL_TAGS = "UPDATE_LABEL_TAGS";
    public static final int TAB_INVOLVED_SALON= 0;
    /**
     * Registered for three actions in setupTabs. Only the new-salon and new-following actions act:
     * they move to page 0 without animation when another page is showing. Any other action does
     * nothing.
     */
    private BroadcastReceiver salonUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_NEW_SALON_PUBLISH".equals(intent.getAction())
                    || "ACTION_NEW_FOLLOWING".equals(intent.getAction())) {
                if (pager.getCurrentItem() != 0) {
                    pager.setCurrentItem(0, false);
                }
                return;
            }
        }
    };

    private ViewPager pager;
    private LabelPagerAdapter pagerAdapter;
    private int pageCount;
    /**
     * Ordered as recommend, then following when an account is valid, then the server labels. Index
     * i here is pager position i, which getItem and getPageTitle rely on.
     */
    private List<MainLabel> labels = new ArrayList<MainLabel>();
    /**
     * Maps a page position to the fragment the pager shows there, whether the adapter created it
     * or the fragment manager restored it.
     */
    private HashMap<Integer, BaseFragment> fragmentCache = new HashMap<Integer, BaseFragment>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_layout_v2;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Needed for onLabelTagsUpdated to receive DoubleTapEvent posts.
        EventBus.getDefault().register(this);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);
        if (Account.hasValidAccount()) {
            pageCount = labels.size() + 2;
        } else {
            pageCount = labels.size() + 1;
        }

        pagerAdapter = new LabelPagerAdapter(getChildFragmentManager());

        setupTabs();

        // The setupTabs call above binds whatever labels holds, which is empty on a new fragment;
        // this request then rebuilds it.
        SalonApi.getSalonLabels(new IResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                onLabelsLoaded((Label.BaseLabels) obj);

            }

            public void onLabelsLoaded(Label.BaseLabels data) {
                // Each default is inserted at index 0: following goes in first, then recommend is
                // pushed ahead of it, giving recommend, following, then the server tags.
                labels.clear();
                if (Account.hasValidAccount()) {
                    MainLabel label = new MainLabel();
                    label.name = "关注";
                    labels.add(0, label);
                }
                MainLabel label = new MainLabel();
                label.name = "推荐";
                labels.add(0, label);
                labels.addAll(data.getTags());
                // Only the server tags are saved, without the two default entries, so the error
                // path adds the defaults again before appending the cached list.
                PrefsUtils.putString(activity, "KEY_LABELS_TAGS", new com.google.gson.Gson().toJson(data.getTags()));
                setupTabs();
            }

            @Override
            public void onError(String msg, int code) {
                labels.clear();
                if (Account.hasValidAccount()) {
                    MainLabel label = new MainLabel();
                    label.name = "关注";
                    labels.add(0, label);
                }
                MainLabel label = new MainLabel();
                label.name = "推荐";
                labels.add(0, label);
                // fall back to the labels cached in preferences
                String cachedLabels = PrefsUtils.getString("KEY_LABELS_TAGS", "");
                // With nothing cached, only the default tabs appear.
                if (!CommonUtils.isBlank(cachedLabels)) {
                    Type type = new com.google.gson.reflect.TypeToken<List<MainLabel>>() {}.getType();
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    List<MainLabel> cachedTags = gson.fromJson(cachedLabels, type);
                    labels.addAll(cachedTags);
                }
                setupTabs();
            }
        });
    }

    private void setupTabs() {
        // A label answer that arrives after the view is gone has nothing to set up.
        if (getView() == null) {
            return;
        }
        // Setting the adapter again makes the pager, and through setupWithViewPager the tab strip,
        // take the count and titles from the current labels.
        pager.setAdapter(pagerAdapter);
        // Up to 10 pages on each side of the current one stay alive instead of being destroyed and
        // recreated as tabs change.
        pager.setOffscreenPageLimit(10);
        MyTabLayout tabLayout = (MyTabLayout) getView().findViewById(R.id.tabs);
        tabLayout.setTabMode(MyTabLayout.MODE_SCROLLABLE);
        tabLayout.setBackgroundResource(R.drawable.title_seperator);
        tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_layout_text_bg));
        tabLayout.setupWithViewPager(pager);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(LinglongApplication.getAppContext());
        localBroadcastManager.registerReceiver(salonUpdateReceiver,
                new IntentFilter("ACTION_ACCOUNT_CHANGED"));
        localBroadcastManager.registerReceiver(salonUpdateReceiver,
                new IntentFilter("ACTION_NEW_SALON_PUBLISH"));
        localBroadcastManager.registerReceiver(salonUpdateReceiver, new IntentFilter(
                "ACTION_NEW_FOLLOWING"));
    }

    private void addDefaultLabels() {
        // Same insertion order as the label callbacks: recommend ends at index 0, with following
        // at 1 when an account is valid.
        if (Account.hasValidAccount()) {
            MainLabel label = new MainLabel();
            label.name = "关注";
            labels.add(0, label);
        }
        MainLabel label = new MainLabel();
        label.name = "推荐";
        labels.add(0, label);
    }

    /** initView registers again with the next view, so the registration ends with this one. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LocalBroadcastManager removes this receiver for every filter it was registered with in
        // setupTabs.
        LocalBroadcastManager.getInstance(LinglongApplication.getAppContext()).unregisterReceiver(salonUpdateReceiver);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps MainLLActivity's current fragment in step with the visible tab.
        MainLLActivity.setCurrentFragment(fragmentCache.get(position));
        pager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Subscribe
    public void onLabelTagsUpdated(DoubleTapEvent res) {
        // A page that was never instantiated has no entry and gives null, which the instanceof
        // check below also rejects.
        int curItem = pager.getCurrentItem();
        BaseFragment fragment = fragmentCache.get(curItem);
        // Only the recommend page refreshes on a double tap; before the labels load there is none.
        if (fragment instanceof ConfirmListener) {
            ((ConfirmListener) fragment).onConfirm();
        }
    }

    private class LabelPagerAdapter extends FragmentPagerAdapter {

        public LabelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object f = super.instantiateItem(container, position);
            // Recording the fragment here rather than in getItem also catches fragments the
            // fragment manager restores, since those never pass through getItem.
            fragmentCache.put(position, (BaseFragment) f);
            return f;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment f;
            // Example with a valid account and three server labels: positions 0 and 1 give
            // recommend and following. Position 3 gives a LabelSalonFragment for the second server
            // label, because labels holds the two defaults ahead of the tags.
            if (position == 0) {
                f = new RecommendFragment();
            } else if (position == 1 && Account.hasValidAccount()) {
                f = new FollowingFragment();
            } else {
                f = new LabelSalonFragment();
                Bundle args = new Bundle();
                args.putInt("salon_label",labels.get(position).id);
                f.setArguments(args);
            }

            return f;
        }
        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags its fragments with this id, so a position maps to the same
            // tag whatever label now sits there.
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the same labels list as getItem, so each tab and its page share one
            // index.
            return labels.get(position).name;
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        /**
         * Number of getItemPosition calls still to answer POSITION_NONE after a data change.
         */
        private int pendingRefreshes = 0;

        @Override
        public void notifyDataSetChanged() {
            // Example: with 5 labels, the next 5 getItemPosition calls return POSITION_NONE, so
            // the pager drops and recreates each page once. Later calls fall back to the default,
            // which keeps the page.
            pendingRefreshes = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (pendingRefreshes > 0) {
                --pendingRefreshes;
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }
    }
}
