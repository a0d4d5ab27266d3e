package com.ralmenia.linglong.api;

/**
 * Logs a user action to the backend's statistics: the visitor id, the screen, the event, the id
 * of the view acted on and a duration.
 */
public class EventLogger {

    public static void logEvent(String uuid, String view, String event, String actionId, String periodTime) {
        UmenApi.getUmenBuriedPointInfo(uuid, view, event, actionId, periodTime);
    }
}
