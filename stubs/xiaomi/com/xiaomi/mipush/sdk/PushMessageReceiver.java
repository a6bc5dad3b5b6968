// Stand-in for the Xiaomi push SDK's receiver base (com.xiaomi.mipush.sdk.PushMessageReceiver), which is
// not served. Nothing is pushed, so onReceive has nothing to hand on; subclasses override the two callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }

  public void onReceiveMessage(Context context, MiPushMessage message) {
  }

  public void onCommandResult(Context context, MiPushCommandResult result) {
  }
}
