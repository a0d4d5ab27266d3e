/*
 * Robolectric checks of two core screens: the salon-creation screen's title bar and back button,
 * and an alarm broadcast that must post a notification whose tap opens the splash screen. The
 * backend is started once, before either test builds its screens.
 */
package com.ralmenia.linglong;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.ralmenia.linglong.app.SalonCreateActivity;
import com.ralmenia.linglong.app.SplashActivity;
import com.ralmenia.linglong.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest {

    @BeforeClass
    public static void startBackend() {
        AppHost.startBackend();
    }

    @Test
    public void titleBarShowsTitleAndBackClosesScreen() {
        Activity screen = Robolectric.buildActivity(SalonCreateActivity.class).setup().get();

        assertEquals("发起沙龙", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        View back = screen.findViewById(R.id.iv_back);
        // The bitmap takes the back view's own width and height, so setup() must already have laid
        // the view out; drawing it into this canvas lets its shadow record the text it paints.
        Canvas canvas = new Canvas(Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888));
        back.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Only the last text drawn is checked, so the back label must be the final text the view
        // paints.
        assertEquals("返回", drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text);
        back.performClick();
        // A click on back must finish the screen, which isFinishing reports without running the
        // rest of the lifecycle.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alarmNotificationOpensSplash() {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage makes the broadcast explicit to this app, so it reaches the app's own
        // receiver.
        app.sendBroadcast(new Intent("com.ralmenia.linglong.ALARM_ACTION").setPackage(app.getPackageName()));
        AppHost.settle(100);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 100, the id the receiver is expected to post it
        // under.
        Notification notification = shadowOf(nm).getNotification(100);
        // The saved intent of the content PendingIntent is the one a tap on the notification would
        // start.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }
}
