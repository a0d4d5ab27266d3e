/*
 * Robolectric tests that drive the app's Messages tab, its message lists, notifications, chats and
 * push settings against a backend started once for the whole class, whose store every test shares.
 * Each test signs in a fresh phone number, seeds follows, messages or chats straight into the
 * store, launches the app, clicks views and lets it run with AppHost.settle. It then checks the
 * screen and the store together. The view helper looks in the top page first and falls back to the
 * activity, and AppHost.closeAll after each test shuts whatever the test opened.
 */
package com.ralmenia.linglong;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralmenia.linglong.EM.ui.ChatFragment;
import com.ralmenia.linglong.EM.widget.EaseSwitchButton;
import com.ralmenia.linglong.app.NotificationListActivity;
import com.ralmenia.linglong.backend.Store;
import com.ralmenia.linglong.fragment.FriendListFragment;
import com.ralmenia.linglong.fragment.MessageCategoryFragment;
import com.ralmenia.linglong.fragment.MessageHomeFragment;
import com.ralmenia.linglong.fragment.MessageSettingsFragment;
import com.ralmenia.linglong.fragment.UserInfoFragment;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.model.DutyResponse;
import com.ralmenia.linglong.model.Message;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.yokeyword.fragmentation.SupportActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message pages, notifications, new-message delivery, chat and message settings. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Seed from the clock: the remainder is 0 to 999999, times 10 gives at most 9999990, which
     * fits in int and in newPhone's eight padded digits. For example, a clock ending in 123456
     * gives 1234560 and a first phone of "13501234560".
     */
    private static int nextPhone = (int) (System.currentTimeMillis() % 1000000) * 10;
    private static Store store;

    @BeforeClass
    public static void startBackend() {
        // Started once, so users and messages from earlier tests stay in this store; tests only
        // look at accounts they just registered.
        store = AppHost.startBackend().store();
    }

    @After
    public void leaveTheApp() {
        // The receiver-count test depends on this call, since after it the count must be back to
        // its value from before the tab opened.
        AppHost.closeAll();
    }

    private static String newPhone() {
        // "135" plus an eight-digit zero-padded counter gives an 11-digit number, and the
        // post-increment keeps every phone in one run distinct.
        return String.format("135%08d", nextPhone++);
    }

    /** Launches the app signed in as the last signed-in account and opens the Messages tab. */
    private static Activity openMessagesTab() throws Exception {
        Activity main = new AppHost().launch();
        main.findViewById(R.id.tab_notification).performClick();
        // Lets the tab's requests and page switch finish before the caller reads views.
        AppHost.settle(1000);
        return main;
    }

    private static void click(Activity activity, int id) {
        view(activity, id).performClick();
        // Two seconds covers the network round trip and the page transition that most taps here
        // start.
        AppHost.settle(2000);
    }

    private static Fragment top(Activity activity) {
        // Activities that are not SupportActivity have no fragment stack, so this returns null and
        // view falls back to the activity.
        return activity instanceof SupportActivity ? ((SupportActivity) activity).getTopFragment() : null;
    }

    /** A view of the screen on top: the top page's, else the activity's. */
    private static View view(Activity activity, int id) {
        Fragment top = top(activity);
        // The top page may not have built its view yet, so it is only searched when getView is
        // non-null.
        View found = top == null || top.getView() == null ? null : top.getView().findViewById(id);
        return found != null ? found : activity.findViewById(id);
    }

    private static List<Store.Message> messages(Store.User owner, int category) {
        // Queries one category at a time; the numbers passed in are the store's own category
        // values, used as the tests give them.
        return store.messages(owner.id, Set.of(category));
    }

    @Test
    public void followMessageListedAndTapOpensFollowersMarkedRead() throws Exception {
        Store.User me = AppHost.signIn(newPhone());
        Store.User fan = store.register(newPhone(), Store.DEFAULT_PASSWORD, "小粉");
        // Relation value 1 from fan to me is what puts one row in the relationship list and one
        // category-2 message in the store.
        store.setRelation(fan, me, 1);
        Activity main = openMessagesTab();

        click(main, R.id.relationship_wrapper);
        ListView list = (ListView) view(main, R.id.lv_message_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppHost.visibleTexts(main).contains("小粉\n关注了你"));
        list.getChildAt(0).performClick();
        AppHost.settle(2000);

        assertTrue(top(main) instanceof FriendListFragment);
        // The read flag is checked in the store, so the tap must have reached the backend, not
        // just the row's look.
        assertEquals(1, messages(me, 2).get(0).readFlag);
    }

    @Test
    public void interactionsComeByPagesAndAllReadMarksTheKind() throws Exception {
        Store.User me = AppHost.signIn(newPhone());
        Store.User other = store.register(newPhone(), Store.DEFAULT_PASSWORD, null);
        // Twenty-five messages are more than one page: the list shows 20 at first, and scrolling
        // to position 19, the last loaded row, pulls the remaining 5.
        for (int i = 0; i < 25; i++) {
            Store.Message m = store.addMessage(me.id, 7, 15, other);
            m.message = "评论了你的参与";
            m.content = "评论" + i;
        }
        Activity main = openMessagesTab();
        click(main, R.id.interact_wrapper);
        ListView list = (ListView) view(main, R.id.lv_message_list);
        assertEquals(20, list.getAdapter().getCount());

        list.setSelection(19);
        AppHost.settle(2000);
        assertEquals(25, list.getAdapter().getCount());

        // The right title-bar box marks the whole category read, so every stored category-7
        // message is checked, plus the list's last item (index 24), to show the list updated its
        // own copy too.
        click(main, R.id.fl_right_box);
        for (Store.Message m : messages(me, 7)) {
            assertEquals(1, m.readFlag);
        }
        assertEquals(1, ((Message) list.getAdapter().getItem(24)).getReadFlag());
    }

    @Test
    public void noticeOpensMessageHomeAndCategoryNotificationsAreReadOnRefreshAndIgnored() throws Exception {
        Store.User me = AppHost.signIn(newPhone());
        Store.User fan = store.register(newPhone(), Store.DEFAULT_PASSWORD, "小粉");
        store.setRelation(fan, me, 1);
        // A category-5 message with no sender is what shows in the notify list, whose first row
        // leads to MessageHomeFragment.
        store.addMessage(me.id, 5, 31, null).message = "你有新的关注，去消息里看看";
        Activity main = openMessagesTab();

        click(main, R.id.linglongnotify_wrapper);
        ((ListView) view(main, R.id.lv_message_list)).getChildAt(0).performClick();
        AppHost.settle(1000);
        assertTrue(top(main) instanceof MessageHomeFragment);
        ((ViewGroup) view(main, R.id.ll_message_categories)).getChildAt(0).performClick();
        // The category tap starts a new activity, and follow picks up the activity that main
        // started.
        Activity notifications = new AppHost().follow(main);

        assertTrue(notifications instanceof NotificationListActivity);
        assertTrue(AppHost.visibleTexts(notifications).startsWith("关注\n忽略全部\n小粉\n关注了你"));
        ((NotificationListActivity) notifications).onRefresh();
        AppHost.settle(2000);
        assertEquals(1, messages(me, 2).get(0).readFlag);

        // A second follower arrives after the refresh, and then the ignore-all button is tapped;
        // the check that follows reads the first category-2 message again.
        store.setRelation(store.register(newPhone(), Store.DEFAULT_PASSWORD, null), me, 1);
        click(notifications, R.id.titlebar_right_text_btn);
        assertEquals(1, messages(me, 2).get(0).readFlag);
    }

    @Test
    public void unreadMessagesLightTheTabAndTheirRow() throws Exception {
        Store.User me = AppHost.signIn(newPhone());
        store.setRelation(store.register(newPhone(), Store.DEFAULT_PASSWORD, null), me, 1);

        Activity main = new AppHost().launch();

        // Index 1 of getCompoundDrawables is the top drawable, and the Robolectric shadow reports
        // which resource it was made from.
        Drawable tabIcon = ((TextView) main.findViewById(R.id.tab_notification)).getCompoundDrawables()[1];
        assertEquals(R.drawable.tab_notification_with_indicator, shadowOf(tabIcon).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_attention_flag).getVisibility());
        // Only a follow is unread, so the attention flag shows and the interaction flag stays
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.iv_interact_flag).getVisibility());
    }

    @Test
    public void chatFromProfileReachesTheOtherAccountUnread() throws Exception {
        // The fan registers before me signs in, so me is the last signed-in account when the tab
        // opens.
        Store.User fan = store.register(newPhone(), Store.DEFAULT_PASSWORD, "小粉");
        Store.User me = AppHost.signIn(newPhone());
        store.setRelation(fan, me, 1);
        Activity main = openMessagesTab();
        click(main, R.id.relationship_wrapper);
        ((ListView) view(main, R.id.lv_message_list)).getChildAt(0).findViewById(R.id.hiv_avatar).performClick();
        AppHost.settle(2000);
        assertTrue(top(main) instanceof UserInfoFragment);
        click(main, R.id.tv_chat);
        assertTrue(top(main) instanceof ChatFragment);
        ((EditText) view(main, R.id.et_chat_input)).setText("谢谢关注");
        click(main, R.id.tv_chat_send);

        // Switching accounts makes the next launch open as the fan, who should see the message as
        // the conversation's text, time and unread count 1.
        AppHost.signIn(fan.phone);
        Activity fansApp = openMessagesTab();
        assertTrue(AppHost.visibleTexts(fansApp).contains("谢谢关注\n刚刚\n1\n"));
        ((ViewGroup) fansApp.findViewById(R.id.ll_conversations)).getChildAt(0).performClick();
        assertTrue(AppHost.visibleTexts(fansApp).contains("谢谢关注\n"));
        click(fansApp, R.id.iv_back);
        // Opening and leaving the conversation must clear its unread badge.
        assertEquals(View.GONE, fansApp.findViewById(R.id.tv_conversation_unread).getVisibility());
    }

    @Test
    public void dutyOfficerChatSendsToTheDutyAccountAndItsAnswerCountsUnread() throws Exception {
        Store.User me = AppHost.signIn(newPhone());
        Activity main = openMessagesTab();
        click(main, R.id.official_wrapper);
        assertEquals("玲珑值日生", ((TextView) view(main, R.id.tv_name)).getText().toString());

        ((EditText) view(main, R.id.et_chat_input)).setText("怎么发起沙龙？");
        click(main, R.id.tv_chat_send);
        // Chat ids are user ids with a "linglong_" prefix, so the duty account's inbox and the
        // sender are both checked in that form.
        List<Store.Chat> asked = store.chatsTo("linglong_" + Store.DUTY_ID);
        assertEquals("怎么发起沙龙？", asked.get(asked.size() - 1).text);
        assertEquals("linglong_" + me.id, asked.get(asked.size() - 1).from);

        click(main, R.id.iv_back);
        // A reply written straight into the store from the duty account must reach the open
        // Messages tab as an unread count of 1 after settling.
        store.addChat("linglong_" + Store.DUTY_ID, "linglong_" + me.id, "点首页右上角的加号");
        AppHost.settle(2000);
        TextView unread = (TextView) view(main, R.id.msg_official_count);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());
        click(main, R.id.official_wrapper);
        assertTrue(AppHost.visibleTexts(main).contains("怎么发起沙龙？\n点首页右上角的加号\n"));
    }

    @Test
    public void officialRowOpensTheDutyAccountItCountsAndListensOnlyWhileItIsShown() throws Exception {
        AppHost.signIn(newPhone());
        Store.User duty = store.register(newPhone(), Store.DEFAULT_PASSWORD, "今日值日生");
        int before = categoryReceivers();
        Activity main = openMessagesTab();
        // Opening the tab registers two receivers belonging to MessageCategoryFragment or its
        // nested classes.
        assertEquals(before + 2, categoryReceivers());

        // Setting the duty response to this user makes the official row open a chat whose userId
        // argument is "linglong_" plus this user's id.
        LinglongApplication.getInstance().setDutyResponse(new Gson().fromJson(
                "{\"userInfo\":{\"id\":" + duty.id + ",\"name\":\"今日值日生\"}}", DutyResponse.class));
        click(main, R.id.official_wrapper);
        assertEquals("linglong_" + duty.id, top(main).getArguments().getString("userId"));
        AppHost.closeAll();
        // Closing the app must unregister both receivers, which brings the count back to the
        // baseline.
        assertEquals(before, categoryReceivers());
    }

    /** The receivers that message home pages have registered with the local broadcast manager. */
    private static int categoryReceivers() throws Exception {
        // mReceivers is the private map of LocalBroadcastManager that is keyed by registered
        // receiver, read here through reflection.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        int count = 0;
        for (Object receiver : ((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).keySet()) {
            // The startsWith match also counts nested and anonymous classes such as
            // MessageCategoryFragment$1.
            count += receiver.getClass().getName().startsWith(MessageCategoryFragment.class.getName()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void messageSettingsSwitchTurnsThePushSettingOnTheBackend() throws Exception {
        Store.User me = AppHost.signIn(newPhone());
        Activity main = openMessagesTab();
        click(main, R.id.titlebar_right_img_btn);
        assertTrue(top(main) instanceof MessageSettingsFragment);
        EaseSwitchButton chatSwitch = (EaseSwitchButton) view(main, R.id.esb_push_1);
        // The chat push switch starts open for a new account, and one click must turn index 1 of
        // the user's push array to 0 on the backend.
        assertTrue(chatSwitch.isSwitchOpen());

        chatSwitch.performClick();
        AppHost.settle(2000);

        assertEquals(0, me.push[1]);
        assertFalse(chatSwitch.isSwitchOpen());
    }
}
