// Stand-in for the JMessage SDK's message content (cn.jpush.im.android.api.content.MessageContent),
// which is not served: the content kind plus extras (numbers, strings, booleans) kept by key.
package cn.jpush.im.android.api.content;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.jpush.im.android.api.enums.ContentType;

public abstract class MessageContent {

  private final Map<String, Object> extras = new LinkedHashMap<String, Object>();

  public abstract ContentType getContentType();

  public Number getNumberExtra(String key) {
    Object value = extras.get(key);
    return value instanceof Number ? (Number) value : null;
  }

  public String getStringExtra(String key) {
    Object value = extras.get(key);
    return value instanceof String ? (String) value : null;
  }

  public Boolean getBooleanExtra(String key) {
    Object value = extras.get(key);
    return value instanceof Boolean ? (Boolean) value : null;
  }

  public void setNumberExtra(String key, Number value) {
    extras.put(key, value);
  }

  public void setStringExtra(String key, String value) {
    extras.put(key, value);
  }

  public void setBooleanExtra(String key, Boolean value) {
    extras.put(key, value);
  }

  /** The fields of this kind of content (subclasses add theirs). */
  protected void putFields(JSONObject json) throws JSONException {
  }

  public String toJson() {
    JSONObject json = new JSONObject();
    try {
      putFields(json);
      json.put("extras", new JSONObject(extras));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return json.toString();
  }
}
