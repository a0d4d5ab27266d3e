/*
 * Robolectric tests of label pages, special topic lists, recommended and hot users, posts in
 * official activities and the grass list, all run against the in-process backend. Before each test
 * the backend's store and content are taken, one account is signed in and the main screen is
 * launched. After each test every screen is closed and topics with ids above 990000 are removed,
 * so the topics added by the paging test don't reach later tests. The helpers walk view and
 * fragment trees to find cells, text views and fragments, and await polls a condition between
 * AppHost.settle calls until it holds or 10 s pass.
 */
package com.ralmenia.linglong;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.TagApi;
import com.ralmenia.linglong.app.GrassActivity;
import com.ralmenia.linglong.app.HotUserActivity;
import com.ralmenia.linglong.app.RecommendedUserActivity;
import com.ralmenia.linglong.app.SalonCategoryActivity;
import com.ralmenia.linglong.app.SalonEditorNewActivity;
import com.ralmenia.linglong.app.SalonTakepartActivity;
import com.ralmenia.linglong.app.SpecialListActivity;
import com.ralmenia.linglong.backend.ContentStore;
import com.ralmenia.linglong.backend.Store;
import com.ralmenia.linglong.fragment.DiscoverFragment;
import com.ralmenia.linglong.fragment.HomeFragment;
import com.ralmenia.linglong.fragment.MainFragment;
import com.ralmenia.linglong.fragment.MeFragment;
import com.ralmenia.linglong.fragment.SpecialTopicFragment;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.model.Tag;
import com.ralmenia.linglong.web.SalonDetailWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import me.yokeyword.fragmentation.SupportActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Label pages, specials, official activities, hot and recommended users, grass. */
@RunWith(RobolectricTestRunner.class)
public class LabelPagesTest {
    /**
     * Launches the main screen and starts the activities the tests open from recorded intents.
     */
    private final AppHost host = new AppHost();
    private Store store;
    private ContentStore content;
    private Store.User me;
    private Activity main;

    @BeforeClass
    public static void startBackend() {
        AppHost.startBackend();
    }

    @Before
    public void signedInOnMainScreen() throws Exception {
        // The store and content returned here are the ones every test seeds and checks.
        store = AppHost.startBackend().store();
        content = AppHost.startBackend().content();
        me = AppHost.signIn("13911000000");
        // Some tests launch again after seeding data, so that the main screen's feeds load the new
        // rows.
        main = host.launch();
    }

    @After
    public void leaveTheApp() {
        AppHost.closeAll();
        // Topics are changed only while holding the content lock; the tests in this class that add
        // topics take it too.
        synchronized (content) {
            // Ids above 990000 are the ones the paging test adds (990001 to 990012).
            content.topics.removeIf(topic -> topic.id > 990000);
        }
    }

    @Test
    public void aFeedCardsLabelOpensTheLabelPageWithItsTabsSubscriptionAndWriteButton() throws Exception {
        // 20 likes under label 6 for a second account, whose salons the label page's third tab is
        // expected to list.
        Store.User kol = liked("13911000006", "时尚达人", 6, 20);
        // The older salon gets 50 page views, and the test then expects it to lead the first tab,
        // while the newer salon of the signed-in account leads the second tab.
        content.addSalon(kol.id, "时尚老沙龙", 0, 6, "", "[]", "[]").pv = 50;
        content.addSalon(me.id, "时尚新沙龙", 0, 6, "", "[]", "[]");
        // Launches again so the home feed picks up both new salons.
        main = host.launch();
        HomeFragment home = find(((FragmentActivity) main).getSupportFragmentManager(), HomeFragment.class);
        // "android:switcher:<pager id>:0" is the tag FragmentPagerAdapter gives the fragment at
        // position 0, here the first home page.
        ListView feed = (ListView) home.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.lv_list);
        // The newest salon, created by the signed-in account, must be the first row before its
        // label is clicked.
        await(() -> feed.getChildCount() > 0 && texts(feed.getChildAt(0)).contains("时尚新沙龙"));
        feed.getChildAt(0).findViewById(R.id.tv_salon_tag).performClick();
        AppHost.settle(500);
        Activity label = host.start(shadowOf(main).getNextStartedActivity());
        assertTrue(label instanceof SalonCategoryActivity);
        // The main screen's top fragment is still MainFragment, so the label page opened as its
        // own activity rather than as a fragment.
        assertTrue(((SupportActivity) main).getTopFragment() instanceof MainFragment);

