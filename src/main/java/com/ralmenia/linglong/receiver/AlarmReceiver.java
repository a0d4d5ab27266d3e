/*
 * Shows a reminder notification when a broadcast with the app's alarm action arrives, and ignores
 * any other action. Tapping the notification opens the splash screen in a fresh task, and it is
 * dismissed on tap.
 */
package com.ralmenia.linglong.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.app.SplashActivity;
import com.ralmenia.linglong.utils.AppUtils;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logDebug(TAG, "onReceive, alarm action");
        // The action is compared as a constant-first string, so a null action fails the check and
        // posts nothing.
        if ("com.ralmenia.linglong.ALARM_ACTION".equals(intent.getAction())) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentTitle("玲珑沙龙");
            builder.setContentText("为什么你好久没打开玲珑了？发生了这么多精彩的事情，你都不在…");
            builder.setAutoCancel(true);
            Intent intentOnClick = new Intent(context, SplashActivity.class);
            // A receiver context has no activity task, so NEW_TASK is needed to start the
            // activity; CLEAR_TASK also drops whatever task already holds it.
            intentOnClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentOnClick, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = builder.getNotification();
            // The id is fixed at 100, so a later alarm replaces the earlier notification instead
            // of stacking.
            nm.notify(100, notification);

        }
    }
}
