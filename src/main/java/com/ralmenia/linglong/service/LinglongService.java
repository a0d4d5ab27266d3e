// SKELETON: filled by issue 5
package com.ralmenia.linglong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background work of the signed-in app, by intent action: "ACTION_UPLOAD_PHONE",
 * "ACTION_UPLOAD_SALON_DRAFT", "ACTION_QUERY_MESSAGE".
 */
public class LinglongService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
