/*
 * Maps a messaging error code to a short toast. Each listed code picks one string resource, and
 * several codes share a message. A code of 0 shows nothing, and any unlisted code gets a generic
 * failure text. The method keeps no state and returns nothing, so callers cannot tell whether a
 * toast appeared.
 */
package com.bellatro.client.android.message;

import android.content.Context;
import android.widget.Toast;

import com.quadavik.R;

public class ServerErrorToaster {

	// 按 JMessage 返回的错误码显示对应的提示
	public static void showServerError(Context context, int responseCode) {
		// Toast.makeText needs a thread with a Looper, so call this from the main thread; context
		// must be non-null for any non-zero code.
		switch (responseCode) {
		// A code of 0 shows nothing.
		case 0:
			break;
		// Each case resolves text from the Context's current string resources and shows it at once
		// with LENGTH_SHORT.
		case 800002:
			Toast.makeText(context, context.getString(R.string.jmessage_server_800002), Toast.LENGTH_SHORT).show();
			break;
		case 800003:
			Toast.makeText(context, context.getString(R.string.jmessage_server_800003), Toast.LENGTH_SHORT).show();
			break;
		case 800004:
			Toast.makeText(context, context.getString(R.string.jmessage_server_800004), Toast.LENGTH_SHORT).show();
			break;
		case 800005:
			Toast.makeText(context, context.getString(R.string.jmessage_server_800005), Toast.LENGTH_SHORT).show();
			break;
		case 800006:
			Toast.makeText(context, context.getString(R.string.jmessage_server_800006), Toast.LENGTH_SHORT).show();
			break;
		// 800009 and 871104 fall through to one shared message.
		case 800009:
		case 871104:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871104), Toast.LENGTH_SHORT).show();
			break;
		case 800012:
			Toast.makeText(context, context.getString(R.string.jmessage_server_800012), Toast.LENGTH_SHORT).show();
			break;
		case 800013:
			Toast.makeText(context, context.getString(R.string.jmessage_server_800013), Toast.LENGTH_SHORT).show();
			break;
		case 801001:
		case 802001:
			Toast.makeText(context, context.getString(R.string.jmessage_server_802001), Toast.LENGTH_SHORT).show();
			break;
		// Grouped cases share one message: 801003, 802002 and 898002 all show the 801003 text,
		// just as 801001 above shares 802001's.
		case 801003:
		case 802002:
		case 898002:
			Toast.makeText(context, context.getString(R.string.jmessage_server_801003), Toast.LENGTH_SHORT).show();
			break;
		// 801004 and 899004 share a message.
		case 801004:
		case 899004:
			Toast.makeText(context, context.getString(R.string.jmessage_server_801004), Toast.LENGTH_SHORT).show();
			break;
		case 803001:
			Toast.makeText(context, context.getString(R.string.jmessage_server_803001), Toast.LENGTH_SHORT).show();
			break;
		case 803002:
			Toast.makeText(context, context.getString(R.string.jmessage_server_803002), Toast.LENGTH_SHORT).show();
			break;
		case 803004:
			Toast.makeText(context, context.getString(R.string.jmessage_server_803004), Toast.LENGTH_SHORT).show();
			break;
		case 803005:
			Toast.makeText(context, context.getString(R.string.jmessage_server_803005), Toast.LENGTH_SHORT).show();
			break;
		// Codes are matched exactly; a code near a listed one, such as 800007, falls to the
		// default.
		case 808004:
			Toast.makeText(context, context.getString(R.string.jmessage_server_808004), Toast.LENGTH_SHORT).show();
			break;
		case 810003:
			Toast.makeText(context, context.getString(R.string.jmessage_server_810003), Toast.LENGTH_SHORT).show();
			break;
		case 810005:
			Toast.makeText(context, context.getString(R.string.jmessage_server_810005), Toast.LENGTH_SHORT).show();
			break;
		// 871102 reuses the 871201 string.
		case 871102:
		case 871201:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871201), Toast.LENGTH_SHORT).show();
			break;
		case 871303:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871303), Toast.LENGTH_SHORT).show();
			break;
		case 871304:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871304), Toast.LENGTH_SHORT).show();
			break;
		case 871305:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871305), Toast.LENGTH_SHORT).show();
			break;
		case 871309:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871309), Toast.LENGTH_SHORT).show();
			break;
		case 871310:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871310), Toast.LENGTH_SHORT).show();
			break;
		case 871403:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871403), Toast.LENGTH_SHORT).show();
			break;
		case 871404:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871404), Toast.LENGTH_SHORT).show();
			break;
		// 898001 and 899006 show the same string as 899001 below, so three codes give one text.
		case 898001:
		case 899006:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_899001), Toast.LENGTH_SHORT).show();
			break;
		case 898005:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_898005), Toast.LENGTH_SHORT).show();
			break;
		case 898006:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_898006), Toast.LENGTH_SHORT).show();
			break;
		case 898008:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_898008), Toast.LENGTH_SHORT).show();
			break;
		case 898009:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_898009), Toast.LENGTH_SHORT).show();
			break;
		case 898010:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_898010), Toast.LENGTH_SHORT).show();
			break;
		case 898030:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_898030), Toast.LENGTH_SHORT).show();
			break;
		case 899001:
			Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_899001), Toast.LENGTH_SHORT).show();
			break;
		// Any other code, including negatives, shows a string literal rather than a resource, so
		// it is not localized with the others.
		default:
			Toast.makeText(context, "消息发送失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
