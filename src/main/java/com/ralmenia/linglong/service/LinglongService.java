package com.ralmenia.linglong.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.MessageApi;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.task.DraftSaveTask;

import java.util.Map;

/**
 * Background work of the signed-in app, by intent action: "ACTION_UPLOAD_PHONE" uploads the
 * phone's contacts (for finding friends), "ACTION_UPLOAD_SALON_DRAFT" uploads the salon drafts
 * kept on the device, "ACTION_QUERY_MESSAGE" asks for my unread messages and announces each
 * category that has some as a local "ACTION_NEW_MESSAGE" (extra "extra_type": the category).
 */
public class LinglongService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (Account.hasValidAccount()) {
            if ("ACTION_UPLOAD_PHONE".equals(action)) {
                new ContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if ("ACTION_UPLOAD_SALON_DRAFT".equals(action)) {
                DraftSaveTask.uploadLocalDrafts();
            } else if ("ACTION_QUERY_MESSAGE".equals(action)) {
                queryMessages();
            }
        }
        return START_NOT_STICKY;
    }

    private void queryMessages() {
        MessageApi.getUnreadCount(new IResponseCallback<Map>() {
            @Override
            public void onSuccess(Map counts) {
                for (Object category : counts.keySet()) {
                    if (((Number) counts.get(category)).intValue() > 0) {
                        Intent intent = new Intent("ACTION_NEW_MESSAGE");
                        intent.putExtra("extra_type", Integer.parseInt(category.toString()));
                        LocalBroadcastManager.getInstance(LinglongService.this).sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onError(String message, int code) {
            }
        });
    }
}
