/*
 * Drives the chat screen's input bar. It injects the bar's views from the activity, wires click,
 * touch and text listeners, and keeps the face panel, plugin container, voice button and soft
 * keyboard in step through the faceVisible, pluginVisible and voiceVisible flags. Opening one
 * panel closes the others. resetInputState is the shared return point after construction, after a
 * send and after a block-state change. checkBanned and refreshBlockState ask the app service for
 * state, then apply the result on the activity's handler by locking or restoring the bar. Peer id
 * 2228595 gets specialLayout in place of voice input.
 */
package com.quadavik.app.msg.controller;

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

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Message;

import com.quadavik.R;
import com.quadavik.app.msg.MessageActivityV2;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.FacePagerAdapter;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.dialog.ImageSourceDialog;
import com.bellatro.client.android.entity.constant.JMessageSensitiveFilterWordConstant;
import com.bellatro.client.android.message.JMessageSessions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 消息发送输入界面控制器
 * 
 */
public final class ChatInputController {

	/**
	 * Shown only for peer id 2228595, where the voice switch toggles it instead of the voice
	 * button.
	 */
	@ViewInject(R.id.special_layout)
	private View specialLayout;

	//纯文本输入
	@ViewInject(R.id.input_message)
	public EditText inputMessage;

	//表情切换
	@ViewInject(R.id.face_container)
	public ViewGroup faceContainer;
	@ViewInject(R.id.face_viewpager)
	public ViewPager faceViewPager;

	/**
	 * Its icon shows the face icon while the face panel is closed and the keyboard icon while it
	 * is open.
	 */
	@ViewInject(R.id.face_switch)
	public ImageButton faceSwitch;

	//扩展插件
	@ViewInject(R.id.plugin_switch)
	public ImageView pluginSwitch;

	@ViewInject(R.id.plugin_container)
	public ViewGroup pluginContainer;

	//发送按钮
	@ViewInject(R.id.button_sent)
	public ImageButton sendButton;

	@ViewInject(R.id.voice_switch)
	public ImageView voiceSwitch;

	//录音按钮
	@ViewInject(R.id.voice_button)
	public RecordVoiceButtonController voiceButton;

	/**
	 * These flags mirror which panel is on screen and must change together with the matching
	 * setVisibility calls, since every listener branches on them.
	 */
	public boolean faceVisible = false;
	public boolean pluginVisible = false;
	public boolean voiceVisible = false;

	//所在的消息界面
	private MessageActivityV2 activity;

	private InputMethodManager inputMethodManager;

	private long peerId;
	/**
	 * Decimal text of peerId times three; it is the target passed to createSingleTextMessage.
	 */
	private String peerIdText;

	/**
	 * Last block values read from the server, 0 or 1; they start at 0, so refreshBlockState only
	 * redraws when a reply differs from this.
	 */
	private int blockedByMe = 0;
	private int blockedMe = 0;

	private final View.OnClickListener faceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (faceVisible) {
				faceSwitch.setImageResource(R.drawable.sx_bq_icon);
				faceContainer.setVisibility(View.GONE);
				inputMessage.requestFocus();
				// Closing the face panel hands the space back to the keyboard, forced open on the
				// refocused text box.
				inputMethodManager.showSoftInput(inputMessage, InputMethodManager.SHOW_FORCED);
			} else {
				faceSwitch.setImageResource(R.drawable.sx_jp_icon);
				faceContainer.setVisibility(View.VISIBLE);
				// Opening the face panel hides the keyboard so the panel takes its place.
				inputMethodManager.hideSoftInputFromWindow(inputMessage.getWindowToken(), 0);
			}
			// Any face toggle also leaves voice mode and restores the text box.
			voiceButton.setVisibility(View.GONE);
			inputMessage.setVisibility(View.VISIBLE);
			voiceSwitch.setImageResource(R.drawable.sx_yy_btn);
			voiceVisible = false;
			// Flipped only after the branch above, which acts on the old value.
			faceVisible = !faceVisible;

