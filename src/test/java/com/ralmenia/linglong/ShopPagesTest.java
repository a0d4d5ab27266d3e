/*
 * Drives the Shop tab and the pages it leads to in Robolectric, against one backend that AppHost
 * starts for the whole class, and checks what each click opens and what each list holds. Tests put
 * goods, salons and a tag into the shared ContentStore through helpers that record them, and
 * takeOutWhatWasAdded removes them or marks them deleted after each test. shopTab launches a fresh
 * main screen, shopRow finds a list row by item type and brings it on screen, and top reads the
 * fragment opened last. Every step that loads something is followed by AppHost.settle before its
 * result is checked.
 */
package com.ralmenia.linglong;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenia.linglong.adapter.BaseCommodityAdapter;
import com.ralmenia.linglong.adapter.SalonCommodityAdapter;
import com.ralmenia.linglong.app.H5Activity;
import com.ralmenia.linglong.app.MedalH5Activity;
import com.ralmenia.linglong.app.ProductsListActivity;
import com.ralmenia.linglong.backend.ContentStore;
import com.ralmenia.linglong.backend.Store;
import com.ralmenia.linglong.event.OpenFragmentEvent;
import com.ralmenia.linglong.fragment.CategoryFragment;
import com.ralmenia.linglong.fragment.PreviousListFragment;
import com.ralmenia.linglong.fragment.SearchFragment;
import com.ralmenia.linglong.fragment.WebFragment;
import com.ralmenia.linglong.fragment.WebViewFragment;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.CommodityNormal;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;
import org.xwalk.core.XWalkView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop pages the Shop tab opens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ShopPagesTest {
    /**
     * Set once in startBackend and shared by every test; each change the tests make to its lists
     * is made while holding its monitor.
     */
    private static ContentStore content;
    /** What a test added to the shared store; taken out again after it. */
    private final List<ContentStore.Commodity> addedGoods = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test, so these records start empty every time; salons
     * are marked deleted afterwards rather than removed from the store.
     */
    private final List<ContentStore.Salon> addedSalons = new ArrayList<>();
    /**
     * Only one tag per test is tracked; it stays null when the test added none.
     */
    private ContentStore.Tag addedTag;

    /**
     * Runs once before any test, so all tests share one backend and one ContentStore.
     */
    @BeforeClass
    public static void startBackend() {
        content = AppHost.startBackend().content();
    }

    /**
     * Without this, goods from one test would show up in the lists and counts another test checks,
     * such as the search that expects exactly one match for its query.
     */
    @After
    public void takeOutWhatWasAdded() {
        synchronized (content) {
            content.commodities.removeAll(addedGoods);
            content.tags.remove(addedTag);
            for (ContentStore.Salon salon : addedSalons) {
                salon.deleted = true;
            }
        }
    }

    /**
     * Every value but the title is fixed; the returned salon's id is what addGood uses to tie
     * goods to it.
     */
    private ContentStore.Salon addSalon(String title) {
        ContentStore.Salon salon = content.addSalon(10001, title, 0, 5, "", "[]", "[]");
        addedSalons.add(salon);
        return salon;
    }

    /** The main screen with its Shop tab open. */
    private static Activity shopTab() throws Exception {
        // Each call launches a new main screen, so a test that calls it again sees lists loaded
        // from the store as it is at that moment.
        Activity screen = new AppHost().launch();
        screen.findViewById(R.id.tab_commodity).performClick();
        AppHost.settle(1500);
        return screen;
    }

    private static SupportFragment top(Activity screen) {
        // Assumes the launched screen is a SupportActivity.
        return ((SupportActivity) screen).getTopFragment();
    }

    private static SalonCommodityAdapter goods(SupportFragment page) {
        // Throws ClassCastException if the page's rv_layout list uses another kind of adapter.
        return (SalonCommodityAdapter) ((RecyclerView) page.getView().findViewById(R.id.rv_layout)).getAdapter();
    }

    private ContentStore.Commodity addGood(int tagId, int salonId, String title) {
        ContentStore.Commodity c = new ContentStore.Commodity();
        // Ids are 920000 plus the number of goods so far, e.g. 920030 when the store holds 30.
        c.id = 920000 + content.commodities.size();
        c.tagId = tagId;
        c.salonId = salonId;
        c.title = title;
        c.img = "goods.png";
        // Built from the id, so each good has its own address that later assertions compare with
        // the page a web view loaded.
        c.url = "http://shop.example/goods/" + c.id;
        c.price = 30;
        synchronized (content) {
            content.commodities.add(c);
        }
        // Recorded so takeOutWhatWasAdded removes it after the test.
        addedGoods.add(c);
        return c;
    }

    @Test
    public void labelOpensItsCategoryAPageAtATimeAndAGoodOpensItsPage() throws Exception {
        ContentStore.Tag tag = new ContentStore.Tag();
        tag.tagid = 71;
        tag.tagname = "香器";
        synchronized (content) {
            content.tags.add(tag);
        }
        addedTag = tag;
        // Twenty-five goods need two pages: the first load shows 20, and scrolling to the end must
        // bring the other 5.
        for (int i = 0; i < 25; i++) {
            addGood(71, 0, "香炉" + i);
        }
        Activity screen = shopTab();

        ViewGroup labels = (ViewGroup) screen.findViewById(R.id.cl_tag);
        // Clicks the wrapper of every label whose title matches; if none matches, nothing opens
        // and the instanceof check below fails.
        for (int i = 0; i < labels.getChildCount(); i++) {
            if ("香器".equals(((TextView) labels.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
                labels.getChildAt(i).findViewById(R.id.wrapper).performClick();
            }
        }
        AppHost.settle(1500);
        SupportFragment category = top(screen);
        assertTrue(category instanceof CategoryFragment);
        assertEquals("香器", ((TextView) category.getView().findViewById(R.id.titlebar_title)).getText().toString());
        SalonCommodityAdapter goods = goods(category);
        // The first page holds 20 of the 25 goods, starting with the first one added.
        assertEquals(20, goods.getCommodityCount());
        assertEquals("香炉0", goods.getItems().get(0).getTitle());

        RecyclerView list = (RecyclerView) category.getView().findViewById(R.id.rv_layout);
        // Scrolling to the last adapter position is what should ask for the next page.
        list.scrollToPosition(goods.getItemCount() - 1);
        AppHost.settle(1500);
        assertEquals(25, goods.getCommodityCount());

        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list goes
        // back to the top before row 0 is clicked.
        list.scrollToPosition(0);
        AppHost.settle(300);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.settle(500);
        assertTrue(top(screen) instanceof WebViewFragment);
        WebView page = (WebView) top(screen).getView().findViewById(R.id.web_view);
        assertEquals(goods.getItems().get(0).getUrl(), shadowOf(page).getLastLoadedUrl());

        // the goods list's category card opens the category too
        screen = shopTab();
        // Row type 3 holds the category grid; the category is then identified by its EXTRA_TAG_ID
        // argument, 71 as set above.
        GridView categories = (GridView) shopRow(screen, 3).findViewById(R.id.gv_commodity_category);
        for (int i = 0; i < categories.getChildCount(); i++) {
            if ("香器".equals(((TextView) categories.getChildAt(i).findViewById(R.id.tv_category_name)).getText().toString())) {
                categories.getChildAt(i).performClick();
            }
        }
        AppHost.settle(1500);
        assertTrue(top(screen) instanceof CategoryFragment);
        assertEquals(71, top(screen).getArguments().getInt("EXTRA_TAG_ID"));

        // a label row and its goods open the stand-in's pages, which name them
        screen = shopTab();
        // Row type 5 is a label row; its title and its goods each open a page from the backend
        // whose h1 heading repeats the text shown.
        View row = shopRow(screen, 5);
        TextView label = (TextView) row.findViewById(R.id.tv_tag_name);
        label.performClick();
        AppHost.settle(500);
        assertTrue(loadedPage(screen).contains("<h1>" + label.getText() + "</h1>"));
        // getChildAt(0) is the first child laid out, which need not be adapter position 0.
        View good = ((RecyclerView) row.findViewById(R.id.rv_layout)).getChildAt(0);
        good.performClick();
        AppHost.settle(500);
        TextView title = (TextView) good.findViewById(R.id.tv_item_commodity_title);
        assertTrue(loadedPage(screen).contains("<h1>" + title.getText() + "</h1>"));
    }

    @Test
    public void aFailedNextPageIsAskedForAgainOnTheNextScroll() throws Exception {
        // Tag 72 is never added to the tag list; the category is opened directly with its
        // arguments instead of through a label.
        for (int i = 0; i < 25; i++) {
            addGood(72, 0, "茶盘" + i);
        }
        Activity screen = shopTab();
        CategoryFragment category = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_TITLE", "茶盘");
        args.putInt("EXTRA_TAG_ID", 72);
        category.setArguments(args);
        // The fragment is opened by posting an OpenFragmentEvent on the default EventBus once the
        // main screen is up.
        EventBus.getDefault().post(new OpenFragmentEvent(category));
        AppHost.settle(1500);
        SalonCommodityAdapter goods = goods(category);
        RecyclerView list = (RecyclerView) category.getView().findViewById(R.id.rv_layout);
        assertEquals(20, goods.getCommodityCount());

        String api = System.getProperty("linglong.baseUrl");
        // Port 1 on the local host refuses connections, so the next-page request fails; the old
        // base address is put back in finally even if loading throws.
        System.setProperty("linglong.baseUrl", "http://127.0.0.1:1/api/");
        try {
            list.scrollToPosition(goods.getItemCount() - 1);
            AppHost.settle(1500);
        } finally {
            System.setProperty("linglong.baseUrl", api);
        }
        // After the failed request the list still holds the first 20 goods.
        assertEquals(20, goods.getCommodityCount());
        list.scrollToPosition(0);
        AppHost.settle(300);
        // A new scroll to the end must ask for the page again; reaching 25 shows it was retried.
        list.smoothScrollToPosition(goods.getItemCount() - 1);
        AppHost.settle(1500);
        assertEquals(25, goods.getCommodityCount());
    }

    /** The page that the top web page loaded, fetched from its address on the stand-in. */
    private static String loadedPage(Activity screen) throws Exception {
        String url = shadowOf((WebView) top(screen).getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        // The address is checked against the backend's page URL before it is fetched and is used
        // as the failure message; readAllBytes needs Java 9 or later.
        assertTrue(url, url.startsWith(AppHost.startBackend().pageUrl()));
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void recommendHeaderOpensTheEarlierSalonsWithTheirGoods() throws Exception {
        // A new salon with one good under tag 1, expected to lead the earlier salons.
        ContentStore.Salon salon = addSalon("茶器往事");
        addGood(1, salon.id, "旧茶壶");
        Activity screen = shopTab();

        // Row type 1 is the recommended salon; its header opens the earlier salons.
        shopRow(screen, 1).findViewById(R.id.fl_recommend_top).performClick();
        AppHost.settle(1500);

        SupportFragment previous = top(screen);
        assertTrue(previous instanceof PreviousListFragment);
        CommodityNormal first = goods(previous).getItems().get(0);
        // The first item is expected to be of type 2, flagged as first data, and to carry the
        // salon together with its goods.
        assertEquals(2, first.getType());
        assertTrue(first.isFirstData());
        assertEquals("茶器往事", first.getCommodityAndSalon().getEcommerce().getTitle());
        assertEquals("旧茶壶", first.getCommodityAndSalon().getCommodity().get(0).getTitle());
    }

    @Test
    public void aRecycledRecommendRowShowsOnlyItsOwnHeaderOrClosingLine() throws Exception {
        // Two salons, each with one good, so the recommend list holds a first and a last salon
        // entry.
        addGood(1, addSalon("茶叶铺").id, "岩茶");
        addGood(1, addSalon("瓷器铺").id, "青瓷碗");
        Activity screen = shopTab();
        RecyclerView shop = (RecyclerView) screen.findViewById(R.id.rv_list);
        SalonCommodityAdapter adapter = (SalonCommodityAdapter) shop.getAdapter();
        int first = -1;
        int last = -1;
        // With else-if, an item flagged both first and last only sets first; if no item is
        // flagged, the index stays -1 and position 0 is bound.
        for (int i = 0; i < adapter.getCommodityCount(); i++) {
            CommodityNormal item = adapter.getItems().get(i);
            if (item.getType() == 1 && item.getCommodityAndSalon().isFirst()) {
                first = i;
            } else if (item.getType() == 1 && item.getCommodityAndSalon().isLast()) {
                last = i;
            }
        }
        // One type-1 holder is bound to several positions in turn, the way RecyclerView reuses a
        // row while scrolling.
        BaseCommodityAdapter.BaseViewHolder row = adapter.onCreateViewHolder(shop, 1);
        // Adapter positions are one past the index in getItems, the same offset shopRow uses.
        adapter.onBindViewHolder(row, first + 1);
        // Binding the last salon after the first must hide the header and show the closing line;
        // binding the first again must hide that line.
        adapter.onBindViewHolder(row, last + 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.fl_recommend_top).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_recommend_text).getVisibility());
        adapter.onBindViewHolder(row, first + 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tv_recommend_text).getVisibility());
    }

    @Test
    public void shopSearchFindsGoodsByNameOrSaysThereAreNone() throws Exception {
        addGood(2, 0, "紫砂小杯");
        Activity screen = shopTab();
        screen.findViewById(R.id.ll_search).performClick();
        AppHost.settle(500);
        SupportFragment search = top(screen);
        assertTrue(search instanceof SearchFragment);
        SearchView box = (SearchView) search.getView().findViewById(R.id.search_view);

        // Passing true submits the query as well as setting it.
        box.setQuery("紫砂", true);
        AppHost.settle(1500);
        assertEquals(1, goods(search).getCommodityCount());
        assertEquals("紫砂小杯", goods(search).getItems().get(0).getTitle());

        // A query that matches nothing must empty the list and show tv_empty.
        box.setQuery("没有这种货", true);
        AppHost.settle(1500);
        assertEquals(0, goods(search).getCommodityCount());
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void salonPageOpensItsGoodsListAndAGoodOpensItsPage() throws Exception {
        // Starts from a new, empty Account before opening the salon page.
        Account.setAccount(new Account());
        ContentStore.Salon salon = addSalon("一壶好茶");
        ContentStore.Commodity good = addGood(1, salon.id, "白瓷盖碗");
        addGood(1, salon.id, "竹茶则");
        Activity screen = shopTab();
        // The salon icon starts another activity, which follow returns.
        shopRow(screen, 1).findViewById(R.id.iv_salon_icon).performClick();
        Activity salonPage = new AppHost().follow(screen);
        WebView view = (WebView) salonPage.findViewById(R.id.xWalkView);
        ((XWalkView.Bridge) shadowOf(view).getJavascriptInterface("__xwalk_bridge_linglong"))
                .invoke("callAndroid", new JSONArray().put("openShopInfoDetail").put("{}").toString());
        // The bridge call above acts as the page's script asking for openShopInfoDetail with an
        // empty JSON object; follow returns the activity it starts.
        Activity products = new AppHost().follow(salonPage);

        assertTrue(products instanceof ProductsListActivity);
        ListView list = (ListView) products.findViewById(R.id.products_list);
        // Both goods of the salon are listed; clicking position 0 should open the first one added.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Activity page = new AppHost().follow(products);
        assertTrue(page instanceof H5Activity);
        assertEquals(good.url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void officialNoticesOpenTheirWebPageAndTheMedalPage() throws Exception {
        Store store = AppHost.startBackend().store();
        Store.User me = AppHost.signIn("13900001003");
        // Two notices for the signed-in user: this one carries only its text, the next also a web
        // address.
        store.addMessage(me.id, 5, 35, store.duty()).message = "领取勋章";
        Store.Message guide = store.addMessage(me.id, 5, 21, store.duty());
        guide.message = "玩转指南";
        guide.url = "http://help.example/guide.html";
        // Launched after the notices are added so the notice list loads them.
        Activity screen = new AppHost().launch();
        screen.findViewById(R.id.tab_notification).performClick();
        AppHost.settle(1000);
        screen.findViewById(R.id.linglongnotify_wrapper).performClick();
        AppHost.settle(1500);
        SupportFragment notices = top(screen);

        notice(notices, "玩转指南").performClick();
        AppHost.settle(500);
        SupportFragment page = top(screen);
        assertTrue(page instanceof WebFragment);
        // The expected title is a fixed string, not the notice text.
        assertEquals("玲珑一分钟玩转指南", ((TextView) page.getView().findViewById(R.id.titlebar_title)).getText().toString());
        assertEquals(guide.url, shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl());

        // Goes back from the web page to the notice list before the next notice is clicked.
        page.getView().findViewById(R.id.titlebar_left_img_btn).performClick();
        AppHost.settle(500);
        notice(top(screen), "领取勋章").performClick();
        Activity medal = new AppHost().follow(screen);
        assertTrue(medal instanceof MedalH5Activity);
        String url = shadowOf((WebView) medal.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The medal page address must start with JOIN_ALWAYS_URL plus a query and carry the
        // signed-in user's token.
        assertTrue(url, url.startsWith(AppConstants.JOIN_ALWAYS_URL + "?") && url.contains("token=" + me.token));
    }

    /** The row of a notice list that shows the text. */
    private static View notice(SupportFragment notices, String text) {
        ListView list = (ListView) notices.getView().findViewById(R.id.lv_message_list);
        // Only rows laid out at the time are searched; a notice off screen is not found and the
        // error names its text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no notice " + text);
    }

    /** The first row of the shop list of a type (1 recommended salon, 3 categories, 4 presale, 5 label), brought on screen. */
    private static View shopRow(Activity screen, int type) {
        RecyclerView shop = (RecyclerView) screen.findViewById(R.id.rv_list);
        SalonCommodityAdapter adapter = (SalonCommodityAdapter) shop.getAdapter();
        int row = 0;
        // Finds the first item of the type; its row sits one adapter position later.
        while (adapter.getItemType(row) != type) {
            row++;
        }
        // Brought on screen first, since findViewHolderForAdapterPosition returns null for rows
        // that are not laid out.
        shop.scrollToPosition(row + 1);
        AppHost.settle(300);
        return shop.findViewHolderForAdapterPosition(row + 1).itemView;
    }

    private static ImageView remindIcon(Activity screen) {
        // The remind icon sits in the first presale row, type 4.
        return (ImageView) shopRow(screen, 4).findViewById(R.id.tv_remind_me);
    }

    private static int drawable(ImageView icon) {
        // Compares icons by the resource id the drawable was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void presaleReminderIsKeptAndShownAgainAfterAReload() throws Exception {
        AppHost.signIn("13900001001");
        Activity screen = shopTab();
        // The icon starts as remind_me for this user.
        assertEquals(R.drawable.remind_me, drawable(remindIcon(screen)));
        remindIcon(screen).performClick();
        AppHost.settle(1000);

        // A fresh launch shows the reminder is kept by the backend, not just in the view; a second
        // click and reload switch it off again.
        screen = shopTab();
        assertEquals(R.drawable.reminded, drawable(remindIcon(screen)));
        remindIcon(screen).performClick();
        AppHost.settle(1000);

        screen = shopTab();
        assertEquals(R.drawable.remind_me, drawable(remindIcon(screen)));
    }

    @Test
    public void presaleCountdownsRunWithoutDailySpecials() throws Exception {
        List<ContentStore.DailySpecial> specials;
        synchronized (content) {
            // Daily specials are copied out and cleared under the lock, then restored in finally
            // so later tests still see them.
            specials = new ArrayList<>(content.dailySpecials);
            content.dailySpecials.clear();
        }
        try {
            TextView countdown = (TextView) shopRow(shopTab(), 4).findViewById(R.id.timerView);
            String before = countdown.getText().toString();
            // The countdown text must change during the wait.
            AppHost.settle(2000);
            assertFalse(before.equals(countdown.getText().toString()));
        } finally {
            synchronized (content) {
                content.dailySpecials.addAll(specials);
            }
        }
    }

    @Test
    public void reminderIsRefusedWithoutALoginAndStaysOff() throws Exception {
        // A new, empty Account, so no one is logged in.
        Account.setAccount(new Account());
        Activity screen = shopTab();
        // The first presale's reminder count before the click; it must be the same afterwards.
        int reminded = content.advances.get(0).reminded.size();

        remindIcon(screen).performClick();
        AppHost.settle(1000);

        assertEquals(reminded, content.advances.get(0).reminded.size());
        assertEquals(R.drawable.remind_me, drawable(remindIcon(screen)));
        // A toast with text must have been shown.
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }
}
