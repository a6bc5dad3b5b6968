package com.bellatro.client.android.jmessage.chat.response;

import org.json.JSONObject;

/**
 * Answer of a service call handed to a ResponseListener: the whole answer (rawData), its
 * Result.data object (data) and whether Message.Level is "success".
 */
public class ChatSendResult {

	public final JSONObject rawData;
	public final JSONObject data;
	private final boolean success;

	public ChatSendResult(JSONObject rawData) {
		this.rawData = rawData;
		JSONObject result = rawData.optJSONObject("Result");
		this.data = result != null ? result.optJSONObject("data") : null;
		JSONObject message = rawData.optJSONObject("Message");
		this.success = message != null && "success".equalsIgnoreCase(message.optString("Level"));
	}

	public boolean isSuccess() {
		return success;
	}
}
