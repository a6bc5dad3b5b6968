// Stand-in for the Xiaomi push client (com.xiaomi.mipush.sdk.MiPushClient), which is not served:
// registration is accepted and nothing is pushed. The command names are what the receiver compares.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

  public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
  public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";

  public static void registerPush(Context context, String appId, String appKey) {
  }
}
