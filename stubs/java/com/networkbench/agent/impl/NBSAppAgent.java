// Stand-in for the Tingyun APM agent: no-op; the real SDK is not served.
package com.networkbench.agent.impl;

import android.content.Context;

public final class NBSAppAgent {

    private NBSAppAgent() {
    }

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return new NBSAppAgent();
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        return this;
    }

    public void start(Context context) {
    }

    public static void setUserCrashMessage(String key, String value) {
    }
}
