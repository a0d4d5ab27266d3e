package com.ralmenia.linglong.event;

/**
 * Posted on EventBus to show or hide the main screen's snap-up bottom bar; visibility is a
 * View visibility (VISIBLE, INVISIBLE or GONE).
 */
public class BottomBarEvent {
    public int visibility;

    public BottomBarEvent(int visibility) {
        this.visibility = visibility;
    }
}
