// Stand-in for Tencent MTA statistics' settings (com.tencent.stat.StatConfig), which is not served: accepted, no effect.
package com.tencent.stat;

public class StatConfig {

  public static void setAppKey(String appKey) {
  }

  public static void setInstallChannel(String channel) {
  }

  public static void setDebugEnable(boolean enable) {
  }

  public static void setEnableStatService(boolean enable) {
  }
}
