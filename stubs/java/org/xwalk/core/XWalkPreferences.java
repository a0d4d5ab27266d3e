// Stand-in for Crosswalk's global preferences: keeps the values; XWalkView reads ENABLE_JAVASCRIPT; the real Crosswalk runtime is not served.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public final class XWalkPreferences {

    public static final String ENABLE_JAVASCRIPT = "enable-javascript";
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    private static final Map<String, Boolean> VALUES = new HashMap<String, Boolean>();

    static {
        VALUES.put(ENABLE_JAVASCRIPT, Boolean.TRUE);
        VALUES.put(REMOTE_DEBUGGING, Boolean.FALSE);
    }

    private XWalkPreferences() {
    }

    public static synchronized void setValue(String key, boolean enabled) {
        VALUES.put(key, enabled);
    }

    static synchronized boolean getBooleanValue(String key) {
        Boolean value = VALUES.get(key);
        return value != null && value;
    }
}
