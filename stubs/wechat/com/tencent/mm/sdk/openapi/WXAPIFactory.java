// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory), which is not served.
// The API it makes behaves as on a device without WeChat: not installed, so registration, every
// request (sign-in, share, pay) and every incoming intent answer false and nothing is sent. A payment
// therefore never happens (unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

  public static IWXAPI createWXAPI(Context context, String appId) {
    return createWXAPI(context, appId, false);
  }

  public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
    return new IWXAPI() {
      @Override
      public boolean registerApp(String id) {
        return false;
      }

      @Override
      public boolean isWXAppInstalled() {
        return false;
      }

      @Override
      public boolean sendReq(BaseReq req) {
        return false;
      }

      @Override
      public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return false;
      }
    };
  }
}
