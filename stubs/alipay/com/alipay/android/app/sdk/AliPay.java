// Stand-in for the Alipay SDK's payment call (com.alipay.android.app.sdk.AliPay), which is not served.
// There is no Alipay here: every payment answers as cancelled by the user (unpaid), in the result
// format the app parses.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

  public AliPay(Activity activity, Handler handler) {
  }

  public String pay(String orderInfo) {
    return "resultStatus={6001};memo={操作已经取消。};result={}";
  }
}
