// Stand-in for the Tingyun APM agent's trace marker interface: empty; the real SDK is not served.
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
