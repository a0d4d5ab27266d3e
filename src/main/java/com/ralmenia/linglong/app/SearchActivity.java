/*
 * Hosts a two-tab search screen in which one toolbar SearchView drives one SearchListFragment per
 * tab. The title bar layout is inflated into the Toolbar, and the SearchView inside it is then
 * found and wired. Submitted queries and text changes go only to the fragment of the page
 * currently shown. A page change resets the hint and re-runs the current query on the new page.
 * The pager's adapter builds its fragments from the parallel TAB_ arrays, the tab layout is bound
 * to the pager with TAB_ICONS, and analytics resume and pause calls bracket the visible period.
 */
package com.ralmenia.linglong.app;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.fragment.SearchListFragment;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.widget.MyTabLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity that lets the user search for people and salons in two tabs.
 */
public class SearchActivity extends AppCompatActivity
{
    /**
     * Tab positions that the query listener, the page listener and getItem all compare pager
     * positions against, so they must stay equal to the page indexes 0 and 1.
     */
    public static final int TAB_DISCOVER_PEOPLE = 0;
    public static final int TAB_DISCOVER_SALON = 1;

    private final static String TAG = SearchActivity.class.getSimpleName();

    /**
     * TAB_IDS, TAB_TITLES and TAB_ICONS are parallel arrays indexed by page position; TAB_IDS only
     * sets the page count through getCount, so all three must keep the same length and order.
     */
    private static final int[] TAB_IDS = new int[] {
            TAB_DISCOVER_PEOPLE,
            TAB_DISCOVER_SALON
    };
    private static final String[] TAB_TITLES = new String[] {
            " 找人",
            " 找沙龙"
    };

    /**
     * Loaded in the static initializer, so LinglongApplication.getInstance() must already return
     * the running application when this class is first loaded; if it returned null, class loading
     * would throw.
     */
    private static final Drawable[] TAB_ICONS = new Drawable[] {
            LinglongApplication.getInstance().getResources().getDrawable(R.drawable.tab_ic_search_people),
            LinglongApplication.getInstance().getResources().getDrawable(R.drawable.tab_ic_search_salon)};

