/*
 * Robolectric tests that run the app from launch through profiles, follow lists, contact-based
 * friend finding, blocking, medals and sharing. Each test starts the backend and signs in a new
 * phone in @Before, and registers an in-memory Contacts provider for the phone's contacts. The
 * tests open screens through AppHost with intents and poll with await until the network answers
 * arrive. They then check the views, toasts, dialogs and started intents against the store.
 * Helpers open a profile and wait for its nickname, find list rows and footers, and pick items
 * from the popup menu and the alert dialog.
 */
package com.ralmenia.linglong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenia.linglong.app.FindFriendActivity;
import com.ralmenia.linglong.app.FriendActivity;
import com.ralmenia.linglong.app.MedalH5Activity;
import com.ralmenia.linglong.app.UserDetailActivity;
import com.ralmenia.linglong.backend.BackendServer;
import com.ralmenia.linglong.backend.ContentStore;
import com.ralmenia.linglong.backend.Store;
import com.ralmenia.linglong.EM.ui.ChatFragment;
import com.ralmenia.linglong.fragment.FriendListFragment;
import com.ralmenia.linglong.fragment.MeFragment;
import com.ralmenia.linglong.fragment.UserInfoFragment;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.model.EMUserInfo;
import com.ralmenia.linglong.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles, relations and finding friends, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    /**
     * Starts at 1 each time the class loads; for example, 1 becomes "13600000001".
     */
    private static int nextPhone = 1;

    /**
     * JUnit creates a new test instance for each method, so every test gets its own AppHost.
     */
    private final AppHost host = new AppHost();
    private BackendServer backend;
    private Store store;
    private Store.User me;

    @Before
    public void signedIn() throws Exception {
        backend = AppHost.startBackend();
        store = backend.store();
        me = AppHost.signIn(newPhone());
        // Phone.CONTENT_URI lives under ContactsContract.AUTHORITY, so both addContact's inserts
        // and the app's contact queries reach the Contacts provider below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void leaveTheApp() {
        AppHost.closeAll();
    }

    private static String newPhone() {
        return String.format("1360000%04d", nextPhone++);
    }

    @Test
    public void profileShowsTheUserAndFollowsThem() throws Exception {
        Store.User other = store.register(newPhone(), "123456", "小林");
        // One salon gives the "发起(1)" count; 5 views plus me in its favourites give the hot count
        // of 6.
        ContentStore.Salon salon = backend.content().addSalon(other.id, "我开的沙龙", 0, 1, "", "[]", "[]");
        salon.pv = 5;
        salon.favs.add(me.id);

        host.launch();
        Activity profile = profile(other.id);
        String texts = AppHost.visibleTexts(profile);
        assertTrue(texts, texts.contains("小林"));
        assertTrue(texts, texts.contains("发起(1)"));
        assertEquals("6", text(profile, R.id.user_hot_count));    // 热度: 5 views and 1 favourite
        assertTrue(texts, texts.contains("  加好友"));

        profile.findViewById(R.id.user_friend_btn).performClick();
        // The button text changes only once the follow request has come back, so the store is
        // checked after that.
        await(() -> text(profile, R.id.user_friend_btn_text).equals("  已关注"));

        assertEquals(1, store.relation(me, other));
    }

    @Test
    public void myOwnProfileOpensAsTheMePage() throws Exception {
        me.info.name = "我自己";
        host.launch();
        Activity profile = profile(me.id);

        assertTrue(AppHost.visibleTexts(profile).contains("我自己"));
        // On your own profile the page hides the follow button.
        assertEquals(View.GONE, profile.findViewById(R.id.user_friend_btn).getVisibility());
    }

    @Test
    public void chatOpensAConversationWithTheUser() throws Exception {
        Store.User other = store.register(newPhone(), "123456", "小孙");
        host.launch();
        FragmentActivity profile = (FragmentActivity) profile(other.id);
        profile.findViewById(R.id.tv_chat).performClick();
        AppHost.settle(100);

        // The chat page is looked up by its class-name tag, and its argument holds the other
        // user's chat id with the "linglong_" prefix.
        ChatFragment chat = (ChatFragment) profile.getSupportFragmentManager()
                .findFragmentByTag(ChatFragment.class.getName());
        assertNotNull(chat);
        assertEquals("linglong_" + other.id,
                ((EMUserInfo) chat.getArguments().getSerializable("easeuser_model")).hxid);
    }

    @Test
    public void myTakePartsShowUnderTheMeTabsParticipatedList() throws Exception {
        // Uses the first salon the content store lists for argument 0, so that list must not be
        // empty.
        ContentStore.Salon salon = backend.content().salons(0).get(0);
        backend.content().addPost(salon.id, me.id, 1, 0, "[{\"text\":\"我也来聊聊\",\"image\":\"\"}]");
        FragmentActivity main = (FragmentActivity) host.launch();

        main.findViewById(R.id.tab_me).performClick();
        AppHost.settle(100);
        // MeFragment may sit inside another fragment, so find searches child managers as well.
        MeFragment mine = find(main.getSupportFragmentManager(), MeFragment.class);
        await(() -> AppHost.visibleTexts(main).contains("参与(1)"));
        ((ViewPager) mine.getView().findViewById(R.id.pager)).setCurrentItem(3);
        await(() -> AppHost.visibleTexts(main).contains("我也来聊聊"));

        assertTrue(AppHost.visibleTexts(main).contains(salon.title));
    }

    @Test
    public void relationRowOpensTheProfileAndTheListReloadsOnReturn() throws Exception {
        Store.User other = store.register(newPhone(), "123456", "小吴");
        store.setRelation(me, other, 1);
        host.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendActivity.class)
                .putExtra("extra_friend_type", 1).putExtra("extra_user_title", "我关注的");
        Activity friends = host.start(intent);
        ListView list = friends.findViewById(R.id.friend_list);
        await(() -> rows(list) == 1);
        assertEquals("小吴", ((TextView) rowOf(list, 0).findViewById(R.id.friend_name)).getText().toString());

        list.performItemClick(rowOf(list, 0), 0, 0);
        // The row starts the profile for a result, and the test runs that intent itself so it can
        // reply later.
        Intent opened = shadowOf(friends).getNextStartedActivityForResult().intent;
        assertEquals(other.id, opened.getIntExtra("extra_user_id", 0));
        Activity profile = host.start(opened);
        await(() -> text(profile, R.id.user_friend_btn_text).equals("  已关注"));
        profile.findViewById(R.id.user_friend_btn).performClick();
        // Unfollowing from a mutual or followed state asks for confirmation before the request
        // goes out.
        confirm();
        await(() -> store.relation(me, other) == 0);
        assertEquals(0, store.relation(me, other));

        // The result is delivered only after the store shows relation 0, so the reload the list
        // does on return has to come back empty.
        shadowOf(friends).receiveResult(opened, Activity.RESULT_CANCELED, null);
        await(() -> rows(list) == 0);
        assertEquals(0, rows(list));
    }

    @Test
    public void followersOfAUserOpenFromTheirProfile() throws Exception {
        Store.User other = store.register(newPhone(), "123456", "小郑");
        Store.User fan = store.register(newPhone(), "123456", "小冯");
        store.setRelation(fan, other, 1);

        host.launch();
        FragmentActivity profile = (FragmentActivity) profile(other.id);
        // The followers count opens a FriendListFragment inside the profile activity, tagged with
        // its class name.
        profile.findViewById(R.id.user_followed).performClick();
        await(() -> AppHost.visibleTexts(profile).contains("小冯"));

        FriendListFragment list = (FriendListFragment) profile.getSupportFragmentManager()
                .findFragmentByTag(FriendListFragment.class.getName());
        assertNotNull(list);
        String texts = AppHost.visibleTexts(profile);
        assertTrue(texts, texts.contains("关注Ta的"));
        assertTrue(texts, texts.contains("小冯"));
    }

    @Test
    public void theFooterRowOfAFollowerListOpensNobody() throws Exception {
        Store.User other = store.register(newPhone(), "123456", "小褚");
        store.setRelation(store.register(newPhone(), "123456", "小卫"), other, 1);
        host.launch();
        FragmentActivity profile = (FragmentActivity) profile(other.id);
        profile.findViewById(R.id.user_followed).performClick();
        await(() -> AppHost.visibleTexts(profile).contains("小卫"));
        ListView list = profile.getSupportFragmentManager()
                .findFragmentByTag(FriendListFragment.class.getName()).getView().findViewById(R.id.friend_list);
        // The last adapter position is the footer; tapping it must not open a profile page.
        tapFooter(list);
        AppHost.settle(100);
        assertNull(profile.getSupportFragmentManager().findFragmentByTag(UserInfoFragment.class.getName()));
    }

    @Test
    public void findFriendsListsContactsToFollowAndToInvite() throws Exception {
        Store.User friend = store.register(newPhone(), "123456", "小赵");
        // The "+86 " prefix and the spacing must still match the friend's registered phone, so
        // that contact shows as a registered user.
        addContact("赵同学", "+86 " + friend.phone);
        addContact("孙阿姨", "139-1234-5678");
        host.launch();

        Activity find = host.start(new Intent(RuntimeEnvironment.getApplication(), FindFriendActivity.class));
        ListView list = find.findViewById(R.id.lv_contact_contacts);
        await(() -> rows(list) == 2);
        View friendRow = rowOf(list, 0);
        assertEquals("小赵", ((TextView) friendRow.findViewById(R.id.tv_itemcontact_name)).getText().toString());
        // A registered contact's row shows the account name, with the phone contact's name on the
        // second line.
        assertEquals("手机联系人：赵同学",
                ((TextView) friendRow.findViewById(R.id.tv_itemcontact_phone)).getText().toString());
        assertEquals("孙阿姨", ((TextView) rowOf(list, 1).findViewById(R.id.tv_name)).getText().toString());

        friendRow.findViewById(R.id.btn_guanz_yaoq).performClick();
        await(() -> store.relation(me, friend) == 1);
        assertEquals(1, store.relation(me, friend));

        rowOf(list, 1).findViewById(R.id.btn_yaoqing).performClick();
        Intent sms = shadowOf(find).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The invite SMS is addressed with the dashes taken out, so "139-1234-5678" becomes
        // "13912345678".
        assertEquals("smsto:13912345678", sms.getDataString());
    }

    @Test
    public void findFriendsInvitesTheTappedContactAfterTheNextPageAndARefreshKeepsOneCopy() throws Exception {
        // Twenty-one unregistered contacts fill one page of 20 and leave one for the footer to
        // load.
        for (int i = 0; i < 21; i++) {
            addContact("朋友" + i, String.format("1371234%04d", i));
        }
        host.launch();
        Activity find = host.start(new Intent(RuntimeEnvironment.getApplication(), FindFriendActivity.class));
        ListView list = find.findViewById(R.id.lv_contact_contacts);
        await(() -> rows(list) == 20);
        tapFooter(list);
        await(() -> rows(list) == 21);

        // getView builds a new row for adapter position 1, so the tap works without that row being
        // visible.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.btn_yaoqing).performClick();
        String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
        // The name is "朋友" plus the index, so substring(2) gives the index, and the expected
        // number is rebuilt from it the same way addContact's numbers were made.
        assertEquals(String.format("smsto:1371234%04d", Integer.parseInt(name.substring(2))),
                shadowOf(find).getNextStartedActivity().getDataString());

        ((FindFriendActivity) find).onRefresh();
        await(() -> rows(list) == 20);
        tapFooter(list);
        AppHost.settle(1000);
        // After a refresh back to the first page, loading the next page must give 21 rows again,
        // not 22.
        assertEquals(21, rows(list));
    }

    @Test
    public void signingOutEmptiesTheInviteRowsOfFindFriends() throws Exception {
        addContact("孙阿姨", "139-1234-5678");
        host.launch();
        Activity find = host.start(new Intent(RuntimeEnvironment.getApplication(), FindFriendActivity.class));
        ListView list = find.findViewById(R.id.lv_contact_contacts);
        await(() -> rows(list) == 1);

        AppUtils.clearLoginState(find);
        AppHost.settle(100);
        // ListView.getCount returns the count the list took from its adapter at its last data
        // change, so the two agree only if clearing the login state reached the list.
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void theForbidSwitchStopsOthersAddingMe() throws Exception {
        host.launch();
        Activity find = host.start(new Intent(RuntimeEnvironment.getApplication(), FindFriendActivity.class));
        AppHost.settle(1000);

        ((CompoundButton) find.findViewById(R.id.switch_open_close)).setChecked(true);
        // Turning the switch on must set the account's forbid value to "2" on the backend.
        await(() -> "2".equals(me.forbid));

        assertEquals("2", me.forbid);
        Store.User other = store.register(newPhone(), "123456", null);
        // A user registered after the switch reports relation 8 toward me.
        assertEquals(8, store.relation(other, me));
    }

    @Test
    public void findFriendsWithoutContactsSaysSo() throws Exception {
        host.launch();
        Activity find = host.start(new Intent(RuntimeEnvironment.getApplication(), FindFriendActivity.class));
        AppHost.settle(1000);

        assertEquals(View.VISIBLE, find.findViewById(R.id.btn_add_friend).getVisibility());
        // With no contacts, the add button shows in place of the list.
        assertEquals(View.GONE, find.findViewById(R.id.lv_contact_contacts).getVisibility());
    }

    @Test
    public void findFriendsSaysNetworkErrorOnlyWhenTheNetworkFails() throws Exception {
        host.launch();
        host.start(new Intent(RuntimeEnvironment.getApplication(), FindFriendActivity.class));
        AppHost.settle(1000);
        // With the normal address, opening the page must show no network-error toast.
        assertFalse(ShadowToast.showedToast("网络异常"));

        String api = System.getProperty("linglong.baseUrl");
        // The test expects connections to port 1 on the local host to fail, and only screens
        // started after this line use it.
        System.setProperty("linglong.baseUrl", "http://127.0.0.1:1/api/");
        try {
            Activity find = host.start(new Intent(RuntimeEnvironment.getApplication(), FindFriendActivity.class));
            AppHost.settle(500);
            ListView list = find.findViewById(R.id.lv_contact_contacts);
            tapFooter(list);
            SwipeRefreshLayout spinner = find.findViewById(R.id.hot_salon_list_wrapper);
            // The spinner is switched on by hand, so the wait below shows that the failed refresh
            // turns it off again.
            spinner.setRefreshing(true);
            ((FindFriendActivity) find).onRefresh();
            await(() -> !spinner.isRefreshing());
            assertFalse(spinner.isRefreshing());
            assertTrue(ShadowToast.showedToast("网络异常"));
        } finally {
            // Puts back the address read before the change, so later tests reach the real backend.
            System.setProperty("linglong.baseUrl", api);
        }
    }

    @Test
    public void medalOpensTheMedalPage() throws Exception {
        Store.User other = store.register(newPhone(), "123456", "小王");
        other.medals.add(new Store.Medal(7, "medal/7.png"));

        host.launch();
        Activity profile = profile(other.id);
        profile.findViewById(R.id.iv_medal).performClick();

        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(MedalH5Activity.class.getName(), opened.getComponent().getClassName());
        String url = opened.getStringExtra(MedalH5Activity.EXTRA_URL);
        // The medal page gets the base URL with a query holding the medal id and the signed-in
        // user's token.
        assertTrue(url, url.startsWith(AppConstants.JOIN_ALWAYS_URL + "?"));
        assertTrue(url, url.contains("id=7"));
        assertTrue(url, url.contains("token=" + me.token));
    }

    @Test
    public void sharingTheProfileEndsNotSentWithoutTheApp() throws Exception {
        Store.User other = store.register(newPhone(), "123456", "小何");
        host.launch();
        Activity profile = profile(other.id);
        pickFromMoreMenu(profile, "分享");
        latestPopup().findViewById(R.id.share_weixin).performClick();
        // Waits for any toast; the share ends with a toast because the client app is not
        // installed.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.endsWith("未安装客户端"));
    }

    @Test
    public void tapsBeforeTheProfileArrivesDoNothing() throws Exception {
        Store.User other = store.register(newPhone(), "123456", "小蒋");
        host.launch();
        String api = System.getProperty("linglong.baseUrl");
        // Broken before the profile starts, so its data never arrives and the taps below land on
        // an empty page.
        System.setProperty("linglong.baseUrl", "http://127.0.0.1:1/api/");
        try {
            Activity profile = host.start(new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                    .putExtra("extra_user_id", other.id));
            AppHost.settle(500);
            for (int id : new int[] {R.id.iv_right_1, R.id.user_friend_btn, R.id.user_following, R.id.user_followed}) {
                profile.findViewById(id).performClick();
            }
            // None of the four taps may open a popup while the profile is missing.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        } finally {
            System.setProperty("linglong.baseUrl", api);
        }
    }

    @Test
    public void blockingFromTheMenuEndsTheFollowsAndUnblockingOffersFollowAgain() throws Exception {
        Store.User other = store.register(newPhone(), "123456", "小陈");
        store.setRelation(me, other, 1);
        // Relations set both ways make the button read as mutual.
        store.setRelation(other, me, 1);

        host.launch();
        Activity profile = profile(other.id);
        assertEquals("  互相关注", text(profile, R.id.user_friend_btn_text));
        pickFromMoreMenu(profile, "拉黑");
        confirm();
        await(() -> text(profile, R.id.user_friend_btn_text).equals("  加好友"));

        // Blocking sets my relation to 4 and also removes me from the other user's following set.
        assertEquals(4, store.relation(me, other));
        assertFalse(other.following.contains(me.id));
        assertEquals("  加好友", text(profile, R.id.user_friend_btn_text));

        pickFromMoreMenu(profile, "取消拉黑");
        confirm();
        await(() -> store.relation(me, other) == 0);
        // Unblocking brings the relation back to 0, which is why the button offers to follow
        // again.
        assertEquals(0, store.relation(me, other));
    }

    @Test
    public void aUserWhoForbidsBeingAddedCannotBeFollowed() throws Exception {
        Store.User other = store.register(newPhone(), "123456", "小李");
        // Set straight on the user object, so the profile loads with the forbid value already in
        // place.
        other.forbid = "2";

        host.launch();
        Activity profile = profile(other.id);
        profile.findViewById(R.id.user_friend_btn).performClick();

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("由于该用户的设置你无法加其为好友", shadowOf(notice).getMessage().toString());
        // The dialog is the only result, and the relation stays at the 8 the store reports.
        assertEquals(8, store.relation(me, other));
    }

    @Test
    public void anUnknownUserGivesTheServerMessage() throws Exception {
        host.launch();
        host.start(new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("extra_user_id", 999999));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    private static void addContact(String name, String number) {
        // Only the display name and number columns are stored, which are what the Contacts
        // provider below can return.
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /** The phone's contacts for these tests: the name and number rows inserted through the resolver. */
    public static class Contacts extends ContentProvider {
        /**
         * Rows stay in insertion order and live as long as this provider instance.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds each row by looking up every requested column in the stored values, with
            // columns a row lacks coming back null; selection, arguments and order are ignored, so
            // every query returns all rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps the values object itself and returns the given uri unchanged, not a uri for
            // the new row.
            rows.add(values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Activity profile(int userId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("extra_user_id", userId);
        Activity profile = host.start(intent);
        // An empty nickname means the profile has not loaded yet; if it never loads, the profile
        // is returned after await's time runs out and the caller's checks fail.
        await(() -> !text(profile, R.id.tv_nickname).isEmpty());
        return profile;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // Depth-first: each fragment is matched before its children are searched, and the
            // first match wins.
            T found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View rowOf(ListView list, int position) {
        // ListView children are only the rows on screen, so the position is shifted by the first
        // visible position; an off-screen row gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void pickFromMoreMenu(Activity profile, String item) {
        profile.findViewById(R.id.iv_right_1).performClick();
        ViewGroup menu = (ViewGroup) latestPopup();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Expects the popup's content to be a ViewGroup whose children are all TextViews, and
            // matches the item's exact text.
            if (item.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        // No matching item fails the test here, instead of a later check failing with a less clear
        // message.
        throw new AssertionError("no menu item " + item);
    }

    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void confirm() {
        // Taps the positive button of the latest dialog, which the tests use to confirm unfollow,
        // block and unblock.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void tapFooter(ListView list) {
        int footer = list.getAdapter().getCount() - 1;
        // Uses the adapter's last position as the footer and builds its view through getView, so
        // the tap works even when the footer is off screen.
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, 0);
    }

    private static int rows(ListView list) {
        // Footer views are counted by the adapter, so they are taken away; a list with no adapter
        // yet counts as 0 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Runs the app until the condition holds: answers come over the network in real time (10 s at most). */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each 100 ms run, so one that already holds returns at
        // once; when time runs out the method returns quietly and the caller's assertion reports
        // the failure.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.settle(100);
        }
    }
}
