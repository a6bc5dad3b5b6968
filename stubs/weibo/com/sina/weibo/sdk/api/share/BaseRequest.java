// Stand-in for the Weibo SDK's share request base, which is not served.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

  public String transaction;
}
