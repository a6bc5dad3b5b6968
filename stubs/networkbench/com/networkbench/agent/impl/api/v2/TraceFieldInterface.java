// Stand-in for the NetworkBench APM marker interface of instrumented activities, which is not served.
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
