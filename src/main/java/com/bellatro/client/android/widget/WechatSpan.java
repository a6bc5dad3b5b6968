/*
 * Draws a span of text in a link color without an underline. On click it puts the stored id on the
 * system clipboard as plain text and shows a short confirmation toast.
 */
package com.bellatro.client.android.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

/**
 * 聊天消息中的微信号: a click copies the id to the clipboard.
 */
public class WechatSpan extends ClickableSpan {

	private final String weixinId;

	/**
	 * The clipboard and the toast use the context given at construction, not the clicked view's
	 * context. The span holds on to it for as long as the span exists.
	 */
	private final Context context;

	public WechatSpan(String weixinId, Context context) {
		this.weixinId = weixinId;
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Without a clipboard service the click does nothing, and no toast is shown.
		if (clipboard != null) {
			clipboard.setPrimaryClip(ClipData.newPlainText("weixin", weixinId));
			Toast.makeText(context, "微信号已复制", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The color is parsed again on every draw.
		ds.setColor(Color.parseColor("#0070d9"));
		ds.setUnderlineText(false);
	}
}
