/*
 * Watches the SMS inbox through a ContentObserver and, on each change, reads the body of the first
 * row the inbox query returns and passes it to the listener. The query runs under a lock on the
 * observer, so overlapping calls read one at a time, while the callback runs outside that lock. An
 * empty body or a missing listener means no callback.
 */
package com.quadavik.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;

/**
 * 短信收件箱观察者
 */
public class SmsInboxObserver extends ContentObserver {

	public interface OnSmsBodyListener {
		public void onBodyReceived(String body);
	}

	private Context context;

	private OnSmsBodyListener listener;

	public SmsInboxObserver(Handler handler, Context context,
			OnSmsBodyListener listener) {
		super(handler);
		this.context = context;
		setListener(listener);
	}

	public SmsInboxObserver setListener(OnSmsBodyListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public void onChange(boolean selfChange) {

		super.onChange(selfChange);

		String body =  null;

		ContentResolver cr = context.getContentResolver();
		synchronized (this) {
			Cursor cursor = null;
			try
			{
			  // Any failure here, including a null cursor at moveToFirst, lands in the catch,
			  // leaves body null and skips the callback.
			  cursor = cr.query(Uri.parse("content://sms/inbox"), null, null, new String[] {}, null); // 收件箱
			  if (cursor.moveToFirst()) {
				  body = cursor.getString(cursor.getColumnIndex("body"));
			  }
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try {
					if(cursor != null && !cursor.isClosed())
						cursor.close();
				} catch (Exception e2) {
					LogUtils.printStackTrace(e2);
				}
			}
		}

		if (StringUtils.isNotEmpty(body) && listener != null) {
			listener.onBodyReceived(body);
		}
	}
}
