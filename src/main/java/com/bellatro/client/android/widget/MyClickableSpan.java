/*
 * A clickable text span that opens its link text in WebContentActivity and draws it in a fixed
 * blue with no underline. The URL is normalized once in the constructor, and each click launches
 * the activity with that URL, a loading title and a bottom-view flag.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadavik.WebContentActivity;

/**
 * 链接点击处理
 * */
public class MyClickableSpan extends ClickableSpan{
    private Context mContext;
    private String mText;

    public MyClickableSpan(Context context, String text) {
    	mContext = context;
    	if (text.startsWith("http") || text.startsWith("https://")) {
    		mText = text;
		} else {
			mText = "http://" + text;
		}
    }

    @Override
    public void onClick(View widget) {
    	Context context = widget.getContext();
    	Intent intent = new Intent(context, WebContentActivity.class);
    	intent.putExtra("extra_url", mText);
    	intent.putExtra("extra_labelTitle", "正在加载...");
    	intent.putExtra("extra_botoom_view_show", true);
    	// The intent is built with the widget's context but started through the context given to
    	// the constructor.
    	mContext.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // 给文字设置颜色，不加下划线
        ds.setColor(Color.parseColor("#0070d9"));
        ds.setUnderlineText(false);
    }
}
