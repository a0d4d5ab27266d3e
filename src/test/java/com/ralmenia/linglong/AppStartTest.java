/*
 * Checks what a start gives: launching reaches MainLLActivity with ten labels loaded, and an
 * account set through Account.setAccount is still valid after its in-memory copy is dropped.
 */
package com.ralmenia.linglong;

import android.app.Activity;

import com.ralmenia.linglong.app.MainLLActivity;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.model.Account;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startBackend() {
        AppHost.startBackend();
    }

    @Test
    public void launcherLeadsToMainScreenWithLabelsLoaded() throws Exception {
        Activity screen = new AppHost().launch();

        assertTrue(screen instanceof MainLLActivity);
        assertEquals(10, LinglongApplication.getInstance().getLabels().size());
    }

    @Test
    public void accountIsKeptAcrossStarts() throws Exception {
        Field current = Account.class.getDeclaredField("current");
        current.setAccessible(true);
        // Clearing the static field by reflection makes Account read its state again. Here it
        // starts from nothing, so no account is valid.
        current.set(null, null);
        assertFalse(Account.hasValidAccount());
        Account account = new Account();
        account.setUserid(10001);
        account.setToken("t1");
        Account.setAccount(account);

        // Dropping the copy again means the checks below only pass if setAccount stored the
        // account.
        current.set(null, null);

        assertTrue(Account.hasValidAccount());
        assertEquals(10001, Account.getAccount().getUserid());
    }
}