        ViewPager pager = (ViewPager) label.findViewById(R.id.pager);
        await(() -> texts(tab(pager, 0)).startsWith("时尚老沙龙"));
        assertTrue(texts(tab(pager, 0)).contains("时尚新沙龙"));
        await(() -> texts(tab(pager, 1)).startsWith("时尚新沙龙"));
        // The third tab is made current first, so that its fragment exists before tab() reads its
        // view.
        pager.setCurrentItem(2);
        await(() -> texts(tab(pager, 2)).contains("时尚老沙龙"));
        // The third tab holds only the other account's salons, so the salon of the signed-in
        // account is absent from it.
        assertFalse(texts(tab(pager, 2)).contains("时尚新沙龙"));

        // A third salon is added, then a pull-to-refresh is mimicked: the refresh indicator is set
        // on and onRefresh is called directly. The new salon must then lead the third tab and the
        // indicator must be off.
        content.addSalon(kol.id, "时尚又一个沙龙", 0, 6, "", "[]", "[]");
        ((SalonCategoryActivity) label).hotSalonListWrapper.setRefreshing(true);
        ((SalonCategoryActivity) label).onRefresh();
        await(() -> texts(tab(pager, 2)).startsWith("时尚又一个沙龙"));
        assertFalse(((SalonCategoryActivity) label).hotSalonListWrapper.isRefreshing());

        // Subscribing adds label 6 to the account's subscriptions and shows the subscribed button;
        // a click on that button removes the label again.
        label.findViewById(R.id.btn_subscribe).performClick();
        await(() -> content.subscriptions(me.id).contains(6));
        assertEquals(View.VISIBLE, label.findViewById(R.id.btn_subscribed).getVisibility());
        label.findViewById(R.id.btn_subscribed).performClick();
        await(() -> !content.subscriptions(me.id).contains(6));

