// Stand-in for the Xiaomi market's update agent (com.xiaomi.market.sdk.XiaomiUpdateAgent), which is not
// served: the calls are accepted and no update is offered.
package com.xiaomi.market.sdk;

import android.content.Context;

public class XiaomiUpdateAgent {

  public static void setCheckUpdateOnlyWifi(boolean onlyWifi) {
  }

  public static void update(Context context) {
  }
}
