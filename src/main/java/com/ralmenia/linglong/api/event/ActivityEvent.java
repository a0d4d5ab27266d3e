package com.ralmenia.linglong.api.event;

/**
 * An event handed to the screen that is showing, through BaseActivity.onEvent.
 */
public class ActivityEvent {
}
