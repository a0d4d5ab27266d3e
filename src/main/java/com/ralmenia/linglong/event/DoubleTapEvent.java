package com.ralmenia.linglong.event;

/**
 * Posted on EventBus when the Home tab is double-tapped; the home page refreshes its current page.
 */
public class DoubleTapEvent {
}
