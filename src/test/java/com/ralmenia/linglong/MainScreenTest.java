/*
 * Robolectric tests of the main screen from the app's start: tab switching and the messages dot,
 * screen recreation, feed cards, the update overlay, adverts, start-up work for a signed-in
 * account, the home pages built from labels, and the Discover, shop, Messages and Me tabs. Each
 * test begins signed out with an empty Account, seeds the backend's store and content, launches
 * through AppHost or Robolectric, and closes every screen afterwards. The helpers reach tab and
 * home page fragments through FragmentPagerAdapter tags, send local broadcasts and double taps,
 * and collect the texts of every adapter row, including off-screen ones.
 */
package com.ralmenia.linglong;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.ralmenia.linglong.EM.conversation.ConversationListFragment;
import com.ralmenia.linglong.adapter.SalonCardAdapter;
import com.ralmenia.linglong.adapter.SalonCommodityAdapter;
import com.ralmenia.linglong.adapter.SalonFeedAdapter;
import com.ralmenia.linglong.app.LoginOrRegistActivity;
import com.ralmenia.linglong.app.MainLLActivity;
import com.ralmenia.linglong.app.SalonCardActivity;
import com.ralmenia.linglong.backend.BackendServer;
import com.ralmenia.linglong.backend.ContentStore;
import com.ralmenia.linglong.backend.Store;
import com.ralmenia.linglong.component.BannerPager;
import com.ralmenia.linglong.event.BottomBarEvent;
import com.ralmenia.linglong.fragment.CategoryFragment;
import com.ralmenia.linglong.fragment.FavoriteMessageFragment;
import com.ralmenia.linglong.fragment.FollowingFragment;
import com.ralmenia.linglong.fragment.HomeFragment;
import com.ralmenia.linglong.fragment.LabelSalonFragment;
import com.ralmenia.linglong.fragment.MainFragment;
import com.ralmenia.linglong.fragment.MeFragment;
import com.ralmenia.linglong.fragment.RecommendFragment;
import com.ralmenia.linglong.fragment.UserInfoFragment;
import com.ralmenia.linglong.web.SalonDetailWebActivity;
import com.ralmenia.linglong.fragment.SpecialTopicFragment;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.dao.LocalSalonDraft;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.SalonCard;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.widget.ImageCycleView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import me.yokeyword.fragmentation.SupportActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its five tabs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Taken per test instance; store and content are the backend's data, which tests change
     * directly.
     */
    private final BackendServer backend = AppHost.startBackend();
    private final Store store = backend.store();
    private final ContentStore content = backend.content();

    @Before
    public void signedOut() {
        // An empty Account means signed out; tests that need an account call AppHost.signIn.
        Account.setAccount(new Account());
    }

    @After
    public void leaveTheApp() {
        AppHost.closeAll();
    }

    @Test
    public void tabsSwitchAndTheMessagesDotFollowsBroadcasts() throws Exception {
        AppHost.signIn("13900000501");
        Activity screen = new AppHost().launch();
        MainFragment main = main(screen);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        // A launch always lands on the home tab.
        assertEquals(MainFragment.TAB_HOME, pager.getCurrentItem());

        screen.findViewById(R.id.tab_commodity).performClick();
        assertEquals(MainFragment.TAB_COMMODITY, pager.getCurrentItem());
        screen.findViewById(R.id.tab_me).performClick();
        assertEquals(MainFragment.TAB_ME, pager.getCurrentItem());
        // A smooth swipe to Discover; after settling, the bottom radio group must follow the page.
        pager.setCurrentItem(MainFragment.TAB_DISCOVER, true);
        AppHost.settle(500);
        assertEquals(R.id.tab_discover, ((RadioGroup) screen.findViewById(R.id.tab_container)).getCheckedRadioButtonId());

        // A new message shows the dot on the messages tab icon, the clear broadcast removes it and
        // the set broadcast shows it again.
        broadcast("ACTION_NEW_MESSAGE");
        assertEquals(R.drawable.tab_notification_with_indicator, notificationIcon(screen));
        broadcast(MainFragment.ACTION_CLEAR_MSG_ICON);
        assertEquals(R.drawable.tab_notification, notificationIcon(screen));
        broadcast(MainFragment.ACTION_SET_MSG_ICON);
        assertEquals(R.drawable.tab_notification_with_indicator, notificationIcon(screen));
        // Opening the Messages tab clears the dot, and later messages add none while that tab
        // stays open.
        screen.findViewById(R.id.tab_notification).performClick();
        assertEquals(MainFragment.TAB_NOTIFICATION, pager.getCurrentItem());
        assertEquals(R.drawable.tab_notification, notificationIcon(screen));
        broadcast("ACTION_NEW_MESSAGE");
        assertEquals("no dot while the Messages tab is open", R.drawable.tab_notification, notificationIcon(screen));

        // A new-salon broadcast returns the pager to home while MainFragment stays added.
        broadcast("ACTION_NEW_SALON_PUBLISH");
        assertEquals(MainFragment.TAB_HOME, pager.getCurrentItem());
        assertTrue(main.isAdded());
    }

    @Test
    public void aSwipedToTabIsTrackedUnderItsOwnName() throws Exception {
        AppHost.signIn("13900000511");
        Activity screen = new AppHost().launch();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        // Indexed from TAB_COMMODITY: at tab == TAB_COMMODITY the expected name is names[0],
        // "好货页面", so the tabs from commodity to me must be three consecutive values.
        String[] names = {"好货页面", "消息页", "我的个人页"};
        for (int tab = MainFragment.TAB_COMMODITY; tab <= MainFragment.TAB_ME; tab++) {
            pager.setCurrentItem(tab, true);
            AppHost.settle(500);
            // Every swiped-to tab must report its own page name.
            assertEquals(names[tab - MainFragment.TAB_COMMODITY], LinglongApplication.getInstance().getCurrentPageName());
        }
    }

    @Test
    public void theMainScreenBuildsItsViewAgainAndLeavesBeforeTheLabelsAnswer() {
        // Built without AppHost and without a signed-in account.
        ActivityController<MainLLActivity> controller = Robolectric.buildActivity(MainLLActivity.class).setup();
        AppHost.settle(1000);
        FragmentManager fm = controller.get().getSupportFragmentManager();
        MainFragment main = main(controller.get());
        // Detaching and attaching with commitNow destroys the fragment's view and builds it again
        // at once.
        fm.beginTransaction().detach(main).commitNow();
        fm.beginTransaction().attach(main).commitNow();
        AppHost.settle(1000);
        // The event is posted after the rebuild, so it must reach the rebuilt view.
        EventBus.getDefault().post(new BottomBarEvent(View.GONE));
        assertEquals(View.GONE, main.getView().findViewById(R.id.ll_snap_up_bottom_bar).getVisibility());
        controller.pause().stop().destroy();

        // the home tab's label request answers after the screen is gone
        RequestQueue network = LinglongApplication.getInstance().getRequestQueue();
        // With the queue stopped, the labels request made by the next screen cannot be answered
        // before that screen is destroyed. start() in finally sends it afterwards, and the final
        // settle lets its answer arrive with no screen left.
        network.stop();
        try {
            Robolectric.buildActivity(MainLLActivity.class).setup().pause().stop().destroy();
        } finally {
            network.start();
        }
        AppHost.settle(1000);
    }

    @Test
    public void theCurrentTabOutlivesARecreatedScreen() {
        ActivityController<MainLLActivity> controller = Robolectric.buildActivity(MainLLActivity.class).setup();
        AppHost.settle(1000);
        controller.get().findViewById(R.id.tab_discover).performClick();

        // After recreation the pager must restore the Discover tab.
        controller.recreate();
        AppHost.settle(1000);

        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.view_pager);
        assertEquals(MainFragment.TAB_DISCOVER, pager.getCurrentItem());
        controller.pause().stop().destroy();
    }

    @Test
    public void aDoubleTapRefreshesTheRecommendPageOfARecreatedScreen() {
        ActivityController<MainLLActivity> controller = Robolectric.buildActivity(MainLLActivity.class).setup();
        AppHost.settle(1000);
        controller.recreate();
        AppHost.settle(1000);

        // The salon is created after the first load, so only a refresh of the recommend page can
        // show it.
        content.addSalon(store.findByPhone("19900000001").id, "重建后双击才出现的沙龙", 0, 2, "", "[]", "[]");
        // A double tap on the home tab refreshes the recommend page, here on the recreated screen.
        doubleTap(controller.get().findViewById(R.id.tab_home));
        AppHost.settle(1000);
        assertTrue(listTexts(home(controller.get(), 0)).contains("重建后双击才出现的沙龙"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aFeedCardOpensItsSalonThroughTheMainScreen() throws Exception {
        Store.User author = AppHost.signIn("13900000502");
        ContentStore.Salon salon = content.addSalon(author.id, "卡片点开的沙龙", 0, 3, "", "[]", "[]");
        Activity screen = new AppHost().launch();

        ListView feed = (ListView) home(screen, 0).getView().findViewById(R.id.lv_list);
        // The new salon is the feed's first row.
        assertEquals("卡片点开的沙龙", ((TextView) feed.getChildAt(0).findViewById(R.id.tv_salon_title)).getText().toString());
        feed.getChildAt(0).findViewById(R.id.item_root).performClick();
        AppHost.settle(500);

        // SalonDetailFragment hands the salon to its detail screen
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SalonDetailWebActivity.class.getName(), opened.getComponent().getClassName());
        // The detail screen receives the salon's id as "extra_salon_id".
        assertEquals(salon.id, opened.getIntExtra("extra_salon_id", 0));
    }

    @Test
    public void recommendationCardsShowAsSalonCards() throws Exception {
        Activity screen = new AppHost().launch();
        // The adapter is fed directly with parsed cards of ama_type 4 and 5, each carrying one
        // empty salon or user.
        SalonCardAdapter adapter = new SalonCardAdapter(screen);
        Gson gson = new Gson();
        adapter.setCards(Arrays.asList(
                gson.fromJson("{\"ama_type\":4,\"salon_title\":\"推荐的沙龙\",\"salons\":[{}]}", SalonCard.class),
                gson.fromJson("{\"ama_type\":5,\"salon_title\":\"推荐的用户\",\"users\":[{}]}", SalonCard.class)));
        ListView list = new ListView(screen);
        for (int i = 0; i < 2; i++) {
            TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.tv_salon_title);
            // Row 0 shows the salon card's title and row 1 the user card's.
            assertEquals(i == 0 ? "推荐的沙龙" : "推荐的用户", title.getText().toString());
        }
    }

    @Test
    public void homeHasRecommendFollowingAndOnePagePerLabel() throws Exception {
        Store.User me = AppHost.signIn("13900000503");
        Store.User friend = store.register("13900000504", "123456", "老朋友");
        // Relation 1 means the signed-in account follows the friend.
        store.setRelation(me, friend, 1);
        content.addSalon(friend.id, "朋友开的茶话会", 0, 5, "", "[]", "[]");
        content.addSalon(friend.id, "只在旅行页的沙龙", 0, 4, "", "[]", "[]");
        Activity screen = new AppHost().launch();

        ViewPager pages = (ViewPager) main(screen).getView().findViewById(R.id.pager);
        // Two fixed pages, recommend and following, then one page per label; page 5 is the label-4
        // page titled "旅行", and page 6 the next label's.
        assertEquals(2 + store.labels().size(), pages.getAdapter().getCount());
        assertEquals("推荐", pages.getAdapter().getPageTitle(0));
        assertEquals("关注", pages.getAdapter().getPageTitle(1));
        assertEquals("旅行", pages.getAdapter().getPageTitle(5));
        assertTrue(home(screen, 0) instanceof RecommendFragment);
        assertTrue(home(screen, 1) instanceof FollowingFragment);
        assertTrue(home(screen, 5) instanceof LabelSalonFragment);
        assertTrue(listTexts(home(screen, 1)).contains("朋友开的茶话会"));
        assertTrue(listTexts(home(screen, 5)).contains("只在旅行页的沙龙"));
        // A salon under label 4 must not show on the next label's page.
        assertFalse(listTexts(home(screen, 6)).contains("只在旅行页的沙龙"));
    }

    @Test
    public void aRecycledFollowingRowOpensOnlyWhatItsNewCardShows() throws Exception {
        Activity screen = new AppHost().launch();
        // Drains the activities the start opened, so the later null check sees only what the row's
        // clicks start.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // what the start opened
        }
        SalonFeedAdapter adapter = new SalonFeedAdapter(screen);
        Gson gson = new Gson();
        // Cards of types 6, 1 and 3 with distinct salon, creator and post ids.
        adapter.replaceData(new ArrayList<>(Arrays.asList(
                gson.fromJson("{\"type\":6,\"salon_id\":11,\"salon_creater_id\":21}", SalonCard.class),
                gson.fromJson("{\"type\":1,\"salon_id\":12,\"salon_creater_id\":22,\"post_id\":32,\"post_creater_id\":42,\"post_content\":\"帖\"}", SalonCard.class),
                gson.fromJson("{\"type\":3,\"salon_id\":13,\"post_creater_id\":43,\"post_content\":\"帖\"}", SalonCard.class))));
        ListView list = new ListView(screen);
        // One row view is reused for all three cards, as a list recycles it; handlers bound for an
        // earlier card must not remain.
        View row = adapter.getView(0, null, list);
        adapter.getView(1, row, list);
        row.performClick();
        adapter.getView(2, row, list);
        row.findViewById(R.id.tv_description).performClick();
        AppHost.settle(500);
        // Neither the bare row nor the description starts an activity.
        assertEquals("the bare row and the description open nothing", null, shadowOf(screen).getNextStartedActivity());

        // Bound back to card 1, whose salon creator is 22 and post creator 42; the avatar must
        // open the profile of 22.
        adapter.getView(1, row, list);
        row.findViewById(R.id.hiv_avatar).performClick();
        AppHost.settle(500);
        Fragment top = ((SupportActivity) screen).getTopFragment();
        assertTrue(top instanceof UserInfoFragment);
        assertEquals("the salon creator shown on the card", 22, top.getArguments().getInt("extra_user_id"));
    }

    @Test
    public void aNewerReleaseShowsTheUpdateOverlay() throws Exception {
        // The release is changed in place and reset to 1.0 in finally, so later launches see no
        // update.
        Store.Release release = store.release();
        release.version = "2.0";
        release.upinfo = "修复了若干问题";
        release.appurl = backend.rootUrl() + "app.apk";
        try {
            Activity screen = new AppHost().launch();
            TextView content = (TextView) screen.findViewById(R.id.tv_version_content);
            assertEquals("修复了若干问题", content.getText().toString());
            assertEquals("快点更新吧", text(screen, R.id.tv_right_btn));
            View box = (View) content.getParent();
            // The update box must be shorter than its dimmed parent.
            assertTrue("the box sits in the dimmed screen", box.getHeight() < ((View) box.getParent()).getHeight());
            screen.findViewById(R.id.tv_left_btn).performClick();
            // The left button hides the whole overlay, the box's grandparent.
            assertEquals(View.GONE, ((View) box.getParent().getParent()).getVisibility());

            // A minimum version of 2.0 makes the update forced: no left button, and the right
            // button reads "好的".
            release.minVersion = "2.0";
            screen = new AppHost().launch();
            assertEquals(View.GONE, screen.findViewById(R.id.tv_left_btn).getVisibility());
            assertEquals("好的", text(screen, R.id.tv_right_btn));
            screen.findViewById(R.id.tv_right_btn).performClick();
            // Starting the update shows the update_started toast.
            assertEquals(screen.getString(R.string.update_started), ShadowToast.getTextOfLatestToast());
        } finally {
            release.version = "1.0";
            release.minVersion = "1.0";
        }
    }

    @Test
    public void adverts() throws Exception {
        // A one-byte file stands in as an advert image present on the device.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "advert.png");
        Files.write(image.toPath(), new byte[]{1});
        // Two adverts: the first points at a path with no file, the second at the written file;
        // the advert's click is expected to open the second's URL.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "KEY_ADVERT_POP",
                "[{\"nativePath\":\"/no/such.png\",\"url\":\"https://ad.example/gone\"},"
                        + "{\"nativePath\":\"" + image.getPath() + "\",\"url\":\"https://ad.example/pop\"}]");
        Activity screen = new AppHost().launch();

        View advert = screen.findViewById(R.id.wrapper_advance);
        assertEquals(View.VISIBLE, advert.getVisibility());
        screen.findViewById(R.id.ll_advert).performClick();
        assertEquals("https://ad.example/pop", shadowOf(screen).getNextStartedActivity().getDataString());
        // Back first closes the advert and leaves the screen open.
        screen.onBackPressed();
        assertEquals(View.GONE, advert.getVisibility());
        assertFalse(screen.isFinishing());

        // With no stored adverts, the ADVER_URL extra alone must open its URL, and no advert layer
        // shows.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "KEY_ADVERT_POP", "");
        Activity opened = new AppHost().start(new Intent(screen, MainLLActivity.class)
                .putExtra(MainFragment.ADVER_URL, "https://ad.example/start"));
        assertEquals("https://ad.example/start", shadowOf(opened).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, opened.findViewById(R.id.wrapper_advance).getVisibility());
    }

    @Test
    public void startUpWorkOfASignedInAccount() throws Exception {
        Store.User me = AppHost.signIn("13900000505");
        // Server-side settings and profile are changed before launch; start-up must store
        // pushSetting3 as 0 and pushSetting7 as 1, and take the new name.
        me.push[3] = 0;
        me.info.name = "改过的名字";
        // A new follower must show the attention flag on the Messages tab.
        store.setRelation(store.register("13900000506", "123456", "新粉丝"), me, 1);
        // A draft kept on the device must be uploaded to the account and then deleted locally.
        LocalSalonDraft draft = new LocalSalonDraft();
        draft.setTitle("设备上的草稿");
        draft.setContent("[]");
        LinglongApplication.getInstance().getDaoSession().getLocalSalonDraftDao().insertOrUpdate(draft);
        // A contact whose number contains spaces; it must be uploaded under the digits alone,
        // "13900000599".
        Robolectric.setupContentProvider(ProfilesTest.Contacts.class, ContactsContract.AUTHORITY);
        ContentValues contact = new ContentValues();
        contact.put(Phone.DISPLAY_NAME, "通讯录里的朋友");
        contact.put(Phone.NUMBER, "139 0000 0599");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, contact);

        Activity screen = new AppHost().launch();
        // Start-up work runs in the background, so the test settles for 2 s before checking.
        AppHost.settle(2000);

        Context app = RuntimeEnvironment.getApplication();
        assertEquals(0, PrefsUtils.getInt(app, "pushSetting3", -1));
        assertEquals(1, PrefsUtils.getInt(app, "pushSetting7", -1));
        assertEquals("改过的名字", Account.getAccount().getInfo().getName());
        assertEquals(me.uuid, PrefsUtils.getString(app, "duiuuid", ""));
        assertEquals(R.drawable.tab_notification_with_indicator, notificationIcon(screen));
        assertEquals(View.VISIBLE, tab(screen, MainFragment.TAB_NOTIFICATION).getView()
                .findViewById(R.id.iv_attention_flag).getVisibility());
        assertEquals("设备上的草稿", content.drafts(me.id).get(0).title);
        assertTrue(LinglongApplication.getInstance().getDaoSession().getLocalSalonDraftDao().loadAll().isEmpty());
        assertEquals("通讯录里的朋友", me.contacts.get("13900000599"));
    }

    @Test
    public void homeUsesTheCachedLabelsOfflineAndRefreshesOnDoubleTap() throws Exception {
        Activity screen = new AppHost().launch();
        ViewPager pages = (ViewPager) main(screen).getView().findViewById(R.id.pager);
        // Signed out, page 1 carries a label title instead of the following page.
        assertEquals("娱乐", pages.getAdapter().getPageTitle(1));
        assertTrue("signed out, page 1 is the first label's", home(screen, 1) instanceof LabelSalonFragment);

        content.addSalon(store.findByPhone("19900000001").id, "双击后才出现的沙龙", 0, 2, "", "[]", "[]");
        // The salon is added after loading, so it is absent until the double tap refreshes page 0.
        assertFalse(listTexts(home(screen, 0)).contains("双击后才出现的沙龙"));
        doubleTap(screen.findViewById(R.id.tab_home));
        AppHost.settle(1000);
        assertTrue(listTexts(home(screen, 0)).contains("双击后才出现的沙龙"));

        String api = System.getProperty("linglong.baseUrl");
        // Port 1 on localhost refuses connections, so the new screen gets no label answer from the
        // API and must build its pages from stored labels.
        System.setProperty("linglong.baseUrl", "http://127.0.0.1:1/api/");
        try {
            screen = new AppHost().start(new Intent(screen, MainLLActivity.class));
            AppHost.settle(2000);
        } finally {
            System.setProperty("linglong.baseUrl", api);
        }
        pages = (ViewPager) main(screen).getView().findViewById(R.id.pager);
        // Without the following page there is one page plus one per label; the last, at index
        // labels().size(), is "其他".
        assertEquals(1 + store.labels().size(), pages.getAdapter().getCount());
        assertEquals("其他", pages.getAdapter().getPageTitle(store.labels().size()));
    }

    @Test
    public void discoverListsTheSpecialTopics() throws Exception {
        ContentStore.Topic topic = new ContentStore.Topic();
        topic.id = 900001;
        topic.title = "秋天的专题";
        topic.img = "topic.png";
        content.topics.add(topic);
        Activity screen = new AppHost().launch();
        screen.findViewById(R.id.tab_discover).performClick();
        AppHost.settle(500);

        ListView list = (ListView) tab(screen, MainFragment.TAB_DISCOVER).getView().findViewById(R.id.lv_list);
        // The new topic is the first Discover row.
        assertEquals("秋天的专题", ((TextView) list.getChildAt(0).findViewById(R.id.special_title)).getText().toString());
        list.getChildAt(0).findViewById(R.id.wrapper).performClick();
        AppHost.settle(500);

        Fragment top = ((SupportActivity) screen).getTopFragment();
        assertTrue(top instanceof SpecialTopicFragment);
        // Its wrapper opens SpecialTopicFragment, whose KEY_URL ends with the topic's id.
        assertTrue(top.getArguments().getString("KEY_URL").endsWith("specialid=900001"));
    }

    @Test
    public void shopTab() throws Exception {
        Store.User me = AppHost.signIn("13900000507");
        // 25 commodities under tag 99, ids 910000 to 910024, priced 10 to 34.
        for (int i = 0; i < 25; i++) {
            ContentStore.Commodity c = new ContentStore.Commodity();
            c.id = 910000 + i;
            c.tagId = 99;
            c.title = "好货" + i;
            c.img = "goods.png";
            c.url = "shop/goods/" + c.id;
            c.price = 10 + i;
            content.commodities.add(c);
        }
        Activity screen = new AppHost().launch();
        screen.findViewById(R.id.tab_commodity).performClick();
        AppHost.settle(1000);
        View shop = tab(screen, MainFragment.TAB_COMMODITY).getView();

        String texts = AppHost.visibleTexts(screen);
        assertTrue(texts.contains("今日特价：白瓷茶杯"));
        RecyclerView tags = (RecyclerView) shop.findViewById(R.id.cl_tag);
        // The tag row shows one item per content tag.
        assertEquals(content.tags.size(), tags.getAdapter().getItemCount());
        String countdown = ((TextView) shop.findViewById(R.id.timerview_snap_up)).getText().toString();
        AppHost.settle(2000);
        // The snap-up countdown text must change within 2 s.
        assertFalse(countdown.equals(((TextView) shop.findViewById(R.id.timerview_snap_up)).getText().toString()));
        ImageCycleView banner = (ImageCycleView) shop.findViewById(R.id.image_cycle_view);
        assertEquals("欢迎来到玲珑", banner.getViewPager().getChildAt(0).getContentDescription());

        RecyclerView goods = (RecyclerView) shop.findViewById(R.id.rv_list);
        SalonCommodityAdapter adapter = (SalonCommodityAdapter) goods.getAdapter();
        int before = adapter.getCommodityCount();
        // Scrolling to the last item must load more commodities.
        goods.smoothScrollToPosition(adapter.getItemCount() - 1);
        AppHost.settle(1500);
        assertTrue(adapter.getCommodityCount() > before);

        // Finds the first item of type 1. The row after it must show the recommended text, so
        // adapter positions run one past item indexes; with no such item the loop throws.
        int recommend = 0;
        while (adapter.getItems().get(recommend).getType() != 1) {
            recommend++;
        }
        goods.scrollToPosition(recommend + 1);
        AppHost.settle(300);
        assertTrue(AppHost.visibleTexts(screen).contains("一道家常菜的秘诀"));

        goods.scrollToPosition(0);
        AppHost.settle(300);
        ContentStore.Advance advance = content.advances.get(0);
        int row = 0;
        // The first item carrying advances; its row at row + 1 holds the remind button.
        while (adapter.getItems().get(row).getAdvances() == null) {
            row++;
        }
        goods.scrollToPosition(row + 1);
        AppHost.settle(300);
        ImageView remind = (ImageView) goods.findViewHolderForAdapterPosition(row + 1).itemView.findViewById(R.id.tv_remind_me);
        remind.performClick();
        AppHost.settle(1000);
        // The click must add the account to the advance's reminders and switch the icon to
        // reminded.
        assertTrue(advance.reminded.contains(me.id));
        assertEquals(R.drawable.reminded, shadowOf(remind.getDrawable()).getCreatedFromResId());

        tags.getChildAt(0).findViewById(R.id.wrapper).performClick();
        AppHost.settle(300);
        Fragment top = ((SupportActivity) screen).getTopFragment();
        assertTrue(top instanceof CategoryFragment);
        // The first tag opens CategoryFragment with that tag's tagid.
        assertEquals(content.tags.get(0).tagid, top.getArguments().getInt("EXTRA_TAG_ID"));
    }

    @Test
    public void aBannerPagerPlaysByItselfAndAgainAfterASwipe() throws Exception {
        // A second banner gives the pager two pages; it is removed in finally.
        ContentStore.Banner second = new ContentStore.Banner();
        second.id = 900002;
        second.img = "banner2.png";
        second.title = "第二张";
        synchronized (content) {
            content.banners.add(second);
        }
        try {
            Activity screen = new AppHost().launch();
            // A BannerPager built with true is added to the content view at 400 by 200 px.
            BannerPager banners = new BannerPager(screen, true);
            ((ViewGroup) screen.findViewById(android.R.id.content)).addView(banners, new ViewGroup.LayoutParams(400, 200));
            // After 3.5 s it must have moved by itself from page 0 to page 1.
            AppHost.settle(3500);
            assertEquals(1, banners.getCurrentItem());

            // a swipe to the left, which the pager takes over from the page under the finger
            long down = SystemClock.uptimeMillis();
            // Down at x 300, moves to 200 and 100, up at 50, each 20 ms apart: a leftward drag of
            // 250 px.
            int[][] steps = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200},
                    {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 50}};
            for (int i = 0; i < steps.length; i++) {
                MotionEvent event = MotionEvent.obtain(down, down + 20 * i, steps[i][0], steps[i][1], 100, 0);
                banners.dispatchTouchEvent(event);
                event.recycle();
            }
            AppHost.settle(500);
            int swipedTo = banners.getCurrentItem();
            AppHost.settle(3000);
            // With two pages, play after the swipe must move to the other page: 1 - swipedTo maps
            // 0 to 1 and 1 to 0.
            assertEquals(1 - swipedTo, banners.getCurrentItem());
        } finally {
            synchronized (content) {
                content.banners.remove(second);
            }
        }
    }

    @Test
    public void messagesTab() throws Exception {
        Store.User me = AppHost.signIn("13900000508");
        // A chat message from the duty account to the signed-in account.
        store.addChat("linglong_" + Store.DUTY_ID, "linglong_" + me.id, "欢迎来到玲珑");
        Activity screen = new AppHost().launch();
        EMConversation official = EMChatManager.getInstance().getConversation("linglong_" + Store.DUTY_ID);
        // Waits up to 50 settles for the official conversation to count the message as unread.
        for (int i = 0; i < 50 && official.getUnreadMsgCount() == 0; i++) {
            AppHost.settle(100);
        }
        // Starts the main screen again so the Messages tab reflects the unread message.
        screen = new AppHost().start(new Intent(screen, MainLLActivity.class));
        screen.findViewById(R.id.tab_notification).performClick();
        AppHost.settle(1000);
        Fragment messages = tab(screen, MainFragment.TAB_NOTIFICATION);
        View page = messages.getView();

        assertTrue(messages.getChildFragmentManager().findFragmentByTag("conversation") instanceof ConversationListFragment);
        assertEquals("玲珑值日生", ((TextView) page.findViewById(R.id.tv_official)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.msg_official_count)).getText().toString());

        // A message of extra_type 6 sets the collection flag and leaves the interaction flag off.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("ACTION_NEW_MESSAGE").putExtra("extra_type", 6));
        AppHost.settle(100);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_collection_flag).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.iv_interact_flag).getVisibility());
        page.findViewById(R.id.ll_collection).performClick();
        AppHost.settle(500);
        assertTrue(((SupportActivity) screen).getTopFragment() instanceof FavoriteMessageFragment);
        assertEquals(View.GONE, page.findViewById(R.id.iv_collection_flag).getVisibility());
        // Opening collections hides the flag and stores MSG_COLLECTION_FLAG as false.
        assertFalse(PrefsUtils.getBoolean("MSG_COLLECTION_FLAG", true));
    }

    @Test
    public void meTabIsMyOwnProfile() throws Exception {
        Store.User me = AppHost.signIn("13900000509");
        content.addSalon(me.id, "我自己的沙龙", 0, 1, "", "[]", "[]");
        Activity screen = new AppHost().launch();
        View profile = tab(screen, MainFragment.TAB_ME).getView();

        assertEquals(me.info.name, ((TextView) profile.findViewById(R.id.tv_nickname)).getText().toString());
        // The account's own profile hides the back and friend buttons.
        assertEquals(View.GONE, profile.findViewById(R.id.iv_back).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.user_friend_btn).getVisibility());

        ListView feed = (ListView) home(screen, 0).getView().findViewById(R.id.lv_list);
        // The avatar on the account's own salon opens MeFragment with the account's name.
        feed.getChildAt(0).findViewById(R.id.hiv_avatar).performClick();
        AppHost.settle(1000);
        Fragment top = ((SupportActivity) screen).getTopFragment();
        assertTrue(top instanceof MeFragment);
        assertEquals(me.info.name, ((TextView) top.getView().findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void meTabSignedOutOpensTheLogin() throws Exception {
        Activity screen = new AppHost().launch();
        screen.findViewById(R.id.tab_me).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        // Signed out, the Me tab starts the login screen.
        assertEquals(LoginOrRegistActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void salonCardScreenShowsOneLabelsSalons() throws Exception {
        Store.User author = AppHost.signIn("13900000510");
        content.addSalon(author.id, "美容页的沙龙", 0, 7, "", "[]", "[]");
        // The screen is opened for label 7 only.
        Activity screen = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SalonCardActivity.class)
                .putExtra("salon_label", 7));
        AppHost.settle(1000);

        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        String texts = AppHost.visibleTexts(screen);
        assertTrue(texts.contains("美容页的沙龙"));
        // A seeded salon from another label must not show.
        assertFalse(texts.contains("周末去哪儿看展？"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.footer_text).getVisibility());
    }

    /** Two taps in quick succession, as a finger makes them. */
    private static void doubleTap(View view) {
        // Two taps at (10, 10): each down-up pair lasts 60 ms, and the second down comes 100 ms
        // after the first up.
        long t = SystemClock.uptimeMillis();
        long[][] steps = {{t, MotionEvent.ACTION_DOWN}, {t + 60, MotionEvent.ACTION_UP},
                {t + 160, MotionEvent.ACTION_DOWN}, {t + 220, MotionEvent.ACTION_UP}};
        for (long[] step : steps) {
            // Each event passes the same time as its down time and its event time.
            MotionEvent event = MotionEvent.obtain(step[0], step[0], (int) step[1], 10, 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void broadcast(String action) {
        LocalBroadcastManager.getInstance(LinglongApplication.getInstance()).sendBroadcast(new Intent(action));
        // Settles after sending so receivers have run before the caller checks.
        AppHost.settle(100);
    }

    private static int notificationIcon(Activity screen) {
        // Index 1 of the compound drawables is the top one; the resource it was created from tells
        // which icon shows.
        Drawable top = ((TextView) screen.findViewById(R.id.tab_notification)).getCompoundDrawables()[1];
        return shadowOf(top).getCreatedFromResId();
    }

    private static MainFragment main(Activity screen) {
        // MainFragment is found by the tag equal to its class name.
        return (MainFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(MainFragment.class.getName());
    }

    private static Fragment tab(Activity screen, int index) {
        // FragmentPagerAdapter's tag for the page at this index of the main pager.
        return main(screen).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index);
    }

    private static Fragment home(Activity screen, int index) {
        HomeFragment home = (HomeFragment) tab(screen, MainFragment.TAB_HOME);
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
    }

    /** The texts of a list page's rows, whether on screen or not. */
    private static String listTexts(Fragment page) {
        ListView list = (ListView) page.getView().findViewById(R.id.lv_list);
        StringBuilder out = new StringBuilder();
        // Builds every row fresh with getView and no recycled view, so rows off screen count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    /**
     * Unlike a visibility check, hidden views are included here; each text is followed by a
     * newline.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