    private SearchPagerAdapter pagerAdapter;
    private ViewPager pager;
    private MyTabLayout tabLayout;
    private SearchView searchView;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        // Inflated with no parent, so the root's layout attributes are dropped; the explicit
        // MATCH_PARENT params passed to addView below give it its size inside the toolbar.
        View titleBar = getLayoutInflater().inflate(R.layout.titlebar_search_with_back, null);
        ImageView backBtn = (ImageView) titleBar.findViewById(R.id.titlebar_left_img_btn);
        backBtn.setImageResource(R.drawable.login_register_title_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });

        toolbar.removeAllViews();
        toolbar.addView(titleBar, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));

        setSupportActionBar(toolbar);

        // Looked up through the toolbar, so this works only after the title bar has been added to
        // it above.
        searchView = (SearchView) toolbar.findViewById(R.id.search_view);
        searchView.setQueryHint("搜索用户");
        searchView.setVisibility(View.VISIBLE);
        // Not iconified by default, so the query field shows expanded instead of as a search icon.
        searchView.setIconifiedByDefault(false);

        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                AppUtils.logDebug(TAG, "onClose");
                return false;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                AppUtils.logDebug(TAG, "onFocusChange");
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                MobclickAgent.onEvent(SearchActivity.this, "SearchEvent");
                AppUtils.logDebug(TAG, "onQueryTextSubmit");

                // Trimmed so that leading or trailing spaces never reach the fragment's search.
                query = query.trim();

                switch (pager.getCurrentItem())
                {
                    case TAB_DISCOVER_PEOPLE:
                    {
                        // instantiateItem returns the fragment the FragmentManager already holds
                        // for this position and creates one through getItem only if none exists;
                        // calling getItem directly would build a new, unattached fragment instead.
                        SearchListFragment fragment = (SearchListFragment)pagerAdapter.instantiateItem(pager, 0);
                        if (fragment != null)
                        {
                            fragment.search(query);
                        }
                        break;
                    }
                    case TAB_DISCOVER_SALON:
                    {
                        SearchListFragment fragment = (SearchListFragment)pagerAdapter.instantiateItem(pager, 1);
                        if (fragment != null)
                        {
                            fragment.search(query);
                        }
                        break;
                    }
                }// End switch

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                AppUtils.logDebug(TAG, "onQueryTextChange");

                // Runs on every edit, so clearing the field sends an empty string, and
                // whitespace-only text such as "  " also becomes "" after the trim.
                newText = newText.trim();

                MobclickAgent.onEvent(SearchActivity.this, "SearchEvent");
                // Only the visible tab is searched; the other tab catches up when it is selected,
                // through onPageSelected.
                switch (pager.getCurrentItem())
                {
                    case TAB_DISCOVER_PEOPLE:
                    {
                        SearchListFragment fragment = (SearchListFragment)pagerAdapter.instantiateItem(pager, 0);
                        if (fragment != null)
                        {
                            fragment.search(newText);
                        }

                        break;
                    }
                    case TAB_DISCOVER_SALON:
                    {
                        SearchListFragment fragment = (SearchListFragment)pagerAdapter.instantiateItem(pager, 1);
                        if (fragment != null)
                        {
                            fragment.search(newText);
                        }

                        break;
                    }
                }// End switch

                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSEventTrace.onClickEvent(v);
                AppUtils.logDebug(TAG, "OnSearchClick");
            }
        });

        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager)findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Switching tabs updates the hint and repeats the current query on the newly shown
                // page, so both tabs stay in line with the text in the field.
                switch (position)
                {
                    case TAB_DISCOVER_PEOPLE:
                    {
                        searchView.setQueryHint("搜索用户");

                        SearchListFragment fragment = (SearchListFragment)pagerAdapter.instantiateItem(pager, 0);
                        if (fragment != null)
                        {
                            // The query is read fresh from the field, so text typed while on the
                            // other tab is used here; for example, " abc " is searched as "abc".
                            fragment.search(searchView.getQuery().toString().trim());
                        }

                        break;
                    }
                    case TAB_DISCOVER_SALON:
                    {
                        searchView.setQueryHint("搜索沙龙");

                        SearchListFragment fragment = (SearchListFragment)pagerAdapter.instantiateItem(pager, 1);
                        if (fragment != null)
                        {
                            fragment.search(searchView.getQuery().toString().trim());
                        }

                        break;
                    }
                }// End switch
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        // The page listener is attached before the adapter is set, so it is already in place for
        // any page selection the pager reports from here on.
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);

        tabLayout = (MyTabLayout)findViewById(R.id.tabs);
        tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_layout_text_bg));

        // Below API level 21 the tab layout gets the separator drawable as its background, while
        // newer levels keep the layout's own background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            tabLayout.setBackgroundResource(R.drawable.title_seperator);
        }
        // TAB_ICONS is passed in page order, so icon i belongs to page i.
        tabLayout.setupWithViewPagerAndIcons(pager, TAB_ICONS);
    }// End onCreate()

    /**
     * 发送页面接口统计
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 发送页面间隔时间接口统计
     */
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Pager adapter holding the people and salon search tabs.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter
    {
        public SearchPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Only forwards to the superclass; the search listeners rely on its lookup-or-create
         * behaviour to reach the live fragment for a page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Called by FragmentPagerAdapter only when it holds no fragment for the position yet;
            // setSearchType gets 1 for the people tab and 2 for the salon tab.
            switch (position)
            {
                case TAB_DISCOVER_PEOPLE:
                {
                    SearchListFragment fragment = new SearchListFragment();
                    fragment.setSearchType(1);
                    return fragment;
                }
                case TAB_DISCOVER_SALON:
                {
                    SearchListFragment fragment = new SearchListFragment();
                    fragment.setSearchType(2);
                    return fragment;
                }
            }

            // Reached only for positions other than 0 and 1, which getCount never allows because
            // it returns 2.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            // FragmentPagerAdapter puts this id in the fragment's tag, so the same position maps
            // back to the same stored fragment, for example after the activity is recreated.
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Indexes TAB_TITLES directly; the leading space in each title is part of the
            // displayed text.
            return TAB_TITLES[position];
        }

        @Override
        public int getCount()
        {
            return TAB_IDS.length;
        }
    }// End Class
}
