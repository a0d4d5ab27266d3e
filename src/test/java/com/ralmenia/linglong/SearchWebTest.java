package com.ralmenia.linglong;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralmenia.linglong.adapter.SalonCommodityAdapter;
import com.ralmenia.linglong.app.PopupMenuActivity;
import com.ralmenia.linglong.app.SearchActivity;
import com.ralmenia.linglong.app.TestActivity;
import com.ralmenia.linglong.app.WelcomeActivity;
import com.ralmenia.linglong.backend.ContentStore;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.model.SearchInfo;
import com.ralmenia.linglong.model.UserInfoDetail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13: search, the in-app browser and its links, the remaining screens. */
@RunWith(RobolectricTestRunner.class)
public class SearchWebTest {

    @BeforeClass
    public static void startBackend() {
        AppHost.startBackend();
    }

    private static Activity open(AppHost host, Class<? extends Activity> screen) throws Exception {
        host.launch();
        return host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The result list of search tab i (0 people, 1 salons). */
    private static ListView results(Activity search, int tab) {
        Fragment page = ((AppCompatActivity) search).getSupportFragmentManager().getFragments().get(tab);
        return (ListView) page.getView().findViewById(R.id.search_result_list);
    }

    private static View emptyView(Activity search, int tab) {
        Fragment page = ((AppCompatActivity) search).getSupportFragmentManager().getFragments().get(tab);
        return page.getView().findViewById(R.id.search_result_empty);
    }

    @Test
    public void searchFindsPeopleThenSalonsOnTheOtherTab() throws Exception {
        AppHost.startBackend().store().register("19911110001", "123456", "琴棋书画客");
        ContentStore.Salon salon = AppHost.startBackend().content().addSalon(10001, "琴棋书画的周末", 0, 2, "",
                "[{\"text\":\"聊聊琴棋书画\",\"image\":\"\"}]", "[]");
        Activity search = open(new AppHost(), SearchActivity.class);

        ((SearchView) search.findViewById(R.id.search_view)).setQuery(" 琴棋 ", true);
        AppHost.settle(1500);
        ListView people = results(search, 0);
        assertEquals(1, people.getAdapter().getCount());
        assertEquals("琴棋书画客", ((UserInfoDetail) people.getAdapter().getItem(0)).getName());

        ((ViewPager) search.findViewById(R.id.pager)).setCurrentItem(1);
        AppHost.settle(1500);
        ListView salons = results(search, 1);
        assertEquals(1, salons.getAdapter().getCount());
        SearchInfo found = (SearchInfo) salons.getAdapter().getItem(0);
        assertEquals(salon.id, found.getId());
        assertEquals("<tag>琴棋</tag>书画的周末", found.getTitle());
        salon.deleted = true;
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyView() throws Exception {
        Activity search = open(new AppHost(), SearchActivity.class);

        ((SearchView) search.findViewById(R.id.search_view)).setQuery("没有这样的人", true);
        AppHost.settle(1500);

        assertEquals(0, results(search, 0).getAdapter().getCount());
        assertEquals(View.VISIBLE, emptyView(search, 0).getVisibility());
    }

    @Test
    public void remainingScreensOpenByTheirIntents() throws Exception {
        AppHost host = new AppHost();
        Activity test = open(host, TestActivity.class);
        AppHost.settle(1500);

        assertEquals(3, ((TabLayout) test.findViewById(R.id.tabs)).getTabCount());
        Fragment first = ((AppCompatActivity) test).getSupportFragmentManager().getFragments().get(0);
        RecyclerView goods = (RecyclerView) first.getView().findViewById(R.id.rv_layout);
        assertEquals(Math.min(20, AppHost.startBackend().content().commodities(0, 0).size()),
                ((SalonCommodityAdapter) goods.getAdapter()).getCommodityCount());
        MenuItemCompat.expandActionView(shadowOf(test).getOptionsMenu().findItem(R.id.action_search));
        assertEquals("onExpand", ShadowToast.getTextOfLatestToast());

        assertFalse(host.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).isFinishing());
        assertFalse(host.start(new Intent(RuntimeEnvironment.getApplication(), PopupMenuActivity.class)).isFinishing());
    }

    @Test
    public void pullToRefreshScreenAddsTheTimeOfEachPull() throws Exception {
        Activity screen = open(new AppHost(), PullToRefresh.class);
        PullToRefreshListView pull = (PullToRefreshListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) pull.findViewById(android.R.id.list);

        pull.setRefreshing();
        AppHost.settle(1000);
        pull.setRefreshing();
        AppHost.settle(1000);

        assertEquals(2, list.getAdapter().getCount());
    }
}
