/*
 * Robolectric tests drive the search screen, the in-app web browser and several other screens,
 * then check adapters, started intents, loaded URLs, toasts and scroll positions. The @BeforeClass
 * hook starts the backend before any test, and tests reach its user and content stores through
 * AppHost.startBackend(). Tests that add banners or salons to that shared store remove them or
 * mark them deleted before finishing, so that other tests do not see them. Browser links are
 * simulated by calling the WebView shadow's client directly. The two touch tests build view trees
 * by hand, fix them to 320 by 470 pixels with layOut, and feed synthetic MotionEvents.
 */
package com.ralmenia.linglong;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralmenia.linglong.adapter.SalonCommodityAdapter;
import com.ralmenia.linglong.app.CommonWebActivity;
import com.ralmenia.linglong.app.CommonWebActivityEx;
import com.ralmenia.linglong.app.PopupMenuActivity;
import com.ralmenia.linglong.app.SalonTakepartActivity;
import com.ralmenia.linglong.app.SearchActivity;
import com.ralmenia.linglong.app.SpecialListActivity;
import com.ralmenia.linglong.app.TestActivity;
import com.ralmenia.linglong.app.UserDetailActivity;
import com.ralmenia.linglong.app.WelcomeActivity;
import com.ralmenia.linglong.backend.ContentStore;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.model.SearchInfo;
import com.ralmenia.linglong.model.ShareContent;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.web.SalonDetailWebActivity;
import com.ralmenia.linglong.widget.ImageCycleView;
import com.ralmenia.linglong.widget.NestedScrollPullToRefreshListView;
import com.ralmenia.linglong.widget.ScrollLinearLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, the in-app browser and its links, the remaining screens. */
@RunWith(RobolectricTestRunner.class)
public class SearchWebTest {

    @BeforeClass
    public static void startBackend() {
        AppHost.startBackend();
    }

