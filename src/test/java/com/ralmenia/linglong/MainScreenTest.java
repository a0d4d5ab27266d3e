package com.ralmenia.linglong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenia.linglong.app.MainLLActivity;
import com.ralmenia.linglong.backend.BackendServer;
import com.ralmenia.linglong.backend.ContentStore;
import com.ralmenia.linglong.backend.Store;
import com.ralmenia.linglong.fragment.FollowingFragment;
import com.ralmenia.linglong.fragment.HomeFragment;
import com.ralmenia.linglong.fragment.LabelSalonFragment;
import com.ralmenia.linglong.fragment.MainFragment;
import com.ralmenia.linglong.fragment.RecommendFragment;
import com.ralmenia.linglong.fragment.SalonDetailFragment;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.dao.LocalSalonDraft;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.utils.PrefsUtils;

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

import me.yokeyword.fragmentation.SupportActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its five tabs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final BackendServer backend = AppHost.startBackend();
    private final Store store = backend.store();
    private final ContentStore content = backend.content();

    @Before
    public void signedOut() {
        Account.setAccount(new Account());
    }

    @Test
    public void tabsSwitchAndTheMessagesDotFollowsBroadcasts() throws Exception {
        AppHost.signIn("13900000501");
        Activity screen = new AppHost().launch();
        MainFragment main = main(screen);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        assertEquals(MainFragment.TAB_HOME, pager.getCurrentItem());

        screen.findViewById(R.id.tab_commodity).performClick();
        assertEquals(MainFragment.TAB_COMMODITY, pager.getCurrentItem());
        screen.findViewById(R.id.tab_me).performClick();
        assertEquals(MainFragment.TAB_ME, pager.getCurrentItem());

        broadcast("ACTION_NEW_MESSAGE");
        assertEquals(R.drawable.tab_notification_with_indicator, notificationIcon(screen));
        broadcast(MainFragment.ACTION_CLEAR_MSG_ICON);
        assertEquals(R.drawable.tab_notification, notificationIcon(screen));
        broadcast(MainFragment.ACTION_SET_MSG_ICON);
        assertEquals(R.drawable.tab_notification_with_indicator, notificationIcon(screen));
        screen.findViewById(R.id.tab_notification).performClick();
        assertEquals(MainFragment.TAB_NOTIFICATION, pager.getCurrentItem());
        assertEquals(R.drawable.tab_notification, notificationIcon(screen));
        broadcast("ACTION_NEW_MESSAGE");
        assertEquals("no dot while the Messages tab is open", R.drawable.tab_notification, notificationIcon(screen));

        broadcast("ACTION_NEW_SALON_PUBLISH");
        assertEquals(MainFragment.TAB_HOME, pager.getCurrentItem());
        assertTrue(main.isAdded());
    }

    @Test
    public void theCurrentTabOutlivesARecreatedScreen() {
        ActivityController<MainLLActivity> controller = Robolectric.buildActivity(MainLLActivity.class).setup();
        AppHost.settle(1000);
        controller.get().findViewById(R.id.tab_discover).performClick();

        controller.recreate();
        AppHost.settle(1000);

        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.view_pager);
        assertEquals(MainFragment.TAB_DISCOVER, pager.getCurrentItem());
    }

    @Test
    public void aFeedCardOpensItsSalonThroughTheMainScreen() throws Exception {
        Store.User author = AppHost.signIn("13900000502");
        ContentStore.Salon salon = content.addSalon(author.id, "卡片点开的沙龙", 0, 3, "", "[]", "[]");
        Activity screen = new AppHost().launch();

        ListView feed = (ListView) home(screen, 0).getView().findViewById(R.id.lv_list);
        assertEquals("卡片点开的沙龙", ((TextView) feed.getChildAt(0).findViewById(R.id.tv_salon_title)).getText().toString());
        feed.getChildAt(0).findViewById(R.id.item_root).performClick();
        AppHost.settle(500);

        Fragment top = ((SupportActivity) screen).getTopFragment();
        assertTrue(top instanceof SalonDetailFragment);
        assertEquals(salon.id, top.getArguments().getInt("extra_salon_id"));
    }

    @Test
    public void homeHasRecommendFollowingAndOnePagePerLabel() throws Exception {
        Store.User me = AppHost.signIn("13900000503");
        Store.User friend = store.register("13900000504", "123456", "老朋友");
        store.setRelation(me, friend, 1);
        content.addSalon(friend.id, "朋友开的茶话会", 0, 5, "", "[]", "[]");
        content.addSalon(friend.id, "只在旅行页的沙龙", 0, 4, "", "[]", "[]");
        Activity screen = new AppHost().launch();

        ViewPager pages = (ViewPager) main(screen).getView().findViewById(R.id.pager);
        assertEquals(2 + store.labels().size(), pages.getAdapter().getCount());
        assertEquals("推荐", pages.getAdapter().getPageTitle(0));
        assertEquals("关注", pages.getAdapter().getPageTitle(1));
        assertEquals("旅行", pages.getAdapter().getPageTitle(5));
        assertTrue(home(screen, 0) instanceof RecommendFragment);
        assertTrue(home(screen, 1) instanceof FollowingFragment);
        assertTrue(home(screen, 5) instanceof LabelSalonFragment);
        assertTrue(listTexts(home(screen, 1)).contains("朋友开的茶话会"));
        assertTrue(listTexts(home(screen, 5)).contains("只在旅行页的沙龙"));
        assertFalse(listTexts(home(screen, 6)).contains("只在旅行页的沙龙"));
    }

    @Test
    public void aNewerReleaseShowsTheUpdateOverlay() throws Exception {
        Store.Release release = store.release();
        release.version = "2.0";
        release.upinfo = "修复了若干问题";
        release.appurl = backend.rootUrl() + "app.apk";
        try {
            Activity screen = new AppHost().launch();
            TextView content = (TextView) screen.findViewById(R.id.tv_version_content);
            assertEquals("修复了若干问题", content.getText().toString());
            assertEquals("快点更新吧", text(screen, R.id.tv_right_btn));
            screen.findViewById(R.id.tv_left_btn).performClick();
            assertEquals(View.GONE, ((View) content.getParent().getParent()).getVisibility());

            release.minVersion = "2.0";
            screen = new AppHost().launch();
            assertEquals(View.GONE, screen.findViewById(R.id.tv_left_btn).getVisibility());
            assertEquals("好的", text(screen, R.id.tv_right_btn));
            screen.findViewById(R.id.tv_right_btn).performClick();
            assertEquals(screen.getString(R.string.update_started), ShadowToast.getTextOfLatestToast());
        } finally {
            release.version = "1.0";
            release.minVersion = "1.0";
        }
    }

    @Test
    public void adverts() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "advert.png");
        Files.write(image.toPath(), new byte[]{1});
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "KEY_ADVERT_POP",
                "[{\"nativePath\":\"/no/such.png\",\"url\":\"https://ad.example/gone\"},"
                        + "{\"nativePath\":\"" + image.getPath() + "\",\"url\":\"https://ad.example/pop\"}]");
        Activity screen = new AppHost().launch();

        View advert = screen.findViewById(R.id.wrapper_advance);
        assertEquals(View.VISIBLE, advert.getVisibility());
        screen.findViewById(R.id.ll_advert).performClick();
        assertEquals("https://ad.example/pop", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.onBackPressed();
        assertEquals(View.GONE, advert.getVisibility());
        assertFalse(screen.isFinishing());

        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "KEY_ADVERT_POP", "");
        Activity opened = new AppHost().start(new Intent(screen, MainLLActivity.class)
                .putExtra(MainFragment.ADVER_URL, "https://ad.example/start"));
        assertEquals("https://ad.example/start", shadowOf(opened).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, opened.findViewById(R.id.wrapper_advance).getVisibility());
    }

    @Test
    public void startUpWorkOfASignedInAccount() throws Exception {
        Store.User me = AppHost.signIn("13900000505");
        me.push[3] = 0;
        me.info.name = "改过的名字";
        store.setRelation(store.register("13900000506", "123456", "新粉丝"), me, 1);
        LocalSalonDraft draft = new LocalSalonDraft();
        draft.setTitle("设备上的草稿");
        draft.setContent("[]");
        LinglongApplication.getInstance().getDaoSession().getLocalSalonDraftDao().insertOrUpdate(draft);

        Activity screen = new AppHost().launch();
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
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void broadcast(String action) {
        LocalBroadcastManager.getInstance(LinglongApplication.getInstance()).sendBroadcast(new Intent(action));
        AppHost.settle(100);
    }

    private static int notificationIcon(Activity screen) {
        Drawable top = ((TextView) screen.findViewById(R.id.tab_notification)).getCompoundDrawables()[1];
        return shadowOf(top).getCreatedFromResId();
    }

    private static MainFragment main(Activity screen) {
        return (MainFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(MainFragment.class.getName());
    }

    private static Fragment tab(Activity screen, int index) {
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
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
