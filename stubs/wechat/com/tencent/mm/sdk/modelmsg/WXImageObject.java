// Stand-in for the WeChat SDK's image content of a shared message, which is not served.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

  public Bitmap image;

  public WXImageObject(Bitmap image) {
    this.image = image;
  }
}
