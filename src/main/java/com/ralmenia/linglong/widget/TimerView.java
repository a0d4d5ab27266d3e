package com.ralmenia.linglong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A countdown shown as HH:MM:SS. setTimes only shows the seconds it is given (the caller ticks).
 * setTime shows them and counts down by itself once a second: with an OnRemoveTaskListener it
 * shows the listener's getTaskTime on each tick instead, and when the time is up it stops and
 * calls onTaskRemoved.
 */
public class TimerView extends TextView {

    public interface OnRemoveTaskListener {
        void onTaskRemoved();

        int getTaskTime();
    }

    private OnRemoveTaskListener listener;
    private long seconds;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds = listener != null ? listener.getTaskTime() : seconds - 1;
            show(seconds);
            if (seconds > 0) {
                postDelayed(this, 1000);
            } else {
                running = false;
                if (listener != null) {
                    listener.onTaskRemoved();
                }
            }
        }
    };

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimes(long seconds) {
        show(seconds);
    }

    public void setTime(int seconds) {
        this.seconds = seconds;
        show(seconds);
        removeCallbacks(tick);
        running = seconds > 0;
        if (running) {
            postDelayed(tick, 1000);
        }
    }

    public void setOnRemoveTaskListener(OnRemoveTaskListener listener) {
        this.listener = listener;
    }

    private void show(long seconds) {
        long s = Math.max(0, seconds);
        setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(tick);
            postDelayed(tick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }
}
