// Stand-in for the NetworkBench APM agent (com.networkbench.agent.impl.NBSAppAgent), which is not
// served: it accepts the licence key and the start, and measures nothing.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

  private static final NBSAppAgent INSTANCE = new NBSAppAgent();

  public static NBSAppAgent setLicenseKey(String key) {
    return INSTANCE;
  }

  public void start(Context context) {
  }
}
