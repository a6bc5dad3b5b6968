// Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent), which is not served.
// Written from the app's calls: it accepts every event and page call and does nothing else.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

  public static void onEvent(Context context, String eventId) {
  }

  public static void onEvent(Context context, String eventId, String label) {
  }

  public static void onEvent(Context context, String eventId, Map<String, String> params) {
  }

  public static void onEventBegin(Context context, String eventId, String label) {
  }

  public static void onEventEnd(Context context, String eventId, String label) {
  }

  public static void onPageStart(String page) {
  }

  public static void onPageEnd(String page) {
  }

  public static void onResume(Context context) {
  }

  public static void onPause(Context context) {
  }

  public static void onError(Context context) {
  }
}