    /**
     * Launches the host before starting the screen through an explicit intent, and returns the
     * started activity.
     */
    private static Activity open(AppHost host, Class<? extends Activity> screen) throws Exception {
        host.launch();
        return host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The result list of search tab i (0 people, 1 salons). */
    private static ListView results(Activity search, int tab) {
        // Takes the fragment at index tab, so it relies on the fragment manager listing the search
        // pages in tab order.
        Fragment page = ((AppCompatActivity) search).getSupportFragmentManager().getFragments().get(tab);
        return (ListView) page.getView().findViewById(R.id.search_result_list);
    }

    private static View emptyView(Activity search, int tab) {
        Fragment page = ((AppCompatActivity) search).getSupportFragmentManager().getFragments().get(tab);
        return page.getView().findViewById(R.id.search_result_empty);
    }

    @Test
    public void searchFindsPeopleThenSalonsOnTheOtherTab() throws Exception {
        // Registers a user whose name contains the query, so the people tab has exactly one match.
        AppHost.startBackend().store().register("19911110001", "123456", "琴棋书画客");
        ContentStore.Salon salon = AppHost.startBackend().content().addSalon(10001, "琴棋书画的周末", 0, 2, "",
                "[{\"text\":\"聊聊琴棋书画\",\"image\":\"\"}]", "[]");
        Activity search = open(new AppHost(), SearchActivity.class);

        ((SearchView) search.findViewById(R.id.search_view)).setQuery(" 琴棋 ", true);
        // Settles after submitting so that the results have time to arrive before the adapters are
        // read.
        AppHost.settle(1500);
        ListView people = results(search, 0);
        assertEquals(1, people.getAdapter().getCount());
        UserInfoDetail person = (UserInfoDetail) people.getAdapter().getItem(0);
        assertEquals("琴棋书画客", person.getName());
        // Clicking the first row must start the profile screen with the row's user id under the
        // extra_user_id key.
        people.getChildAt(0).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(person.getId(), profile.getIntExtra("extra_user_id", 0));

        ((ViewPager) search.findViewById(R.id.pager)).setCurrentItem(1);
        // Settles after switching to tab 1 so that the salon page can show its results.
        AppHost.settle(1500);
        ListView salons = results(search, 1);
        assertEquals(1, salons.getAdapter().getCount());
        SearchInfo found = (SearchInfo) salons.getAdapter().getItem(0);
        assertEquals(salon.id, found.getId());
        // The query was sent with surrounding spaces, yet only the bare term is wrapped in tag
        // markers in the returned title.
        assertEquals("<tag>琴棋</tag>书画的周末", found.getTitle());
        // Marks the salon deleted so that later searches in the same backend do not find it.
        salon.deleted = true;
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyView() throws Exception {
        Activity search = open(new AppHost(), SearchActivity.class);

        ((SearchView) search.findViewById(R.id.search_view)).setQuery("没有这样的人", true);
        AppHost.settle(1500);

        assertEquals(0, results(search, 0).getAdapter().getCount());
        // With no match, the adapter is empty and the page shows its empty view.
        assertEquals(View.VISIBLE, emptyView(search, 0).getVisibility());
    }

    /** The in-app browser on a page, as the app's links open it. */
    private static Activity browser(AppHost host, Class<? extends Activity> screen, String url, String title) throws Exception {
        // The URL travels as intent data, and the title extra is added only when title is not
        // null.
        host.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).setData(Uri.parse(url));
        return host.start(title == null ? intent : intent.putExtra(CommonWebActivity.EXTRA_TITLE, title));
    }

    private static Intent follow(Activity browser, String link) {
        WebView page = (WebView) browser.findViewById(R.id.web_content);
        // Calls shouldOverrideUrlLoading directly, as a tapped link would. The next started
        // activity is taken from the shadow, and it is null when the link opened no screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        return shadowOf(browser).getNextStartedActivity();
    }

    @Test
    public void bannerOpensTheBrowserWhoseLinksOpenTheNativeScreens() throws Exception {
        ContentStore content = AppHost.startBackend().content();
        ContentStore.Banner banner = new ContentStore.Banner();
        banner.id = 930001;
        banner.img = "banner.png";
        banner.title = "读书周";
        banner.url = "http://share.example/read.html";
        // Locks the store while changing its banner list; the removal below locks it the same way.
        synchronized (content) {
            // Inserts at index 0 so the new banner becomes the first page of the cycle view, which
            // is the child clicked below.
            content.banners.add(0, banner);
        }
        Activity screen = new AppHost().launch();
        screen.findViewById(R.id.tab_commodity).performClick();
        AppHost.settle(1500);
        ((ImageCycleView) screen.findViewById(R.id.image_cycle_view)).getViewPager().getChildAt(0).performClick();
        // Picks up the activity that the banner click started.
        Activity browser = new AppHost().follow(screen);
        synchronized (content) {
            // Removes the banner before any assertion, so a failing check cannot leave it in the
            // shared store.
            content.banners.remove(banner);
        }

        assertTrue(browser instanceof CommonWebActivity);
        WebView page = (WebView) browser.findViewById(R.id.web_content);
        assertEquals(banner.url, shadowOf(page).getLastLoadedUrl());
        // Each scheme link must open its native screen with the id copied into an extra. The
        // special link instead keeps its id in the intent data under the lowercase key specialid.
        Intent salon = follow(browser, "linglongsalon://opensalon?salonId=3");
        assertEquals(SalonDetailWebActivity.class.getName(), salon.getComponent().getClassName());
        assertEquals(3, salon.getIntExtra("extra_salon_id", 0));
        Intent takePart = follow(browser, "linglongsalon://opentakepart?salonId=3&takeId=8");
        assertEquals(SalonTakepartActivity.class.getName(), takePart.getComponent().getClassName());
        assertEquals(8, takePart.getIntExtra("extra_post_id", 0));
        Intent person = follow(browser, "linglongsalon://openpersondetail?userId=10002");
        assertEquals(UserDetailActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(10002, person.getIntExtra("extra_user_id", 0));
        Intent special = follow(browser, "linglongsalon://openspecial?specialId=12");
        assertEquals(SpecialListActivity.class.getName(), special.getComponent().getClassName());
        assertEquals("12", special.getData().getQueryParameter("specialid"));
    }

    @Test
    public void webviewLinkLoadsInPlaceAndThePasswordPageClosesOnItsRedirect() throws Exception {
        AppHost host = new AppHost();
        Activity browser = browser(host, CommonWebActivity.class, "http://share.example/a.html", null);
        // An openwebview link starts no activity. The decoded webUrl loads in the same WebView,
        // and the browser stays open.
        assertEquals(null, follow(browser, "linglongsalon://openwebview?webUrl=http%3A%2F%2Fshare.example%2Fb.html"));
        assertEquals("http://share.example/b.html", shadowOf((WebView) browser.findViewById(R.id.web_content)).getLastLoadedUrl());
        assertFalse(browser.isFinishing());

        Activity password = host.start(new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                .setData(Uri.parse("http://m.app.example/user/pwd")));
        // Following a link to the site root from the password page must finish that page.
        follow(password, "http://m.app.example/");
        assertTrue(password.isFinishing());
    }

    @Test
    public void specialPageSharesWhatItsShareScriptGives() throws Exception {
        // Opens the extended browser with a title, and that screen shows its finish button.
        Activity browser = browser(new AppHost(), CommonWebActivityEx.class, "http://share.example/special.html", "专题");
        WebView page = (WebView) browser.findViewById(R.id.web_content);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.tv_finish).getVisibility());

        // When the page finishes loading, the browser must call the page's share() through a
        // javascript alert URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://share.example/special.html");
        assertEquals("javascript:alert(share())", shadowOf(page).getLastLoadedUrl());
        // The alert message is the JSON that share() would return. Passing it to onJsAlert hands
        // the browser its share title, text and URL.
        shadowOf(page).getWebChromeClient().onJsAlert(page, "http://share.example/special.html",
                "{\"sharetitle\":\"秋游\",\"sharecontent\":\"一起去看山\",\"shareurl\":\"http://share.example/s1\"}", jsResult());
        // The right title-bar button opens a share popup, and its WeChat entry is tapped.
        browser.findViewById(R.id.titlebar_right_img_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.share_weixin).performClick();
        AppHost.settle(300);

        // Reads the private shareContent field to check what the alert JSON was parsed into.
        ShareContent shared = (ShareContent) field(browser, "shareContent");
        assertEquals("http://share.example/s1", shared.shareURL);
        assertEquals("一起去看山", shared.content);
        // Sharing cannot complete in the test environment, so the browser must show this exact
        // failure toast.
        assertEquals("未能分享到微信好友：未安装客户端", ShadowToast.getTextOfLatestToast());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class and not its superclasses, so the field
        // must be declared on that exact class, or NoSuchFieldException is thrown.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static JsResult jsResult() {
        // The receiver ignores completion; it exists only because onJsAlert needs a JsResult.
        return new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
    }

