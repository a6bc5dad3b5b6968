/*
 * Drives the input bar of the chat screen. The constructor injects the views, wires the switches,
 * the send button and the face pager, and ends with hidePanels, so the bar starts in plain text
 * mode. The face, plugin and voice switch listeners share one pattern: read whether their panel
 * was open, close everything, then either open their panel or, for face and voice, bring back the
 * keyboard, so at most one panel is open. refreshInputState and refreshExchangeState ask the
 * server for ban and block flags, then post applyInputState to the activity's handler, which
 * enables or disables every control and sets the hint.
 */
package com.bellatro.client.android.jmessage.chat.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.app.msg.controller.RecordVoiceButtonController;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.FacePagerAdapter;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.JMessageSensitiveFilterWordConstant;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.util.ChatHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 脉聊界面底部的输入菜单：文字输入和发送、表情面板、扩展面板（图片、拍照、名片）、按住说话。
 * <br/>同一时间只打开一个面板；发送文字后关闭所有面板。被系统禁言或被屏蔽时不能输入。
 */
public final class ChatMenuController {

    /**
     * These view fields are null until ViewUtils.inject runs in the constructor.
     */
    @ViewInject(R.id.input_message)
    public EditText inputMessage;

    @ViewInject(R.id.face_container)
    public ViewGroup faceContainer;

    @ViewInject(R.id.face_viewpager)
    public ViewPager faceViewPager;

    @ViewInject(R.id.face_switch)
    public ImageButton faceSwitch;

    @ViewInject(R.id.plugin_switch)
    public ImageView pluginSwitch;

    @ViewInject(R.id.plugin_container)
    public ViewGroup pluginContainer;

    @ViewInject(R.id.button_sent)
    public ImageButton sendButton;

    @ViewInject(R.id.voice_switch)
    public ImageView voiceSwitch;

    /** 按住说话 */
    @ViewInject(R.id.voice_button)
    public RecordVoiceButtonController inputHandler;

    /**
     * Each flag mirrors whether its panel is shown. hidePanels resets all three, and each switch
     * listener sets its own flag back when it opens its panel.
     */
    public boolean faceVisible = false;
    public boolean pluginVisible = false;
    public boolean voiceVisible = false;

    private final MessageListActivity activity;
    private final long uid;
    private final long groupId;
    /**
     * Used to show the soft keyboard again when the face or voice switch is tapped while its panel
     * is open.
     */
    private final InputMethodManager inputMethodManager;

    /** 被系统禁言 */
    private boolean banned = false;
    /** 我屏蔽了对方 / 对方屏蔽了我 */
    private int blockedByMe = 0;
    private int blockedMe = 0;

