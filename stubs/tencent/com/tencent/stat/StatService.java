// Stand-in for Tencent MTA statistics' event service (com.tencent.stat.StatService), which is not served:
// events are accepted and not recorded.
package com.tencent.stat;

import android.content.Context;

public class StatService {

  public static void trackCustomEvent(Context context, String eventId, String... args) {
  }
}
