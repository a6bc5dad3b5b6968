/*
 * Clickable text span in a chat. Tapping it opens the settings screen of one group.
 */
package com.bellatro.client.android.jmessage.chat.span;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.app.group.GroupSettingsPageActivity;

/**
 * 群消息免打扰提示中的链接: a click opens the group's settings.
 */
public class GroupMuteSpan extends ClickableSpan {

	private final long groupId;

	private final MessageListActivity activity;

	public GroupMuteSpan(long groupId, MessageListActivity activity) {
		this.groupId = groupId;
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(activity, GroupSettingsPageActivity.class);
		// The id is passed as a long under the same extra key that ChatHelper uses when launching
		// a group chat.
		intent.putExtra("extra_longGroupId", groupId);
		activity.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Overrides the default link look with a fixed color and no underline, whatever the
		// surrounding text's color is.
		ds.setColor(Color.parseColor("#0070d9"));
		ds.setUnderlineText(false);
	}
}
