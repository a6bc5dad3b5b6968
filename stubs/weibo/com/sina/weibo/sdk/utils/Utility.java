// Stand-in for the Weibo SDK's utilities (com.sina.weibo.sdk.utils.Utility), which is not served.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

  /** A new unique id. */
  public static String generateGUID() {
    return UUID.randomUUID().toString();
  }
}
