/*
 * Shows users by category in swipeable tabs. onCreate builds the label list with a local "hot"
 * entry first and the application's labels after it. It then hangs a ViewPager on that list and
 * ties the tab strip to the pager. LabelPagerAdapter turns each page position into a
 * UserListFragment, using the label at that position, and tracks which fragments are currently
 * attached. The title bar is swapped for a general white one whose back icon closes the activity.
 */
package com.ralmenia.linglong.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.fragment.UserListFragment;
import com.ralmenia.linglong.model.Label;
import com.ralmenia.linglong.widget.MyTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendedUserActivity extends AppCompatActivity {

    private final static String TAG = RecommendedUserActivity.class.getSimpleName();
    /**
     * Page data source. Index 0 is the hot entry built here, and later indices hold the
     * application's labels in the order it returns them.
     */
    private List<Label> labels;
    private ViewPager viewPager;
    private MyTabLayout tabLayout;
    private LabelPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_hot_user_layout);

        // The shared layout carries a special header and, further down, a message banner; this
        // screen hides both.
        findViewById(R.id.special_head_wrapper).setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Replaces the toolbar's own children with the general title bar, stretched to fill the
        // toolbar, before the toolbar becomes the action bar.
        View titleBar = getLayoutInflater().inflate(R.layout.titlebar_general, null);
        titleBar.setBackgroundColor(Color.WHITE);
        toolbar.removeAllViews();
        toolbar.addView(titleBar, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        setSupportActionBar(toolbar);

        labels = new ArrayList<Label>();

        Label hotStar = new Label();
        hotStar.setName("热门");
        // The id -1 is passed to the fragment as the string "-1". The hot entry must stay at index
        // 0, because getItem picks the list kind by position, not by id.
        hotStar.setId(-1);
        labels.add(hotStar);

        labels.addAll(LinglongApplication.getInstance().getLabels());

        findViewById(R.id.msg_banner).setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to ten pages on each side of the current one alive. Moving between nearby tabs
        // then reuses the existing fragments instead of building new lists.
        viewPager.setOffscreenPageLimit(10);
        pagerAdapter = new LabelPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (MyTabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(MyTabLayout.MODE_SCROLLABLE);
        // Before Lollipop the tab strip gets a separator drawable as its background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setBackgroundResource(R.drawable.title_seperator);
        }
        tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_layout_text_bg));
        // setupWithViewPager takes each tab's text from getPageTitle, so tab names are the label
        // names.
        tabLayout.setupWithViewPager(viewPager);

        setupTitleBar(toolbar);
    }

    private void setupTitleBar(Toolbar toolbar) {
        TextView titleBarTitle = (TextView) toolbar.findViewById(R.id.titlebar_title);
        titleBarTitle.setText("达人");
        titleBarTitle.setVisibility(View.VISIBLE);

        // Looked up from the whole activity rather than the toolbar. It still finds the icon
        // inside the inflated title bar, which now lives in the toolbar.
        ImageView titleBarBackIcon = (ImageView) findViewById(R.id.titlebar_left_img_btn);
        titleBarBackIcon.setImageResource(R.drawable.login_register_title_back);
        titleBarBackIcon.setVisibility(View.VISIBLE);
        titleBarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });
    }

    /**
     * Builds one UserListFragment per page position from the label at that position. It also keeps
     * a position-to-fragment map of the pages currently attached.
     */
    public class LabelPagerAdapter extends FragmentPagerAdapter {

        /**
         * Filled in instantiateItem and emptied in destroyItem, keyed by page
         * position.
         */
        public HashMap<Integer, Fragment> fragmentsByPosition = new HashMap<Integer, Fragment>();

        public LabelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment the FragmentManager already holds for this item
            // id, or calls getItem to make one. Either way it is recorded under its position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentsByPosition.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment exists for the position yet. For example, position 0
            // calls init(4, "-1", "热门"), and position 2 passes 3 together with the id (as a
            // string) and name of the second application label.
            UserListFragment fragment = new UserListFragment();
            // the first tab lists hot users
            fragment.init(position == 0 ? 4 : 3,
                    String.valueOf(labels.get(position).getId()),
                    labels.get(position).getName());
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags fragments with this id. Because the id is the bare
            // position, a fragment the manager still holds is reused for whatever label now sits
            // at that position.
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labels.get(position).getName();
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Drops the entry so the map holds only fragments currently attached to the pager.
            fragmentsByPosition.remove(position);
        }

        @Override
        public int getCount() {
            return labels.size() - 1;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause closes it, so the two calls must
        // stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
