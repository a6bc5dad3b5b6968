// Stand-in for the Weibo SDK's error (com.sina.weibo.sdk.exception.WeiboException), which is not served.
// Its message is the error text (the app parses a JSON one).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

  public WeiboException(String message) {
    super(message);
  }
}
