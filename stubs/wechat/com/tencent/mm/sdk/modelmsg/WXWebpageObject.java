// Stand-in for the WeChat SDK's web page content of a shared message, which is not served.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

  public String webpageUrl;
}