        // The title bar's right text button starts the salon editor.
        label.findViewById(R.id.titlebar_right_text_btn).performClick();
        assertEquals(SalonEditorNewActivity.class.getName(),
                shadowOf(label).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyOrUnreadableTagAnswerIsReportedAsAnError() throws Exception {
        // The old base URL is kept and restored in finally. Meanwhile the API base points at the
        // backend's image URL, so tag/getTag is answered from an upload stored under that path.
        String api = System.getProperty("linglong.baseUrl");
        System.setProperty("linglong.baseUrl", AppHost.startBackend().imageUrl());
        try {
            // Two answers are tried, an empty body and a truncated JSON object; each must end in
            // onError.
            for (String answer : new String[]{"", "{\"errorCode\":"}) {
                // Stores the answer's UTF-8 bytes as the upload for path "tag/getTag", under a
                // freshly issued token.
                store.putUpload(store.issueUploadToken(), "tag/getTag", answer.getBytes(StandardCharsets.UTF_8));
                // A one-element array lets the anonymous callback hand the error message back to
                // the test.
                String[] error = new String[1];
                TagApi.getTags("1", new IResponseCallback<Tag.Tags>() {
                    @Override
                    public void onSuccess(Tag.Tags tags) {
                    }

                    @Override
                    public void onError(String msg, int code) {
                        error[0] = msg;
                    }
                });
                // onSuccess leaves error[0] null, so a parsed answer makes this await fail after
                // 10 s.
                await(() -> error[0] != null);
            }
        } finally {
            System.setProperty("linglong.baseUrl", api);
        }
    }

    @Test
    public void subscribedLabelShowsAsSubscribedAndItsSpecialsOpenFromTheLabelPage() throws Exception {
        // Label 4 is subscribed in the content store before the page opens, so the page must read
        // that state rather than set it.
        synchronized (content) {
            content.subscriptions(me.id).add(4);
        }
        // The topic name, topic id and label are all passed as string extras.
        Activity label = host.start(new Intent(main, SalonCategoryActivity.class)
                .putExtra(SalonCategoryActivity.EXTRA_TOPIC, "旅行").putExtra(SalonCategoryActivity.EXTRA_TOPIC_ID, "4")
                .putExtra(SalonCategoryActivity.EXTRA_LABEL, "4"));
        // Waits until the subscribed button shows and the label's special "出游季" is on screen.
        await(() -> label.findViewById(R.id.btn_subscribed).getVisibility() == View.VISIBLE
                && AppHost.visibleTexts(label).contains("出游季"));
        assertEquals(View.GONE, label.findViewById(R.id.btn_subscribe).getVisibility());
        assertTrue(content.subscriptions(me.id).contains(4));

        label.findViewById(R.id.more_special).performClick();
        Intent more = shadowOf(label).getNextStartedActivity();
        // The more-specials button passes the label as the int extra EXTRA_LABEL_ID, here 4.
        assertEquals(4, more.getIntExtra("EXTRA_LABEL_ID", 0));
        Activity list = host.start(more);
        // The heading and the special's title must appear as consecutive texts in the list.
        await(() -> AppHost.visibleTexts(list).contains("旅行专题\n出游季"));
    }

    @Test
    public void aSpecialOpensFromDiscoverAndFromALabelsSpecialListWithItsSalons() throws Exception {
        main.findViewById(R.id.tab_discover).performClick();
        AppHost.settle(100);
        ListView discover = (ListView) find(((FragmentActivity) main).getSupportFragmentManager(), DiscoverFragment.class)
                .getView().findViewById(R.id.lv_list);
        // Waits until the discover list shows the special; the parent of its text view is the row
        // that takes the click.
        await(() -> textView(discover, "出游季") != null);
        ((View) textView(discover, "出游季").getParent()).performClick();
        AppHost.settle(500);
        // From Discover the special opens as a fragment on top of the main screen, not as an
        // activity.
        Fragment special = ((SupportActivity) main).getTopFragment();
        assertTrue(special instanceof SpecialTopicFragment);
        // Title, salon count, the salon's title and its creator's name must appear in this order.
        await(() -> texts(special.getView()).contains("出游季\n1 个沙龙\n周末去哪儿看展？\n玲珑小助手"));

        // The same special is reached again through a label's special list, whose first row starts
        // an activity for it.
        Activity list = host.start(new Intent(main, SpecialListActivity.class)
                .putExtra("EXTRA_LABEL_ID", 4).putExtra("EXTRA_TITLE", "旅行"));
        await(() -> AppHost.visibleTexts(list).contains("旅行专题\n出游季\n1 个沙龙"));
        ((ListView) list.findViewById(R.id.lv_list)).getChildAt(0).performClick();
        Activity one = host.start(shadowOf(list).getNextStartedActivity());
        await(() -> AppHost.visibleTexts(one).contains("出游季\n1 个沙龙\n周末去哪儿看展？\n玲珑小助手"));

        ((View) textView(one.getWindow().getDecorView(), "周末去哪儿看展？").getParent()).performClick();
        Intent salon = shadowOf(one).getNextStartedActivity();
        assertEquals(SalonDetailWebActivity.class.getName(), salon.getComponent().getClassName());
        // The expected salon id is the first salon of the topic titled "出游季". If several topics
        // share that title the last one wins; if none does, 0 is compared.
        int seeded = 0;
        for (ContentStore.Topic topic : content.topics) {
            if ("出游季".equals(topic.title)) {
                seeded = topic.salonIds.get(0);
            }
        }
        assertEquals(seeded, salon.getIntExtra("extra_salon_id", 0));
    }

    @Test
    public void specialsComeAPageAtATimeFromTheFooterRow() throws Exception {
        // Adds 12 topics under label 9 with ids 990001 to 990012; leaveTheApp removes them.
        synchronized (content) {
            for (int i = 1; i <= 12; i++) {
                ContentStore.Topic topic = new ContentStore.Topic();
                topic.id = 990000 + i;
                topic.labelId = 9;
                topic.title = "三观专题" + i;
                content.topics.add(topic);
            }
        }
        Activity list = host.start(new Intent(main, SpecialListActivity.class).putExtra("EXTRA_LABEL_ID", 9));
        ListView listView = (ListView) list.findViewById(R.id.lv_list);
        // One adapter row is the footer, so a count of 11 means the first page holds 10 specials.
        await(() -> listView.getAdapter().getCount() - 1 == 10);
        // Selecting position 10 brings the footer row into view, which must then offer to load
        // more.
        listView.setSelection(10);
        AppHost.settle(500);
        assertTrue(AppHost.visibleTexts(list).contains("点击加载更多"));

        View footer = list.findViewById(R.id.footer_wrapper);
        // A click on the footer at position 10 must load the next page, the last 2 specials.
        listView.performItemClick(footer, 10, 10);
        await(() -> listView.getAdapter().getCount() - 1 == 12);
        // Row 11 is the 12th special. Listed from the highest id down, 990012 to 990003 fill the
        // first page, and 990002 and 990001 follow, so row 11 shows "三观专题1".
        assertEquals("三观专题1", ((TextView) listView.getAdapter().getView(11, null, listView)
                .findViewById(R.id.special_title)).getText().toString());
        // Once every special is loaded, the footer shows the no-more text.
        assertTrue(AppHost.visibleTexts(list).contains("没有更多了"));
    }

    @Test
    public void recommendedUsersHaveAHotTabAndOneTabPerLabelAndAreFollowedThere() throws Exception {
        // Two accounts with likes under different labels: 40 under label 4 and 30 under label 5.
        Store.User star = liked("13911000001", "旅行达人", 4, 40);
        Store.User foodie = liked("13911000002", "吃喝达人", 5, 30);
        Activity screen = host.start(new Intent(main, RecommendedUserActivity.class));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // 热门, then every label but the last (其他)
        assertEquals(LinglongApplication.getInstance().getLabels().size(), pager.getAdapter().getCount());
        // The last page is titled "三观".
        assertEquals("三观", pager.getAdapter().getPageTitle(pager.getAdapter().getCount() - 1));

        // Page 0 is the hot tab, which ranks by likes across every label.
        View hot = page(pager, 0);
        await(() -> texts(hot).contains("旅行达人") && texts(hot).contains("吃喝达人"));
        assertTrue(texts(hot).contains("以过去7天得赞数排序"));
        // Following from the hot tab sets bit 1 of the relation from the signed-in account to the
        // followed one.
        cellOf(hot, "旅行达人").findViewById(R.id.iv_attention).performClick();
        await(() -> (store.relation(me, star) & 1) == 1);

        // Position 4 is the travel label's tab, which must list only the account liked under label
        // 4.
        pager.setCurrentItem(4);
        View travel = page(pager, 4);
        await(() -> texts(travel).contains("旅行达人"));
        assertTrue(texts(travel).contains("以过去7天旅行分类得赞数排序"));
        assertFalse(texts(travel).contains("吃喝达人"));
        // The attention button is disabled on this tab because the account was already followed
        // from the hot tab.
        assertFalse(cellOf(travel, "旅行达人").findViewById(R.id.iv_attention).isEnabled());
        // The other account was never followed, so bit 1 stays clear.
        assertEquals(0, store.relation(me, foodie) & 1);
    }

    @Test
    public void hotUserScreenFollowsThePickedUsers() throws Exception {
        // 500 likes under label 1 put this account in the hot user grid.
        Store.User star = liked("13911000005", "热门作者", 1, 500);
        Activity screen = host.start(new Intent(main, HotUserActivity.class));
        // The grid may appear only after the data arrives, so the test waits for the view before
        // casting it.
        await(() -> screen.findViewById(R.id.hot_user_list) != null);
        GridView grid = (GridView) screen.findViewById(R.id.hot_user_list);
        // Clicking a cell only picks the user; the complete button then follows every picked user.
        cellOf(grid, "热门作者").performClick();
        screen.findViewById(R.id.btn_complete).performClick();
        await(() -> (store.relation(me, star) & 1) == 1);
    }

    @Test
    public void myPostInAnOfficialActivityOpensThePostAndTheActivity() throws Exception {
        // The salon of the first seeded official activity.
        int activitySalon = content.activities.get(0).salonId;
        // A post by the signed-in account in that salon; its content is a JSON array holding one
        // text part.
        ContentStore.Post post = content.addPost(activitySalon, me.id, 1, 0, "[{\"text\":\"活动里的帖子\",\"image\":\"\"}]");
        // Launches again so the Me tab loads the new post.
        main = host.launch();
        main.findViewById(R.id.tab_me).performClick();
        AppHost.settle(100);
        MeFragment mine = find(((FragmentActivity) main).getSupportFragmentManager(), MeFragment.class);
        ((ViewPager) mine.getView().findViewById(R.id.pager)).setCurrentItem(2);
        await(() -> AppHost.visibleTexts(main).contains("活动里的帖子"));

        // The text view's grandparent is taken as the list, and cellOf returns the row inside it.
        // The test then expects a click on the text to open the post and a click on the row to
        // open the salon.
        View row = cellOf((View) textView(mine.getView(), "活动里的帖子").getParent().getParent(), "活动里的帖子");
        textView(row, "活动里的帖子").performClick();
        AppHost.settle(500);
        // the take-part page (ActivityPostFragment) hands the post to the take-part screen
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SalonTakepartActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(activitySalon, opened.getIntExtra("extra_salon_id", 0));
        assertEquals(post.id, opened.getIntExtra("extra_post_id", 0));

        row.performClick();
        AppHost.settle(500);
        // the salon page (ActivityFragment) hands the salon to its detail screen
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SalonDetailWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(activitySalon, opened.getIntExtra("extra_salon_id", 0));
    }

    @Test
    public void grassPicturesOpenTheirSalonAndARefreshShowsNewOnes() throws Exception {
        Activity grass = host.start(new Intent(main, GrassActivity.class));
        RecyclerView list = (RecyclerView) grass.findViewById(R.id.rv_list);
        // The number of grass pictures seeded in the store, which the list must show in full.
        int seeded = store.grass().size();
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == seeded);
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(grass).getNextStartedActivity();
        assertEquals(SalonDetailWebActivity.class.getName(), opened.getComponent().getClassName());
        // The first cell opens the salon of the first grass entry.
        assertEquals(store.grass().get(0).salon_id, opened.getIntExtra("extra_salon_id", 0));

        // A new salon and a grass picture for it; a mimicked refresh must add exactly one item and
        // turn the indicator off.
        ContentStore.Salon salon = content.addSalon(me.id, "种草新沙龙", 0, 5, "", "[]", "[]");
        store.addGrass(salon.id, "grass_new.png");
        ((SwipeRefreshLayout) grass.findViewById(R.id.srl_wrapper)).setRefreshing(true);
        ((GrassActivity) grass).onRefresh();
        await(() -> list.getAdapter().getItemCount() == seeded + 1);
        assertFalse(((SwipeRefreshLayout) grass.findViewById(R.id.srl_wrapper)).isRefreshing());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** A user whose content got count likes in the label's salons. */
    private Store.User liked(String phone, String name, int label, int count) {
        // An account already registered under the phone is reused, so calls with the same phone
        // add more likes instead of registering it again.
        Store.User u = store.findByPhone(phone);
        if (u == null) {
            u = store.register(phone, "123456", name);
        }
        // Each addUp adds one like for the account under the label.
        for (int i = 0; i < count; i++) {
            store.addUp(u.id, label);
        }
        return u;
    }

    /**
     * Reads the tab adapter's fragments list directly, so the fragment at that position must
     * already exist.
     */
    private static View tab(ViewPager pager, int position) {
        SalonCategoryActivity.SalonTabAdapter adapter = (SalonCategoryActivity.SalonTabAdapter) pager.getAdapter();
        return adapter.fragments.get(position).getView();
    }

    /**
     * Same as tab(), through the recommended user pager's fragmentsByPosition.
     */
    private static View page(ViewPager pager, int position) {
        RecommendedUserActivity.LabelPagerAdapter adapter = (RecommendedUserActivity.LabelPagerAdapter) pager.getAdapter();
        return adapter.fragmentsByPosition.get(position).getView();
    }

    /** The list cell (a direct child of the list) that shows the text. */
    private static View cellOf(View root, String text) {
        // If root contains an rv_layout view, its children are the cells; otherwise root's own
        // children are searched.
        ViewGroup list = (ViewGroup) root.findViewById(R.id.rv_layout);
        if (list == null) {
            list = (ViewGroup) root;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists every visible text under root, to show what was there.
        throw new AssertionError("no cell shows " + text + " in\n" + texts(root));
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given one; returns the first
     * in child order, or null.
     */
    private static TextView textView(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first over the fragments and their child fragment managers; returns the first fragment
     * of the type, or null.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the app until the condition holds (at most 10 s of real time). */
    private static void await(BooleanSupplier condition) {
        // The 10 s limit is wall-clock time, independent of how far settle moves the app's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
        // The condition is checked once more, so a timeout fails here.
        assertTrue(condition.getAsBoolean());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Each text is followed by a newline, so tests can match several consecutive texts as
            // one string.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