    private final View.OnClickListener faceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Read before hidePanels clears faceVisible. Reading it afterwards would make every
            // tap open the panel.
            boolean open = !faceVisible;
            hidePanels();
            if (open) {
                faceSwitch.setImageResource(R.drawable.sx_jp_icon);
                faceContainer.setVisibility(View.VISIBLE);
                faceVisible = true;
            } else {
                inputMessage.requestFocus();
                // hidePanels has just hidden the keyboard, so closing the face panel focuses the
                // box and shows the keyboard again.
                inputMethodManager.showSoftInput(inputMessage, InputMethodManager.SHOW_FORCED);
            }
        }
    };

    private final View.OnClickListener pluginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            boolean open = !pluginVisible;
            // Unlike the face and voice switches, closing this panel does not bring the keyboard
            // back.
            hidePanels();
            if (open) {
                pluginContainer.setVisibility(View.VISIBLE);
                pluginVisible = true;
            }
        }
    };

    private final View.OnClickListener voiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            boolean open = !voiceVisible;
            hidePanels();
            if (open) {
                // While voice mode is on, the switch shows the keyboard icon and the text box is
                // hidden, leaving only the hold-to-talk button.
                voiceSwitch.setImageResource(R.drawable.sx_jp_icon);
                inputHandler.setVisibility(View.VISIBLE);
                inputMessage.setVisibility(View.GONE);
                voiceVisible = true;
            } else {
                inputMessage.requestFocus();
                inputMethodManager.showSoftInput(inputMessage, InputMethodManager.SHOW_FORCED);
            }
        }
    };

    private final View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The trimmed text is what gets sent. Whitespace-only input does nothing and stays in
            // the box.
            String text = inputMessage.getText().toString().trim();
            if (StringUtils.isEmpty(text)) {
                return;
            }
            // A sensitive word keeps the text in the box and only shows a toast.
            if (JMessageSensitiveFilterWordConstant.existSensitiveWord(text)) {
                Toast.makeText(activity, R.string.text_jmessage_text_exists_sensitive_word, Toast.LENGTH_SHORT).show();
                return;
            }
            // Cleared before sending; through the text watcher this also hides the send button.
            inputMessage.setText("");

            ChatHelper.sendMessage(activity, ChatHelper.createTextMessage(uid, groupId, text));
            hidePanels();
        }
    };

    public ChatMenuController(final MessageListActivity activity, final long uid, final long groupId) {
        this.activity = activity;
        this.uid = uid;
        this.groupId = groupId;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Must run before any view field is used below.
        ViewUtils.inject(this, activity);

        // Pasting from the clipboard is blocked for the message box.
        DialogButtonListeners.preventClipboardPaste(new EditText[] { inputMessage });

        sendButton.setOnClickListener(sendClickListener);
        faceSwitch.setOnClickListener(faceClickListener);
        pluginSwitch.setOnClickListener(pluginClickListener);
        voiceSwitch.setOnClickListener(voiceClickListener);

        // The face pager gets the input box, the indicator group inside faceContainer and the
        // container itself.
        faceViewPager.setAdapter(new FacePagerAdapter(activity, inputMessage, (ViewGroup) faceContainer.findViewById(R.id.indicatorGroup), faceViewPager, faceContainer));

        inputMessage.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // A touch closes the face and plugin panels but neither hides the keyboard nor
                // leaves voice mode. Returning false lets the EditText handle the touch as usual.
                faceSwitch.setImageResource(R.drawable.sx_bq_icon);
                faceContainer.setVisibility(View.GONE);
                faceVisible = false;
                pluginContainer.setVisibility(View.GONE);
                pluginVisible = false;
                return false;
            }
        });

        inputMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Runs on every edit, including setText from code, so the send button and the
                // plugin switch follow the current text length.
                refreshSendButton();
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        // Sets the starting state of every panel and button.
        hidePanels();
    }

    /**
     * 有文字时显示发送按钮，否则显示扩展面板的开关
     */
    private void refreshSendButton() {
        // The length is not trimmed, so a box holding only spaces still shows the send button,
        // whose click then does nothing.
        boolean hasText = inputMessage.getText().length() > 0;
        sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        pluginSwitch.setVisibility(hasText ? View.GONE : View.VISIBLE);
    }

    /**
     * 关闭表情、扩展面板和按住说话，回到文字输入，收起软键盘
     */
    public void hidePanels() {
        faceVisible = false;
        pluginVisible = false;
        voiceVisible = false;
        faceSwitch.setImageResource(R.drawable.sx_bq_icon);
        faceContainer.setVisibility(View.GONE);
        pluginContainer.setVisibility(View.GONE);
        voiceSwitch.setImageResource(R.drawable.sx_yy_btn);
        inputHandler.setVisibility(View.GONE);
        // The hold-to-talk label is reset to its hint on every call.
        inputHandler.setText(R.string.jmessage_record_voice_hint);
        inputMessage.setVisibility(View.VISIBLE);
        refreshSendButton();
        // Every call hides the keyboard, so callers that want it open must show it afterwards.
        activity.getActivityHelper().hideKeyboard(inputMessage);
    }

    /**
     * 按禁言和屏蔽状态开启或关闭输入；先向服务器确认是否被系统禁言
     */
    public void refreshInputState() {
        // Only the ban flag is refreshed here; the block flags keep their last values.
        activity.getAppService().requestBannedUserState(new DelegatingCallback() {

            public void parseResult(final JSONObject jsonObject, final LoadCallback.LoadState loadState) throws Exception {
                JSONObject values = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // Only an explicit 1 means banned. A missing value (-1) or a missing Result leaves
                // the user unbanned.
                banned = JSONUtils.getInt(values, "isBannedUser", -1) == 1;
                // The callback is also the Runnable, so posting it hands the UI update to the
                // activity's handler.
                activity.mHandler.post(this);
            }

            @Override
            public void onFinish(final Object result, final LoadCallback.LoadState loadState) throws Exception {
                // onFinish only casts the result to JSONObject and forwards it to parseResult.
                parseResult((JSONObject) result, loadState);
            }

            @Override
            public void run() {
                applyInputState();
            }
        });
    }

    /**
     * 单聊：向服务器确认屏蔽状态后刷新输入和交换按钮
     */
    public void refreshExchangeState() {
        // Group chats return at once, so the block flags stay 0 there.
        if (groupId > 0) {
            return;
        }
        activity.getAppService().requestBlockState(uid, new DelegatingCallback() {

            public void parseResult(final JSONObject jsonObject, final LoadCallback.LoadState loadState) throws Exception {
                JSONObject values = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // Missing keys default to 0, meaning not blocked.
                blockedByMe = JSONUtils.getInt(values, "block", 0);
                blockedMe = JSONUtils.getInt(values, "isBlocked", 0);
                activity.mHandler.post(this);
            }

            @Override
            public void onFinish(final Object result, final LoadCallback.LoadState loadState) throws Exception {
                parseResult((JSONObject) result, loadState);
            }

            @Override
            public void run() {
                applyInputState();
                // The contact bar is refreshed first and hidden afterwards when either side
                // blocks, so the hide comes last.
                if (activity.contactBarController != null) {
                    activity.contactBarController.refresh();
                    if (blockedByMe == 1 || blockedMe == 1) {
                        activity.contactBarController.contactBarLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void applyInputState() {
        // Any one of the three conditions disables every control.
        boolean enabled = !banned && blockedByMe != 1 && blockedMe != 1;
        voiceSwitch.setEnabled(enabled);
        faceSwitch.setEnabled(enabled);
        pluginSwitch.setEnabled(enabled);
        inputMessage.setEnabled(enabled);
        sendButton.setEnabled(enabled);
        inputHandler.setEnabled(enabled);
        // When input is disabled, the panels close and any draft is discarded.
        if (!enabled) {
            hidePanels();
            inputMessage.setText("");
        }
        // Hints are chosen in this order: ban, then my block, then theirs. A user who is banned
        // and also blocked by the other side sees only the ban hint.
        if (banned) {
            inputMessage.setHint("你已被系统禁言");
        } else if (blockedByMe == 1) {
            inputMessage.setHint("你已经屏蔽了该用户");
        } else if (blockedMe == 1) {
            inputMessage.setHint("该用户已经屏蔽了你");
        } else {
            inputMessage.setHint("");
        }
    }
}
