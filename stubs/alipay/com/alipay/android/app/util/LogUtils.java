// Stand-in for the Alipay SDK's log helper (com.alipay.android.app.util.LogUtils), which is not served:
// writes to the Android log.
package com.alipay.android.app.util;

import android.util.Log;

public class LogUtils {

  public static void i(String message) {
    Log.i("alipay", message);
  }
}
