// SKELETON: filled by issue 7
package com.ralmenia.linglong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralmenia.linglong.web.Consts;

/**
 * Serves the salon web pages and their images on 127.0.0.1:{@link #port} to the web screens.
 */
public class SocketService extends Service {
    public static int port = Consts.defaultPort;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