    @Test
    public void remainingScreensOpenByTheirIntents() throws Exception {
        AppHost host = new AppHost();
        Activity test = open(host, TestActivity.class);
        AppHost.settle(1500);

        assertEquals(3, ((TabLayout) test.findViewById(R.id.tabs)).getTabCount());
        Fragment first = ((AppCompatActivity) test).getSupportFragmentManager().getFragments().get(0);
        // The expected count below is the category card plus every commodity, capped at 20. For
        // example, 30 goods give min(20, 31) = 20, and 5 goods give 6.
        RecyclerView goods = (RecyclerView) first.getView().findViewById(R.id.rv_layout);
        // all goods, after the category card
        assertEquals(Math.min(20, 1 + AppHost.startBackend().content().commodities(0, 0).size()),
                ((SalonCommodityAdapter) goods.getAdapter()).getCommodityCount());
        // Expanding the search action item must show the "onExpand" toast.
        MenuItemCompat.expandActionView(shadowOf(test).getOptionsMenu().findItem(R.id.action_search));
        assertEquals("onExpand", ShadowToast.getTextOfLatestToast());

        // For these two screens, the test only checks that they are still open right after they
        // start.
        assertFalse(host.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).isFinishing());
        assertFalse(host.start(new Intent(RuntimeEnvironment.getApplication(), PopupMenuActivity.class)).isFinishing());
    }

    @Test
    public void pullToRefreshScreenAddsTheTimeOfEachPull() throws Exception {
        Activity screen = open(new AppHost(), PullToRefresh.class);
        // The pull-to-refresh widget is the first child of the activity's content view.
        PullToRefreshListView pull = (PullToRefreshListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) pull.findViewById(android.R.id.list);

        // Two refreshes, each settled for 1000 ms, must leave one row per pull.
        pull.setRefreshing();
        AppHost.settle(1000);
        pull.setRefreshing();
        AppHost.settle(1000);

        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void nestedListOffersASlowDragToItsParentAndShiftsTheTouchByItsOwnMove() throws Exception {
        Activity screen = open(new AppHost(), SearchActivity.class);
        final int[] offered = new int[1];
        // Accepts every nested scroll. On each pre-scroll it adds dy to the running total,
        // consumes half and moves the list up by that half.
        FrameLayout parent = new FrameLayout(screen) {
            @Override
            public boolean onStartNestedScroll(View child, View target, int axes) {
                return true;
            }

            @Override
            public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
                // takes half of each move, moving the list up by as much
                offered[0] += dy;
                // Integer division rounds toward zero, so an odd dy such as 5 gives 2 consumed.
                consumed[1] = dy / 2;
                target.offsetTopAndBottom(-dy / 2);
            }
        };
        NestedScrollPullToRefreshListView list = new NestedScrollPullToRefreshListView(screen);
        parent.addView(list, 320, 400);
        screen.setContentView(parent);
        layOut(parent);
        // step is half the touch slop plus one. With a slop of 8 the step is 5, so the moves go
        // 300, 295, 290 and the parent is offered 10 in total.
        int step = ViewConfiguration.get(screen).getScaledTouchSlop() / 2 + 1;

        // Calls onInterceptTouchEvent directly, which skips the usual dispatch of these events.
        list.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 300));
        list.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 300 - step));
        MotionEvent second = event(MotionEvent.ACTION_MOVE, 300 - 2 * step);
        list.onInterceptTouchEvent(second);

        assertEquals(2 * step, offered[0]);
        // The expected Y is the raw 300 - 2*step plus the list's current top, which the parent's
        // offsets have moved.
        assertEquals(300 - 2 * step + list.getTop(), second.getY(), 0f);
    }

    @Test
    public void scrollLayoutLetsATapThroughAndFlingsUpNoFurtherThanTheTabRow() throws Exception {
        Activity screen = open(new AppHost(), SearchActivity.class);
        ScrollLinearLayout layout = new ScrollLinearLayout(screen);
        layout.setOrientation(LinearLayout.VERTICAL);
        final List<Integer> tapped = new ArrayList<>();
        View header = new View(screen);
        header.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapped.add(event.getAction());
                return true;
            }
        });
        // The header is 100 high, the tab row 50 and the pager 300, so the children total 450
        // inside the 470-pixel layout.
        layout.addView(header, new LinearLayout.LayoutParams(320, 100));
        layout.addView(new TabLayout(screen), new LinearLayout.LayoutParams(320, 50));
        ViewPager pager = new ViewPager(screen);
        layout.addView(pager, new LinearLayout.LayoutParams(320, 300));
        layOut(layout);
        // The layout gets window focus before any touch is sent.
        layout.onWindowFocusChanged(true);

        touch(layout, MotionEvent.ACTION_DOWN, 50);
        touch(layout, MotionEvent.ACTION_UP, 50);
        // A tap on the header at y 50 must reach the header as a down and an up, not be taken by
        // the layout.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), tapped);

        // a quick drag up on the pages, let go at speed
        for (int y = 400; y >= 340; y -= 20) {
            // Drags from 400 to 340 in 20-pixel steps. Each touch adds 5 ms, so 60 pixels pass in
            // about 15 ms, which is fast enough to fling.
            touch(layout, y == 400 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, y);
        }
        touch(layout, MotionEvent.ACTION_UP, 340);
        // 200 frames of 16 ms give the fling 3.2 seconds. computeScroll and a new layout run on
        // each frame.
        for (int frame = 0; frame < 200; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
            layOut(layout);
        }
        // The scroll stops at 100, the header's height, which leaves the tab row at the top.
        assertEquals(100, layout.getScrollY());
        // The pager grows by the 100 pixels scrolled away, from 300 to 400.
        assertEquals(300 + 100, pager.getHeight());
    }

    private static MotionEvent event(int action, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current moment. X is fixed at 100 and no meta keys
        // are set.
        return MotionEvent.obtain(now, now, action, 100, y, 0);
    }

    private static void layOut(View view) {
        // Measures and lays out at exactly 320 by 470 from the origin, whatever the view's own
        // layout params say.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
    }

    /** Hands the view a touch event, lays it out again and lets 5 ms pass. */
    private static void touch(View view, int action, int y) {
        // Goes through dispatchTouchEvent, so the layout's own interception is applied, unlike the
        // direct intercept calls in the nested list test.
        view.dispatchTouchEvent(event(action, y));
        layOut(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    }
}
