// Stand-in for the Weibo SDK's media part of a shared message, which is not served.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {

  public String identify;
  public String title;
  public String description;
  public String actionUrl;
  private Bitmap thumbImage;

  public void setThumbImage(Bitmap thumbImage) {
    this.thumbImage = thumbImage;
  }
}
