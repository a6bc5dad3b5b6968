/*
 * Receives Xiaomi push SDK callbacks and logs each one under the tag in TAG. onReceiveMessage
 * formats the app_name string with the message content as its argument. onCommandResult extracts
 * the first two command arguments and builds a success or failure description for alias, topic and
 * accept-time results, using the first argument on success and the reason on failure.
 */
package com.quadavik.receiver;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.quadavik.R;
import com.xiaomi.mipush.sdk.MiPushCommandResult;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 小米推送
 * */
public class XiaoMiMessageReceiver extends PushMessageReceiver {
    String TAG="cxs";


    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        Log.e(TAG, "onReceiveMessage is called. " + message.toString());
        String log = context.getString(R.string.app_name, message.getContent());
    }
    
    @Override
    public void onCommandResult(Context context, MiPushCommandResult message) {
        Log.e(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Each argument is null when the list is null or too short; a one-element list gives
        // cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        if ("register".equals(command)) {
            // A result code of 0 is treated as success in every branch below; a register result
            // sets nothing.
            if (message.getResultCode() == 0) {
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                log = "set_alias_success=" + cmdArg1;
            } else {
                log = "set_alias_fail=" + message.getReason();
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                log = "unset_alias_success=" + cmdArg1;
            } else {
                log = "unset_alias_fail=" + message.getReason();
            }
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == 0) {
                log = "subscribe_topic_success=" + cmdArg1;
            } else {
                log = "subscribe_topic_fail=" + message.getReason();
            }
        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == 0) {
                log = "unsubscribe_topic_success=" + cmdArg1;
            } else {
                log = "unsubscribe_topic_fail=" + message.getReason();
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                log = "set_accept_time_success=" + cmdArg1 + cmdArg2;
                // Message.obtain takes a Message from the global pool rather than allocating a new
                // one.
                Message msg = Message.obtain();
                msg.what = 1;
                // arg1 is 0 when both arguments are the same string and 1 otherwise; for example,
                // the arguments A and B give 1.
                msg.arg1 = (cmdArg1.equals(cmdArg2)) ?
                        0 : 1;
            } else {
                log = "set_accept_time_fail=" + message.getReason();
            }
        } else {
            // Any other command keeps only the reason text.
            log = message.getReason();
        }
    }
}
