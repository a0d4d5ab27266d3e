/*
 * Drives the app's screens through Robolectric the way a user would. AppHost launches or starts
 * each activity, the test types into EditTexts and clicks views, and then it follows the intent
 * that a screen started next. The Store is read directly to fetch the codes the backend issued and
 * to check users, tokens, passwords and follows after each step. Answers arrive on other threads
 * in real time, so most checks go through await, which lets the app run between retries. Every
 * test starts signed out and ends with all screens closed, and each uses its own phone numbers.
 */
package com.ralmenia.linglong;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralmenia.linglong.app.AboutActivity;
import com.ralmenia.linglong.app.AccountInfoActivity;
import com.ralmenia.linglong.app.ApplyInvitationCodeActivity;
import com.ralmenia.linglong.app.AttentionAreaActivity;
import com.ralmenia.linglong.app.ChangePwdActivity;
import com.ralmenia.linglong.app.LoginOrRegistActivity;
import com.ralmenia.linglong.app.MainLLActivity;
import com.ralmenia.linglong.app.NotificationSettingsActivity;
import com.ralmenia.linglong.app.PushSettingActivity;
import com.ralmenia.linglong.app.RegisterWelcomeActivity;
import com.ralmenia.linglong.app.SettingsActivity;
import com.ralmenia.linglong.backend.Store;
import com.ralmenia.linglong.fragment.LoginFragment;
import com.ralmenia.linglong.fragment.MainFragment;
import com.ralmenia.linglong.fragment.RecommendUserFragment;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.WeChatLoginResponse;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.PrefsUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import me.yokeyword.fragmentation.SupportActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: sign-up and log-in, new-user steps, phone binding, passwords, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Each test instance has its own host for launching and starting activities.
     */
    private final AppHost host = new AppHost();
    /**
     * Backend records reached without the app: verification and invitation codes, users by phone,
     * id or token.
     */
    private final Store store = AppHost.startBackend().store();

    /**
     * Runs once before any test, so the backend is up before the first instance's fields are
     * built.
     */
    @BeforeClass
    public static void startBackend() {
        AppHost.startBackend();
    }

    @Before
    public void signedOut() {
        // Replacing the current account with an empty one makes each test begin signed out.
        Account.setAccount(new Account());
    }

    @After
    public void leaveTheApp() {
        // Lets pending work finish for 500 ms before closing every activity, so the next test
        // opens no leftover screens.
        AppHost.settle(500);
        AppHost.closeAll();
    }

    @Test
    public void signUpThenLogInAgainAfterRestart() throws Exception {
        Activity main = host.launch();
        // While signed out, the "me" tab starts the login screen instead of showing a profile.
        click(main, R.id.tab_me);
        Activity login = host.start(next(main));
        assertTrue(login instanceof LoginOrRegistActivity);
        // The right-hand title text on the login screen leads to sign-up.
        click(login, R.id.tv_right);
        Activity signUp = host.start(next(login));
        assertTrue(signUp instanceof RegisterWelcomeActivity);

        Account account = signUp(signUp, "13800000001", "secret1");
        assertTrue(Account.isValidAccount(account));
        assertEquals("小明", account.getInfo().getName());
        // The main screen picks up the new nickname without being restarted.
        await(() -> assertEquals("小明", text(main, R.id.tv_nickname)));

        // Getting the same token after the in-memory copy is dropped shows that sign-up stored the
        // account.
        forgetAccountInMemory();
        assertEquals(account.getToken(), Account.getAccount().getToken());

        // Signs out in memory only, so the test can exercise the log-in path with the same phone
        // and password.
        Account.setAccount(new Account());
        Activity again = openLogin();
        logIn(again, "13800000001", "secret1");
        await(() -> assertTrue(Account.hasValidAccount()));
        // The app's token must equal the one the store holds for that phone.
        assertEquals(store.findByPhone("13800000001").token, Account.getAccount().getToken());
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordAndWrongCodeAreRefusedWithServerMessage() throws Exception {
        AppHost.signIn("13800000002");
        Account.setAccount(new Account());
        Activity login = openLogin();
        logIn(login, "13800000002", "wrong-password");
        // The toast carries the server's message exactly, and the account stays invalid.
        await(() -> assertEquals("登录失败：密码错误", ShadowToast.getTextOfLatestToast()));
        assertFalse(Account.hasValidAccount());

        // Opens sign-up directly by intent rather than through the login screen.
        Activity signUp = host.start(new Intent(login, RegisterWelcomeActivity.class));
        type(signUp, R.id.et_phone, "13800000003");
        click(signUp, R.id.tv_send_code);
        // wrong guarantees a code that differs from the one the store issued.
        type(signUp, R.id.et_code, wrong(store.verifyCode("13800000003")));
        type(signUp, R.id.et_password, "secret1");
        click(signUp, R.id.btn_register);
        await(() -> assertEquals("验证码错误", ShadowToast.getTextOfLatestToast()));
        // A refused code must leave no user for that phone.
        assertEquals(null, store.findByPhone("13800000003"));
    }

    @Test
    public void invitationCodeIsAskedForThenOpensSignUp() throws Exception {
        // While this flag is set, the login screen's sign-up link opens the invitation request.
        // The finally block clears it even if an assertion fails.
        store.invitationRequired = true;
        try {
            Activity login = openLogin();
            click(login, R.id.tv_right);
            Activity apply = host.start(next(login));
            assertTrue(apply instanceof ApplyInvitationCodeActivity);
            type(apply, R.id.et_phone, "13800000011");
            click(apply, R.id.fl_right_box);
            // The request is answered asynchronously, so the test waits until the store holds a
            // code before reading it.
            await(() -> assertNotNull(store.invitationCode("13800000011")));
            String code = store.invitationCode("13800000011");

            click(apply, R.id.tv_have_code);
            Activity verify = host.start(next(apply));
            // Opening the verify screen finishes the apply screen.
            assertTrue(apply.isFinishing());
            type(verify, R.id.et_code, "WRONG123");
            click(verify, R.id.btn_verify);
            await(() -> assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast()));
            type(verify, R.id.et_code, code);
            click(verify, R.id.btn_verify);
            // Only the stored code lets verification go on to sign-up.
            assertTrue(host.start(next(verify)) instanceof RegisterWelcomeActivity);
        } finally {
            store.invitationRequired = false;
        }
    }

    @Test
    public void newUserPicksThreeInterestsAndPeopleToFollow() throws Exception {
        Activity signUp = host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterWelcomeActivity.class));
        int me = signUp(signUp, "13800000012", "secret1").getUserid();
        Activity interests = host.start(next(signUp));
        assertTrue(interests instanceof AttentionAreaActivity);
        RecyclerView grid = (RecyclerView) interests.findViewById(R.id.rv_type);
        // The adapter positions picked here, 1, 2 and 4, are the same numbers the subscriptions
        // are later expected to hold.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        click(interests, R.id.btn_complete);
        // With only two picked, complete shows a dialog and the screen stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(interests.isFinishing());
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        click(interests, R.id.btn_complete);
        await(() -> assertTrue(interests.isFinishing()));
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 4)), AppHost.startBackend().content().subscriptions(me));
        // Ten labels must be loaded by this point.
        assertEquals(10, LinglongApplication.getInstance().getLabels().size());

        // After the interests screen, the sign-up activity shows a hot-user grid, which loads
        // asynchronously.
        await(() -> assertNotNull(signUp.findViewById(R.id.hot_user_list)));
        GridView hotUsers = (GridView) signUp.findViewById(R.id.hot_user_list);
        await(() -> assertTrue(hotUsers.getChildCount() > 0));
        String picked = ((TextView) hotUsers.getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
        hotUsers.getChildAt(0).performClick();
        click(signUp, R.id.btn_complete);
        await(() -> assertNotNull(signUp.findViewById(R.id.btn_enter)));
        // Takes the first id in the new user's following set and checks that its name matches the
        // card that was clicked.
        Store.User followed = store.user(store.user(me).following.iterator().next());
        assertEquals(picked, followed.info.name);
        click(signUp, R.id.btn_enter);
        // The enter button finally starts the main screen.
        assertTrue(host.start(next(signUp)) instanceof MainLLActivity);
    }

    @Test
    public void newUserFollowsRecommendedUsersOnMainScreen() throws Exception {
        Store.User me = AppHost.signIn("13800000013");
        // The isNewUser extra makes the main screen put the recommendation fragment on top.
        Activity main = host.start(new Intent(RuntimeEnvironment.getApplication(), MainLLActivity.class).putExtra("isNewUser", true));
        await(() -> assertTrue(((SupportActivity) main).getTopFragment() instanceof RecommendUserFragment));
        View page = ((SupportActivity) main).getTopFragment().getView();
        assertEquals("关注社区达人", text(page, R.id.tv_name));
        RecyclerView users = (RecyclerView) page.findViewById(R.id.rv_layout);
        String picked = text(users.getChildAt(0), R.id.tv_name);
        users.getChildAt(0).performClick();
        // The right-hand button follows the ticked users and then leaves the fragment.
        // MainFragment must be on top afterwards.
        click(page, R.id.tv_right);
        await(() -> assertEquals("关注成功", ShadowToast.getTextOfLatestToast()));
        assertEquals(picked, store.user(store.user(me.id).following.iterator().next()).info.name);
        assertTrue(((SupportActivity) main).getTopFragment() instanceof MainFragment);
    }

    @Test
    public void recommendedUsersKeepTheirTicksWhenTheGridScrolls() throws Exception {
        // Registers twelve extra users so the grid holds more cards than fit on screen. For
        // example, i = 3 gives "13826000103".
        for (int i = 0; i < 12; i++) {
            store.register(String.format("138260001%02d", i), "123456", "达人" + i);
        }
        AppHost.signIn("13826000001");
        Activity main = host.start(new Intent(RuntimeEnvironment.getApplication(), MainLLActivity.class).putExtra("isNewUser", true));
        await(() -> assertTrue(((SupportActivity) main).getTopFragment() instanceof RecommendUserFragment));
        RecyclerView users = (RecyclerView) ((SupportActivity) main).getTopFragment().getView().findViewById(R.id.rv_layout);
        users.getChildAt(0).performClick();
        // Twenty scrolls of 100 px each recycle card views. After each scroll, every visible card
        // is checked again.
        for (int step = 0; step < 20; step++) {
            users.scrollBy(0, 100);
            for (int i = 0; i < users.getChildCount(); i++) {
                int position = users.getChildAdapterPosition(users.getChildAt(i));
                ImageView checker = (ImageView) users.getChildAt(i).findViewById(R.id.user_checker);
                // getCreatedFromResId tells which drawable resource the checker shows. Only
                // position 0 may be ticked, and the message names the card's position when a check
                // fails.
                assertEquals("card " + position, position == 0 ? R.drawable.hot_user_checked : R.drawable.hot_user_unchecked,
                        shadowOf(checker.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void aNewUserWithNobodyToRecommendCanGoBack() throws Exception {
        Store.User me = AppHost.signIn("13826000002");
        for (Store.User other : store.users()) {
            // Marking this user's own entry -1 keeps the store from being asked about, or
            // changing, a relation with itself.
            int relation = other == me ? -1 : store.relation(me, other);
            if (relation == 0 || relation == 2) {
                // Every other user whose relation is 0 or 2 is set to 1, which, as the test's name
                // puts it, leaves nobody to recommend.
                store.setRelation(me, other, 1);
            }
        }
        Activity main = host.start(new Intent(RuntimeEnvironment.getApplication(), MainLLActivity.class).putExtra("isNewUser", true));
        await(() -> assertTrue(((SupportActivity) main).getTopFragment() instanceof RecommendUserFragment));
        // Back must leave the recommendation fragment and land on MainFragment.
        main.onBackPressed();
        AppHost.settle(500);
        assertTrue(((SupportActivity) main).getTopFragment() instanceof MainFragment);
    }

    @Test
    public void phoneIsBoundFromAccountInfoWithTheSentCode() throws Exception {
        Store.User me = AppHost.signIn("13800000021");
        Activity info = host.start(new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class));
        // Gives the info screen time to load the account before its fields are read.
        AppHost.settle(1000);
        await(() -> assertEquals("13800000021", text(info, R.id.tv_account_phone)));
        click(info, R.id.rl_phone);
        Intent opened = next(info);
        Activity bind = host.start(opened);
        type(bind, R.id.et_phone, "13800000022");
        click(bind, R.id.tv_send_code);
        // Two more seconds pass, so the 60-second countdown must now show a value in the fifties,
        // such as 57. This proves it ticks.
        AppHost.settle(2000);
        assertTrue(text(bind, R.id.tv_send_code).matches("5\\d秒后重发"));
        type(bind, R.id.et_code, wrong(store.verifyCode("13800000022")));
        click(bind, R.id.tv_right);
        await(() -> assertEquals("验证码错误", ShadowToast.getTextOfLatestToast()));
        // After a refused code, the screen stays open and the stored phone is unchanged.
        assertFalse(bind.isFinishing());
        assertEquals("13800000021", store.user(me.id).phone);
        type(bind, R.id.et_code, store.verifyCode("13800000022"));
        click(bind, R.id.tv_right);
        await(() -> assertEquals("绑定成功", ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isFinishing());
        assertEquals("13800000022", store.user(me.id).phone);

        // Hands the bind screen's result back to the info screen for the intent it opened, so the
        // info screen must refresh the phone it shows.
        shadowOf(info).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals("13800000022", text(info, R.id.tv_account_phone));
    }

    @Test
    public void weChatSignInIsNotAvailableAndItsPhoneStepBindsWithTheCode() throws Exception {
        Activity login = openLogin();
        click(login, R.id.tv_wechat_login);
        // In this environment the WeChat button only shows a toast and signs nobody in.
        await(() -> assertEquals("微信登录不可用：未安装客户端", ShadowToast.getTextOfLatestToast()));
        assertFalse(Account.hasValidAccount());

        // signIn creates the user whose id and token the simulated WeChat answer carries.
        View page = signInThroughWeChat(login, AppHost.signIn("13800000031"));
        assertEquals("验证手机号", text(page, R.id.tv_name));
        type(page, R.id.et_phone, "13800000032");
        click(page, R.id.tv_send_code);
        await(() -> assertEquals("60秒后重发", text(page, R.id.tv_send_code)));
        // Pausing and resuming the activity checks that the countdown keeps running through the
        // lifecycle.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
        AppHost.settle(2000);
        assertTrue(text(page, R.id.tv_send_code).matches("5\\d秒后重发"));
        type(page, R.id.et_code, store.verifyCode("13800000032"));
        click(page, R.id.tv_next);
        await(() -> assertEquals("绑定成功", ShadowToast.getTextOfLatestToast()));
        Store.User bound = store.findByPhone("13800000032");
        // The bound user takes the nickname that was passed with the WeChat answer.
        assertEquals("微信昵称", bound.info.name);
        Intent main = next(login);
        assertEquals(MainLLActivity.class.getName(), main.getComponent().getClassName());
        // A WeChat user goes on to the main screen as a new user.
        assertTrue(main.getBooleanExtra("isNewUser", false));
    }

    @Test
    public void weChatPhoneStepSkipsToMainScreen() throws Exception {
        Store.User me = AppHost.signIn("13800000033");
        Account.setAccount(new Account());
        Activity login = openLogin();
        View page = signInThroughWeChat(login, me);
        click(page, R.id.tv_skip);
        assertTrue(login.isFinishing());
        assertEquals(me.token, Account.getAccount().getToken());
        // The saved account name is "weixin_" followed by the user id, for example "weixin_42" for
        // id 42.
        assertEquals("weixin_" + me.id, PrefsUtils.getString(login, "pref_account_user_account", ""));
        assertTrue(next(login).getBooleanExtra("isNewUser", false));
    }

    @Test
    public void passwordChangeChecksLengthAndRepeat() throws Exception {
        Store.User me = AppHost.signIn("13800000041");
        Activity change = host.start(new Intent(RuntimeEnvironment.getApplication(), ChangePwdActivity.class));
        type(change, R.id.old_pwd, "123456");
        // "short" has five characters, below the minimum the toast names.
        type(change, R.id.new_pwd, "short");
        type(change, R.id.new_pwd_reenter, "short");
        click(change, R.id.btn_update);
        assertEquals("密码应该不少于6位", ShadowToast.getTextOfLatestToast());
        type(change, R.id.new_pwd, "longer-secret");
        // Differs only in the case of its last letter, so the repeat check must be case-sensitive.
        type(change, R.id.new_pwd_reenter, "longer-secreT");
        click(change, R.id.btn_update);
        assertEquals("新密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.new_pwd_reenter, "longer-secret");
        click(change, R.id.btn_update);
        // Confirms the dialog that appears before the password is changed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(1000);
        await(() -> assertEquals("修改成功", ShadowToast.getTextOfLatestToast()));
        // The store keeps the encrypted form, so the new password is compared after the same
        // AppUtils.encryptPassword step.
        assertEquals(AppUtils.encryptPassword("longer-secret"), store.user(me.id).password);
    }

    @Test
    public void forgottenPasswordIsResetWithThePhoneCode() throws Exception {
        AppHost.signIn("13800000042");
        Account.setAccount(new Account());
        Activity login = openLogin();
        click(login, R.id.tv_forget_pwd);
        Activity reset = host.start(next(login));
        type(reset, R.id.et_account, "someone@example.com");
        click(reset, R.id.btn_complete);
        // An address bound to no account gets the server's toast and opens no dialog.
        await(() -> assertEquals("该邮箱未绑定账号", ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());

        type(reset, R.id.et_account, "13800000042");
        click(reset, R.id.tv_send_code);
        // Because click waits 1000 ms, the countdown has already ticked once from 60.
        assertEquals("59秒后重发", text(reset, R.id.tv_send_code));
        type(reset, R.id.et_code, store.verifyCode("13800000042"));
        click(reset, R.id.btn_complete);
        type(reset, R.id.et_new_pwd, "new-secret");
        type(reset, R.id.et_repeat_pwd, "new-secret");
        click(reset, R.id.btn_confirm);
        await(() -> assertTrue(reset.isFinishing()));

        // The original login screen is still open, and the new password must now log in.
        logIn(login, "13800000042", "new-secret");
        await(() -> assertEquals(store.findByPhone("13800000042").token, Account.getAccount().getToken()));
    }

    @Test
    public void accountInfoEditsNicknameAndDescription() throws Exception {
        Store.User me = AppHost.signIn("13800000051");
        Activity info = host.start(new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class));
        AppHost.settle(1000);
        await(() -> assertEquals(me.info.name, text(info, R.id.tv_account_name)));
        click(info, R.id.rl_info);
        Intent opened = next(info);
        Activity edit = host.start(opened);
        // A nickname of just a space must be refused as empty.
        type(edit, R.id.et_nickname, " ");
        click(edit, R.id.fl_right_box);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_nickname, "新名字");
        type(edit, R.id.et_description, "爱喝茶");
        click(edit, R.id.fl_right_box);
        await(() -> assertTrue(edit.isFinishing()));
        assertEquals("新名字", store.user(me.id).info.name);
        assertEquals("爱喝茶", store.user(me.id).info.description);

        // Passing RESULT_OK back for the edit intent must make the info screen show the new name.
        shadowOf(info).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals("新名字", text(info, R.id.tv_account_name));
    }

    @Test
    public void pushSwitchesAreSentAndKept() throws Exception {
        Store.User me = AppHost.signIn("13800000052");
        host.launch();
        // Launching while signed in loads the push settings. The check waits until the chat
        // preference has been written as 1.
        await(() -> assertEquals(1, PrefsUtils.getInt(RuntimeEnvironment.getApplication(), "pushSetting1", 0)));
        Activity push = host.start(new Intent(RuntimeEnvironment.getApplication(), PushSettingActivity.class));
        // Each toggle row is a ViewGroup whose second child is its Switch.
        Switch chat = (Switch) ((ViewGroup) push.findViewById(R.id.tsbl_chat)).getChildAt(1);
        Switch notDisturb = (Switch) ((ViewGroup) push.findViewById(R.id.tsbl_not_disturb)).getChildAt(1);
        assertTrue(chat.isChecked());
        assertFalse(notDisturb.isChecked());
        chat.performClick();
        notDisturb.performClick();
        await(() -> assertEquals(0, PrefsUtils.getInt(push, "pushSetting1", 1)));
        await(() -> assertEquals(1, PrefsUtils.getInt(push, "pushSetting0", 0)));
        // Index 1 of the stored push array goes with pushSetting1 (chat) and index 0 with
        // pushSetting0 (do not disturb).
        assertEquals(0, store.user(me.id).push[1]);
        assertEquals(1, store.user(me.id).push[0]);

        // A newly opened settings screen must read back the kept do-not-disturb value.
        Activity again = host.start(new Intent(RuntimeEnvironment.getApplication(), PushSettingActivity.class));
        assertTrue(((Switch) ((ViewGroup) again.findViewById(R.id.tsbl_not_disturb)).getChildAt(1)).isChecked());
    }

    @Test
    public void settingsOpenTheirScreensClearTheCacheAndLogOut() throws Exception {
        Store.User me = AppHost.signIn("13800000061");
        String token = me.token;
        Activity main = host.launch();
        assertEquals(me.info.name, text(main, R.id.tv_nickname));
        // While signed in, the main screen's right-hand button is the settings entry.
        assertEquals("设置", text(main, R.id.tv_right_1));
        click(main, R.id.iv_right_1);
        Activity settings = host.start(next(main));
        assertTrue(settings instanceof SettingsActivity);
        // The two arrays are parallel: clicking rows[i] must start opened[i]. Adding a row means
        // adding its screen at the same index.
        int[] rows = {R.id.rl_account, R.id.settings_change_pwd, R.id.settings_about, R.id.settings_notification, R.id.rl_push_setting};
        Class<?>[] opened = {AccountInfoActivity.class, ChangePwdActivity.class, AboutActivity.class,
                NotificationSettingsActivity.class, PushSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            assertEquals(opened[i].getName(), next(settings).getComponent().getClassName());
        }
        Activity about = host.start(new Intent(settings, AboutActivity.class));
        assertEquals("版本 1.0", text(about, R.id.tv_version));
        Activity notifications = host.start(new Intent(settings, NotificationSettingsActivity.class));
        assertNotNull(notifications.findViewById(R.id.esb_push_0));

        click(settings, R.id.settings_clear_cache);
        // Both the clear-cache and log-out actions ask first, so the dialog's positive button is
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.settings_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> assertTrue(settings.isFinishing()));
        assertFalse(Account.hasValidAccount());
        // The store no longer knows the old token, so log-out ended the session on the backend
        // too.
        assertEquals(null, store.byToken(token));
        assertEquals(MainLLActivity.class.getName(), next(settings).getComponent().getClassName());
        // After log-out, the main screen's nickname goes empty.
        await(() -> assertEquals("", text(main, R.id.tv_nickname)));
    }

    // ---- steps as the user takes them ----

    /** What a WeChat sign-in would do (the stand-in never signs in): the account, then its phone step. */
    private static View signInThroughWeChat(Activity login, Store.User user) {
        // Builds the answer from the store user's id, token and uuid, with openid "wx-" followed
        // by the id. It hands the answer and a nickname to the login fragment's callback, then
        // returns the view of whichever fragment ends up on top.
        WeChatLoginResponse response = new WeChatLoginResponse();
        response.userid = String.valueOf(user.id);
        response.token = user.token;
        response.openid = "wx-" + user.id;
        response.uuid = user.uuid;
        ((LoginFragment) ((SupportActivity) login).getTopFragment()).onWeChatSignedIn(response, "微信昵称");
        AppHost.settle(500);
        return ((SupportActivity) login).getTopFragment().getView();
    }

    /** Runs the app until the check passes (answers come from the stand-in's threads, in real time). */
    private static void await(Runnable check) {
        // Tries at most 51 times: the first try plus 50 retries, each after 200 ms of app time, so
        // about 10 seconds. The last AssertionError is rethrown. Any other exception leaves at
        // once.
        for (int i = 0; ; i++) {
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                if (i == 50) {
                    throw e;
                }
                AppHost.settle(200);
            }
        }
    }

    private static Intent next(Activity screen) {
        // Robolectric removes the intent it returns, so each call yields the next started
        // activity, or null when none is left.
        return shadowOf(screen).getNextStartedActivity();
    }

    private Activity openLogin() throws Exception {
        // While signed out, checkLogin is expected to start the login screen from the application
        // context, so its intent is taken from the application's shadow.
        AppUtils.checkLogin(RuntimeEnvironment.getApplication());
        Activity login = host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(login instanceof LoginOrRegistActivity);
        AppHost.settle(500);
        return login;
    }

    private Account signUp(Activity signUp, String phone, String password) {
        type(signUp, R.id.et_phone, phone);
        click(signUp, R.id.tv_send_code);
        // The countdown text shows that the code request went through before the code is read from
        // the store.
        await(() -> assertEquals("60秒后重发", text(signUp, R.id.tv_send_code)));
        type(signUp, R.id.et_code, store.verifyCode(phone));
        type(signUp, R.id.et_password, password);
        type(signUp, R.id.et_nickname, "小明");
        click(signUp, R.id.btn_register);
        // Returns only once sign-up has produced a valid account.
        await(() -> assertTrue(Account.hasValidAccount()));
        return Account.getAccount();
    }

    private static void logIn(Activity login, String phone, String password) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        // Does not wait; each caller awaits its own result.
        click(login, R.id.btn_login);
    }

    private static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    /**
     * This overload also serves fragment pages that are not a whole activity.
     */
    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        // Every click lets the app run for 1000 ms, so countdowns advance one second per click.
        AppHost.settle(1000);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String wrong(String code) {
        // Always six digits and never the issued code: "000000", or "111111" when the issued code
        // is "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    /** As after a restart: the account is read again from where it was kept. */
    private static void forgetAccountInMemory() throws Exception {
        // Clearing the static current field through reflection forces the next Account call to
        // load the account again.
        Field current = Account.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
    }
}
