/*
 * Shows a test screen with a toolbar action bar, a pager of three CategoryFragment tabs bound to a
 * TabLayout, and a search menu item that shows a toast when it expands or collapses. onCreate
 * fills the pager through setupViewPager before linking the tabs, and onCreateOptionsMenu wires
 * the search item.
 */
package com.ralmenia.linglong.app;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.fragment.CategoryFragment;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity
{
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle, so the adapter has to be set on the
        // pager before this call.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.test_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                Toast.makeText(TestActivity.this, "onExpand", Toast.LENGTH_LONG).show();
                // Returning true lets the action view expand; returning false would keep it
                // collapsed.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                Toast.makeText(TestActivity.this, "Collapse", Toast.LENGTH_LONG).show();
                // Returning true likewise allows the collapse to go ahead.
                return true;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home button is consumed here without navigating anywhere.
            case android.R.id.home:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViewPager(ViewPager viewPager)
    {
        TestPagerAdapter adapter = new TestPagerAdapter(getSupportFragmentManager());
        // All three fragments and titles are added before setAdapter, so the pager sees every page
        // the first time it asks for the count.
        adapter.addFragment(new CategoryFragment(), "Category 1");
        adapter.addFragment(new CategoryFragment(), "Category 2");
        adapter.addFragment(new CategoryFragment(), "Category 3");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together; position i
     * returns the i-th entry of each, and a position past the end throws
     * IndexOutOfBoundsException.
     */
    static class TestPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TestPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }// End addFragment()

        @Override
        public Fragment getItem(int position)
        {
            // Returns the stored instance; FragmentPagerAdapter calls this only when it holds no
            // fragment for the position yet.
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }
    }// End Class
}
