// Stand-in for the JMessage SDK's text content, which is not served.
package cn.jpush.im.android.api.content;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.im.android.api.enums.ContentType;

public class TextContent extends MessageContent {

  private final String text;

  public TextContent(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  @Override
  public ContentType getContentType() {
    return ContentType.text;
  }

  @Override
  protected void putFields(JSONObject json) throws JSONException {
    json.put("text", text);
  }
}
