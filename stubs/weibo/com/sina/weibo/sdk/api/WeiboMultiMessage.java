// Stand-in for the Weibo SDK's shared message (com.sina.weibo.sdk.api.WeiboMultiMessage), which is not served.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

  public TextObject textObject;
  public ImageObject imageObject;
  public BaseMediaObject mediaObject;
}
