// Stand-in for the Tingyun APM agent's trace engine: no-op; the real SDK is not served.
package com.networkbench.agent.impl.instrumentation;

public final class NBSTraceEngine {

    private NBSTraceEngine() {
    }

    public static void startTracing(String name) {
    }
}
