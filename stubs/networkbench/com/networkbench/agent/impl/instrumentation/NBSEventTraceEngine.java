// Stand-in for the NetworkBench APM event tracer (generated instrumentation calls), which is not
// served: accepts every call and records nothing.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTraceEngine {

  public static void onClickEventEnter(View view, Object target) {
  }

  public static void onClickEventExit() {
  }

  public static void onItemClickEnter(View view, int position, Object target) {
  }

  public static void onItemClickExit() {
  }

  public static void onPostCreateEvent(String name) {
  }

  public static void onPostResumeEvent(String name) {
  }
}
