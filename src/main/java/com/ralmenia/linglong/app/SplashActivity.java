/*
 * Shows the splash layout and, after SPLASH_DELAY_MS, opens MainLLActivity and finishes itself so
 * back does not return to the splash. onDestroy cancels the open if it is still pending.
 */
package com.ralmenia.linglong.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralmenia.linglong.R;

/**
 * The app's entry: shows the splash for a moment, then opens the main screen.
 */
public class SplashActivity extends Activity {
    private static final long SPLASH_DELAY_MS = 1500;
    /**
     * Created on the main thread with the activity, so openMain runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable openMain = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, MainLLActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(openMain, SPLASH_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending open, so leaving within 1.5 s opens no main screen.
        handler.removeCallbacks(openMain);
        super.onDestroy();
    }
}
