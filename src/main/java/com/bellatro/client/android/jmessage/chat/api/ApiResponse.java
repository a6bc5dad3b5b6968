package com.bellatro.client.android.jmessage.chat.api;

import org.json.JSONObject;

/**
 * Answer of a chat-group request, as its callbacks read it: the whole answer (json, rawJson),
 * its Result object (resultJson, result), Result.data when that is an object (data, else
 * Result), Message.Tips (message) and whether Message.Level is "success".
 */
public class ApiResponse {

	public final JSONObject json;
	public final JSONObject rawJson;
	public final JSONObject resultJson;
	public final JSONObject result;
	public final JSONObject data;
	public final String message;
	private final boolean success;

	public ApiResponse(JSONObject json) {
		this.json = json;
		this.rawJson = json;
		JSONObject resultObject = json.optJSONObject("Result");
		this.resultJson = resultObject != null ? resultObject : new JSONObject();
		this.result = resultJson;
		JSONObject dataObject = resultJson.optJSONObject("data");
		this.data = dataObject != null ? dataObject : resultJson;
		JSONObject messageObject = json.optJSONObject("Message");
		this.message = messageObject != null ? messageObject.optString("Tips") : "";
		this.success = messageObject != null && "success".equalsIgnoreCase(messageObject.optString("Level"));
	}

	public boolean isSuccess() {
		return success;
	}
}
