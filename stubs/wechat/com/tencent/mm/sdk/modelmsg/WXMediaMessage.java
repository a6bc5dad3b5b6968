// Stand-in for the WeChat SDK's shared message (com.tencent.mm.sdk.modelmsg.WXMediaMessage), which is not served.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

  /** What a message carries: a web page, a text or an image. */
  public interface IMediaObject {
  }

  public String title;
  public String description;
  public byte[] thumbData;
  public IMediaObject mediaObject;
}