			if (pluginVisible) {
				pluginContainer.setVisibility(View.GONE);
				pluginVisible = false;
			}
		}
	};

	/**
	 * 切换语音输入与文本输入
	 */
	private final View.OnClickListener voiceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (peerId == 2228595L) {
				// Anything other than GONE, including INVISIBLE, becomes GONE; only GONE becomes
				// VISIBLE.
				specialLayout.setVisibility(specialLayout.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
				// Reads the visibility just set, so the icon matches the new state.
				voiceSwitch.setImageResource(specialLayout.getVisibility() == View.VISIBLE ? R.drawable.sx_jp_icon : R.drawable.sx_zh_icon);
			} else {
				if (voiceVisible) {
					voiceSwitch.setImageResource(R.drawable.sx_yy_btn);
					voiceButton.setVisibility(View.GONE);
					inputMessage.setVisibility(View.VISIBLE);
					//获取焦点
					inputMessage.requestFocus();
					//打开软键盘
					inputMethodManager.showSoftInput(inputMessage, InputMethodManager.SHOW_FORCED);

				} else {
					voiceSwitch.setImageResource(R.drawable.sx_jp_icon);
					voiceButton.setVisibility(View.VISIBLE);
					inputMessage.setVisibility(View.GONE);
					//隐藏软键盘
					inputMethodManager.hideSoftInputFromWindow(inputMessage.getWindowToken(), 0);
				}
				// Flipped after the branch, which acted on the old value; the face and plugin
				// panels are then closed whichever way voice went.
				voiceVisible = !voiceVisible;

				faceSwitch.setImageResource(R.drawable.sx_bq_icon);
				if (faceVisible) {
					faceContainer.setVisibility(View.GONE);
					faceVisible = false;
				}

				if (pluginVisible) {
					pluginContainer.setVisibility(View.GONE);
					pluginVisible = false;
				}
			}
		}
	};

	private final View.OnClickListener pluginClickListener = new View.OnClickListener() {

		// Built on first click and reused, so the three option listeners are attached only once.
		ImageSourceDialog dialog;

		void showDialog() {
			if (dialog == null) {
				dialog = new ImageSourceDialog(activity);

				dialog.setOnCameraClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.takePhoto();
					}
				});

				dialog.setOnGalleryClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.pickImage();
					}
				});

				dialog.setOnSendCardClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JMessageSessions.sendNameCard(activity, activity.getCurrentUser(), peerId);
					}
				});
			}

			dialog.show();
		}

		@Override
		public void onClick(View v) {
			showDialog();
		}
	};

	private final View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The text is trimmed, so a box of only spaces sends nothing and stays as it is.
			String text = inputMessage.getText().toString().trim();
			if (StringUtils.isNotEmpty(text)) {
				//过滤敏感词
				if (JMessageSensitiveFilterWordConstant.existSensitiveWord(text)) {
					Toast.makeText(activity, R.string.text_jmessage_text_exists_sensitive_word, Toast.LENGTH_SHORT).show();
					// On a sensitive word the text is left in the box so the user can edit it.
					return;
				}

				// Clearing the box fires onTextChanged, which hides the send button and shows the
				// plugin switch again. The trimmed copy in text is what gets sent.
				inputMessage.setText("");
				//设置消息全部已读
				JMessageSessions.clearUnread(activity, peerId);

				Message msg = JMessageClient.createSingleTextMessage(peerIdText, text);

				JMessageSessions.sendMessage(activity, msg);

				// The special peer keeps specialLayout open, so only the keyboard is hidden
				// instead of a full reset, which would rebuild the panels.
				if (peerId == 2228595L) {
					getActivityHelper().hideKeyboard(inputMessage);
				} else {
					resetInputState();
				}
			}
		}
	};

	public final DialogButtonListeners getActivityHelper() {
		return activity.getActivityHelper();
	}

	/**
	 * The order matters: views must be injected before resetInputState or any listener touches
	 * them.
	 */
	public ChatInputController(MessageActivityV2 activity, long peerId) {
		this.activity = activity;

		this.peerId = peerId;
		// For example, peerId 12345 gives "37035".
		this.peerIdText = String.valueOf(peerId * 3L);

		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		ViewUtils.inject(this, this.activity);
		resetInputState();

		DialogButtonListeners.preventClipboardPaste(new EditText[]{inputMessage});

		sendButton.setOnClickListener(sendClickListener);
		voiceSwitch.setOnClickListener(voiceClickListener);
		faceSwitch.setOnClickListener(faceClickListener);
		pluginSwitch.setOnClickListener(pluginClickListener);

		//表情
		faceViewPager.setAdapter(new FacePagerAdapter(activity, inputMessage, (ViewGroup) faceContainer.findViewById(R.id.indicatorGroup), faceViewPager, faceContainer));

		// Runs after the adapter is set, so the initial send/plugin sync below sees the injected
		// views.
		initListeners();
	}

	private final void initListeners() {

		//触摸输入框时收起表情和插件面板
		inputMessage.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//获取焦点
				inputMessage.requestFocus();
				faceSwitch.setImageResource(R.drawable.sx_bq_icon);
				faceContainer.setVisibility(View.GONE);
				faceVisible = false;
				pluginContainer.setVisibility(View.GONE);
				pluginVisible = false;
				// Returning false lets the text box still handle the touch itself, placing the
				// cursor and opening the keyboard.
				return false;
			}
		});

		//监听输入框输入内容的变化，区分发送文本和发送图片
		inputMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty box shows the plugin switch and a non-empty one shows the send button,
				// never both.
				if (s.length() == 0) {
					pluginSwitch.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				} else {
					pluginSwitch.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				}
			}
		});

		// The watcher only reacts to later edits, so the current text is checked once here to set
		// the first state.
		pluginSwitch.setVisibility(View.VISIBLE);
		sendButton.setVisibility(StringUtils.isEmpty(inputMessage.getText().toString()) ? View.GONE : View.VISIBLE);
		if (sendButton.getVisibility() == View.VISIBLE) {
			pluginSwitch.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts every control back to text-input mode with all panels closed. It does not touch the
	 * enabled flags or click listeners, so a lock set by checkBanned or refreshBlockState survives
	 * it.
	 */
	public final void resetInputState() {
		faceVisible = false;
		pluginVisible = false;
		voiceVisible = false;
		voiceSwitch.setVisibility(View.VISIBLE);
		voiceSwitch.setImageResource(R.drawable.sx_yy_btn);
		voiceButton.setVisibility(View.GONE);
		inputMessage.setVisibility(View.VISIBLE);
		voiceButton.setText(R.string.jmessage_record_voice_hint);

		faceSwitch.setVisibility(View.VISIBLE);
		faceSwitch.setImageResource(R.drawable.sx_bq_icon);
		faceContainer.setVisibility(View.GONE);

		pluginSwitch.setVisibility(View.VISIBLE);
		pluginSwitch.setImageResource(R.drawable.sx_plugin_photo);
		pluginContainer.setVisibility(View.GONE);

		// Same send/plugin rule as the text watcher, applied to whatever text is already in the
		// box.
		sendButton.setVisibility(StringUtils.isEmpty(inputMessage.getText().toString()) ? View.GONE : View.VISIBLE);
		if (sendButton.getVisibility() == View.VISIBLE) {
			pluginSwitch.setVisibility(View.GONE);
		}

		getActivityHelper().hideKeyboard(inputMessage);

		// Hidden first so every peer but 2228595 ends with it gone; that peer gets it open with
		// the keyboard icon.
		specialLayout.setVisibility(View.GONE);
		if (peerId == 2228595L) {
			specialLayout.setVisibility(View.VISIBLE);
			voiceSwitch.setImageResource(R.drawable.sx_jp_icon);
		}
	}

	/**
	 * 当前用户是否被系统禁言
	 */
	public final void checkBanned() {
		// The callback posts itself to the activity's handler, so parseResult runs where the reply
		// arrives and run() then changes views.
		activity.getAppService().requestBannedUserState(new DelegatingCallback() {

			// -1 means no reply parsed yet or the field was missing; only 1 locks the bar.
			int bannedFlag = -1;
			String banMessage = null;

			public void parseResult(final JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {

				final JSONObject values = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
				//是否被禁言
				bannedFlag = JSONUtils.getInt(values, "isBannedUser", -1);
				// A missing msg becomes an empty string, and then taps on the locked controls show
				// no toast.
				banMessage = JSONUtils.getString(values, "msg", "").trim();

				activity.mHandler.post(this);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
				parseResult((JSONObject) result, loadState);
			}

			@Override
			public void run() {
				// Any value other than 1 changes nothing, and an earlier lock is never lifted
				// here.
				if (bannedFlag == 1) {
					getActivityHelper().hideKeyboard(inputMessage);

					if (activity.profileController != null) {
						activity.profileController.actionLayout.setVisibility(View.GONE);
					}

					inputMessage.setText("");
					inputMessage.setHint("你已被系统禁言");

					View.OnClickListener blockListener = new View.OnClickListener() {
						// The previous toast is kept so repeated taps replace it instead of
						// queuing more.
						Toast toast;

						@Override
						public void onClick(View v) {
							if (StringUtils.isNotEmpty(banMessage)) {
								if (toast != null) {
									toast.cancel();
								}
								toast = Toast.makeText(activity, banMessage, Toast.LENGTH_SHORT);
								toast.show();
							}
						}
					};

					// These listeners replace the normal ones for the rest of the controller's
					// life.
					sendButton.setOnClickListener(blockListener);
					voiceSwitch.setOnClickListener(blockListener);
					faceSwitch.setOnClickListener(blockListener);
					pluginSwitch.setOnClickListener(blockListener);
					// Making the box unfocusable stops the keyboard from opening, and taps reach
					// blockListener instead.
					inputMessage.setFocusable(false);
					inputMessage.setFocusableInTouchMode(false);
					inputMessage.setOnClickListener(blockListener);
				}
			}
		});
	}

	/**
	 * 查询单聊用户屏蔽状态
	 */
	public final void refreshBlockState() {
		// Each reply updates the two block fields only when they differ from the stored ones, and
		// only then posts run() to redraw.
		activity.getAppService().requestBlockState(peerId, new DelegatingCallback() {

			public void parseResult(final JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
				JSONObject values = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
				int block = JSONUtils.getInt(values, "block", 0);
				int isBlocked = JSONUtils.getInt(values, "isBlocked", 0);

				if (blockedByMe != block || blockedMe != isBlocked) {
					blockedByMe = block;
					blockedMe = isBlocked;
					activity.mHandler.post(this);
				}

			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
				parseResult((JSONObject) result, loadState);
			}

			@Override
			public void run() {
				// The reset comes first; the enable flags and hint below then overlay the blocked
				// or unblocked state.
				resetInputState();

				//屏蔽我或者我屏蔽的
				if (blockedByMe == 1 || blockedMe == 1) {
					voiceSwitch.setEnabled(false);
					faceSwitch.setEnabled(false);
					pluginSwitch.setEnabled(false);
					inputMessage.setEnabled(false);
					sendButton.setEnabled(false);
					voiceButton.setEnabled(false);
					getActivityHelper().hideKeyboard(inputMessage);

					if (activity.profileController != null) {
						activity.profileController.actionLayout.setVisibility(View.GONE);
					}

				} else {
					voiceSwitch.setEnabled(true);
					faceSwitch.setEnabled(true);
					pluginSwitch.setEnabled(true);
					inputMessage.setEnabled(true);
					sendButton.setEnabled(true);
					voiceButton.setEnabled(true);

					if (activity.profileController != null) {
						activity.profileController.actionLayout.setVisibility(View.VISIBLE);
					}
				}

				// When both sides have blocked, the blockedByMe hint wins.
				if (blockedByMe == 1) {
					inputMessage.setText("");
					inputMessage.setHint("你已经屏蔽了该用户");
				} else if (blockedMe == 1) {
					inputMessage.setText("");
					inputMessage.setHint("该用户已经屏蔽了你");
				} else {
					inputMessage.setHint("");
				}
			};

		});
	}
}
