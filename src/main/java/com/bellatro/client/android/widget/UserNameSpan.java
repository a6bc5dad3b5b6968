/*
 * Draws a span of text in a fixed link color without an underline. On click it opens the profile
 * screen for uid, passing the id in the extra_uid extra.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadavik.UserProfileActivity;

/**
 * 动态评论中的用户名: a click opens that user's profile.
 */
public class UserNameSpan extends ClickableSpan {

	/**
	 * Static and not final, so a change applies to every span drawn after it.
	 */
	public static int LINK_COLOR = Color.parseColor("#436ea3");

	public final long uid;

	/**
	 * Kept for callers; onClick uses only uid.
	 */
	public final String userName;

	public UserNameSpan(long uid, String userName) {
		this.uid = uid;
		this.userName = userName;
	}

	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();
		Intent intent = new Intent(context, UserProfileActivity.class);
		intent.putExtra("extra_uid", uid);
		context.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(LINK_COLOR);
		ds.setUnderlineText(false);
	}
}
