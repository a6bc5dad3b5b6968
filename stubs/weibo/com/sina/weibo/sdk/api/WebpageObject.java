// Stand-in for the Weibo SDK's web page part of a shared message, which is not served.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

  public String defaultText;
}
