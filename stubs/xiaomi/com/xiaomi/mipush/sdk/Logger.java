// Stand-in for the Xiaomi push SDK's logger set-up (com.xiaomi.mipush.sdk.Logger), which is not served:
// the SDK stand-in logs nothing, so the logger is only accepted.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

  public static void setLogger(Context context, LoggerInterface logger) {
  }
}
