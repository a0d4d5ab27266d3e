package com.ralmenia.linglong;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmenia.linglong.app.LoginOrRegistActivity;
import com.ralmenia.linglong.app.RegisterWelcomeActivity;
import com.ralmenia.linglong.backend.Store;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: sign-up and log-in, new-user steps, phone binding, passwords, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private final AppHost host = new AppHost();
    private Store store;

    @Before
    public void signedOut() {
        store = AppHost.startBackend().store();
        Account.setAccount(new Account());
    }

    @Test
    public void signUpThenLogInAgainAfterRestart() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.tv_right).performClick();
        Activity signUp = host.start(shadowOf(login).getNextStartedActivity());
        assertTrue(signUp instanceof RegisterWelcomeActivity);

        Account account = signUp(signUp, "13800000001", "secret1");
        assertTrue(Account.isValidAccount(account));
        assertEquals("小明", account.getInfo().getName());

        forgetAccountInMemory();
        assertEquals(account.getToken(), Account.getAccount().getToken());

        Account.setAccount(new Account());
        login = openLogin();
        logIn(login, "13800000001", "secret1");
        assertTrue(Account.hasValidAccount());
        assertEquals(store.findByPhone("13800000001").token, Account.getAccount().getToken());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordAndWrongCodeAreRefusedWithServerMessage() throws Exception {
        AppHost.signIn("13800000002");
        Account.setAccount(new Account());
        Activity login = openLogin();
        logIn(login, "13800000002", "wrong-password");
        assertEquals("登录失败：密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(Account.hasValidAccount());

        Activity signUp = host.start(new Intent(login, RegisterWelcomeActivity.class));
        type(signUp, R.id.et_phone, "13800000003");
        click(signUp, R.id.tv_send_code);
        type(signUp, R.id.et_code, wrong(store.verifyCode("13800000003")));
        type(signUp, R.id.et_password, "secret1");
        click(signUp, R.id.btn_register);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, store.findByPhone("13800000003"));
    }

    // ---- steps as the user takes them ----

    private Activity openLogin() throws Exception {
        AppUtils.checkLogin(RuntimeEnvironment.getApplication());
        Activity login = host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(login instanceof LoginOrRegistActivity);
        AppHost.settle(500);
        return login;
    }

    private Account signUp(Activity signUp, String phone, String password) {
        type(signUp, R.id.et_phone, phone);
        click(signUp, R.id.tv_send_code);
        assertEquals("60秒后重发", text(signUp, R.id.tv_send_code));
        type(signUp, R.id.et_code, store.verifyCode(phone));
        type(signUp, R.id.et_password, password);
        type(signUp, R.id.et_nickname, "小明");
        click(signUp, R.id.btn_register);
        return Account.getAccount();
    }

    private static void logIn(Activity login, String phone, String password) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppHost.settle(1000);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /** As after a restart: the account is read again from where it was kept. */
    private static void forgetAccountInMemory() throws Exception {
        Field current = Account.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
    }
}
