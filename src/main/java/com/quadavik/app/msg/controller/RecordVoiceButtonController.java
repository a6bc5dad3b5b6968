/*
 * A push-to-talk button that records from the microphone while pressed and sends the recording as
 * a voice message when released. A press starts an AMR_NB recording into a new file in the app's
 * cache directory. Releasing inside the button sends the recording, while releasing outside it or
 * a cancelled gesture deletes the file. Recordings shorter than one second are deleted and a hint
 * is shown. One of the two bind overloads chooses the screen, user and group, and each clears the
 * other screen. Until bind sets a screen, sendVoice sends nothing.
 */
package com.quadavik.app.msg.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Message;

import com.quadavik.R;
import com.quadavik.app.msg.MessageActivityV2;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.ChatMessageAdapter;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.util.ChatHelper;
import com.bellatro.client.android.message.JMessageSessions;

import java.io.File;

/**
 * 按住说话的按钮：按下开始录音，松开发送语音消息，手指移出按钮后松开则取消。不到 1 秒的录音不发送。
 * <br/>私信界面（MessageActivityV2）和脉聊界面（MessageListActivity）各用一个 bind。
 */
public class RecordVoiceButtonController extends Button {

    /** 最短录音时间（毫秒） */
    private static final long MIN_DURATION = 1000L;

    private MessageActivityV2 messageActivity;
    private MessageListActivity chatActivity;
    private long targetUid;
    /**
     * Above 0 only for group chats on the chat screen; 0 means a one-to-one message to targetUid.
     */
    private long groupId;

    private MediaRecorder recorder;
    private File voiceFile;
    /**
     * Wall-clock time in milliseconds when recording began, used to measure the recording's length
     * when the finger lifts.
     */
    private long startTime;

    public RecordVoiceButtonController(final Context context) {
        super(context);
    }

    public RecordVoiceButtonController(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordVoiceButtonController(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 私信界面：录音发给 targetUid
     */
    public void bind(final MessageActivityV2 activity, final AbstractBaseAdapter adapter, final long targetUid) {
        this.messageActivity = activity;
        this.chatActivity = null;
        this.targetUid = targetUid;
        // On the message screen groupId is always 0, so its voice messages are always one-to-one.
        this.groupId = 0;
    }

    /**
     * 脉聊界面：录音发给 uid，groupId 大于 0 时发到该群
     */
    public void bind(final MessageListActivity activity, final ChatMessageAdapter adapter, final long uid, final long groupId) {
        this.chatActivity = activity;
        this.messageActivity = null;
        this.targetUid = uid;
        this.groupId = groupId;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A disabled button keeps the default touch handling and records nothing.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
                // Coordinates are relative to the button. Lifting the finger at y = -20, just
                // above the top edge, therefore cancels the recording instead of sending it.
                boolean inside = event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight();
                stopRecording(inside);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                return true;
            default:
                // Every other action, moves included, is consumed, so the view keeps receiving the
                // gesture until it ends.
                return true;
        }
    }

    private void startRecording() {
        try {
            // The timestamp in the name gives each recording its own file.
            voiceFile = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            setPressed(true);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            // A failed setup leaves recorder null, so the later stopRecording call returns early
            // with nothing to send.
            releaseRecorder();
        }
    }

    private void stopRecording(final boolean send) {
        setPressed(false);
        // Covers a release with no running recording, for example after a failed start.
        if (recorder == null) {
            return;
        }
        long duration = System.currentTimeMillis() - startTime;
        try {
            // Errors from stop are only logged, so the recorder is still released below.
            recorder.stop();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        releaseRecorder();

        if (!send) {
            voiceFile.delete();
            return;
        }
        // For example, a 900 ms hold is dropped with a hint, while a 2500 ms hold is sent as 2
        // seconds because the division below truncates.
        if (duration < MIN_DURATION) {
            voiceFile.delete();
            Toast.makeText(getContext(), R.string.jmessage_record_voice_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        sendVoice((int) (duration / 1000L));
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void sendVoice(final int seconds) {
        try {
            if (chatActivity != null) {
                // The chat screen sends through ChatHelper, to the group when groupId is above 0
                // and otherwise to targetUid's user name.
                Message message = groupId > 0 ? JMessageClient.createGroupVoiceMessage(groupId, voiceFile, seconds)
                        : JMessageClient.createSingleVoiceMessage(ChatHelper.getUserName(targetUid), voiceFile, seconds);
                ChatHelper.sendMessage(chatActivity, message);
            } else if (messageActivity != null) {
                Message message = JMessageClient.createSingleVoiceMessage(ChatHelper.getUserName(targetUid), voiceFile, seconds);
                JMessageSessions.sendMessage(messageActivity, message);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }
}
