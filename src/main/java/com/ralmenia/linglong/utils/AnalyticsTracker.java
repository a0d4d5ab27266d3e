/*
 * Turns an event's properties into string values and hands them, with an optional page name, to
 * the analytics agent through one shared instance.
 */
package com.ralmenia.linglong.utils;

import com.ralmenia.linglong.LinglongApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a named event with its properties, and the page it happened on, to the analytics service.
 */
public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String event, Map<String, ?> properties) {
        trackEvent(event, properties, null);
    }

    public void trackEvent(String event, Map<String, ?> properties, String page) {
        HashMap<String, String> values = new HashMap<>();
        if (properties != null) {
            for (Map.Entry<String, ?> entry : properties.entrySet()) {
                // Each value becomes its String.valueOf text, so a null value is sent as "null"
                // rather than dropped.
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // The page goes under the key "page" and overwrites any property with that name.
        if (page != null) {
            values.put("page", page);
        }
        MobclickAgent.onEvent(LinglongApplication.getAppContext(), event, values);
    }
}
