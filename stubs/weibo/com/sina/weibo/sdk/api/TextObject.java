// Stand-in for the Weibo SDK's text part of a shared message, which is not served.
package com.sina.weibo.sdk.api;

public class TextObject {

  public String text;
}
