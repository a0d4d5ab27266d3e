package com.ralmenia.linglong.event;

/**
 * Posted on EventBus to start or stop the refresh indicator of the user info page.
 */
public class RefreshEvent {
    public boolean isRefreshing;

    public RefreshEvent(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
    }
}
