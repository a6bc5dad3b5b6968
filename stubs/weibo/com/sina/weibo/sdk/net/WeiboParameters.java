// Stand-in for the Weibo SDK's open-API request parameters (com.sina.weibo.sdk.net.WeiboParameters),
// which is not served: the values by name, in order.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

  private final String appKey;
  private final Map<String, Object> values = new LinkedHashMap<String, Object>();

  public WeiboParameters(String appKey) {
    this.appKey = appKey;
  }

  public void put(String key, String value) {
    values.put(key, value);
  }

  public void put(String key, Bitmap value) {
    values.put(key, value);
  }
}
