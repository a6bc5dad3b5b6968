/*
 * Shows a private conversation with one contact from a local SQLite message table, and sends new
 * text and voice messages through the app service. Each outgoing message is saved locally with
 * state 0 before the network call, so notifyDataChanged shows it at once. SendMessageCallback
 * rewrites it when the server answers, and the first successful reply of a new conversation
 * supplies topicId and creates its session row. reloadCursor reads history from the local table;
 * loadHistory asks the server only when the local rows cannot fill the requested window. The
 * switch listeners toggle three input-bar flags, faceShown, pluginShown and voiceMode, each hiding
 * the other panels when it opens its own.
 */
package com.quadavik;

import com.quadavik.ui.DialogButtonListeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.app.me.MeProfileActivity;
import com.quadavik.app.purchase.bid.MyReceiveBidDetailActivity;
import com.quadavik.db.DatabaseHelper;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.MessageListAdapter;
import com.bellatro.client.android.adapterbean.MessageAdapterBean;
import com.bellatro.client.android.adapterbean.MessageSessionAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.message.EmojiHelper;
import com.bellatro.client.android.message.MyMessageDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the cursor, database, mHandler and list view it inherits from
 * AbstractCursorListActivity; results from callbacks reach the list through mHandler posts.
 */
public class MessageListActivity extends AbstractCursorListActivity {

	private EditText inputComment;

	private Button sendButton;

	private InputMethodManager inputMethodManager;

	private MessageListAdapter messageAdapter;

	private final Set<Integer> pendingIds = new HashSet<Integer>();

	private MyMessageDatabase messageDao;

	private LayoutInflater layoutInflater;

	private View renmaiCardView;

	/**
	 * Server topic id of the conversation. Values at or below zero mean no topic is known yet:
	 * reloadCursor then shows only local rows without a topic, and history loading is skipped. It
	 * comes from the intent, from a stored session for the contact, or from the first send reply.
	 */
	private int topicId;

	private String contactName;

	private long currentUserId;

	private long contactUid;

	/**
	 * Number of 20-message pages the local query shows; onCreate starts it at 1 and each load-more
	 * click adds one.
	 */
	private int historyPage;

	private ImageButton faceSwitch;

	private ViewGroup faceContainer;

	private ViewPager faceViewPager;

	private ImageView pluginSwitch;

	private ViewGroup pluginContainer;

	private ImageView voiceSwitch;

	private ImageButton voiceButton;

	private ViewGroup voiceRecorderLayout;

	private ViewGroup voiceRecorderContainer;

	private TextView voiceHintText;

	private TextView voiceMillisText;

	/**
	 * purchaseId and bidId are read from the intent with -1 when absent, and are passed unchanged
	 * with every send request alongside fromReceiveBid.
	 */
	private int purchaseId;

	private int bidId;

	/**
	 * Runs when the message centre reports new data while this screen is registered. It zeroes the
	 * session count, refreshes the unread count, requeries the list and then scrolls to the last
	 * row. The scroll is posted after notifyDataChanged's own posted requery, so the handler runs
	 * them in that order and the selection sees the new row count.
	 */
	private LoadCallback<Object> refreshCallback = new DelegatingCallback<Object>() {

		@Override
		public void onFinish(Object result, LoadState loadState)
				throws Exception {
			handleSendResult(0);
			getMessageCentre().refreshUnreadCount();
			notifyDataChanged();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					getListView().setSelection(messageAdapter.getCount());
				}
			});
		}
	};

	/**
	 * Only forwards the count to updateSessionSummary with no new message, so the stored session
	 * keeps its last content and time.
	 */
	private void handleSendResult(int count) {
		updateSessionSummary(count, null);
	}

	/**
	 * Maps the back and notice codes of a send reply to a prompt. back 2 drops the cached member
	 * level to 0 and opens the VIP prompt; back 3 or 4 shows the sending-limit dialog. Only when
	 * back is none of these does notice 1 show the no-friend dialog, and any other combination
	 * shows nothing. Each prompt is posted to mHandler instead of being built inside the reply
	 * callback.
	 */
	private void showSendResultDialog(final int back, final int notice) {
		if (back == 2) {
			// Lowering the level here also makes requestHistory send vip level 0 on later history
			// loads.
			getCurrentUser().memberLevel = 0;
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					getActivityHelper().showVipPrompt();
				}
			});
		} else if (back == 3 || back == 4) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					new AlertDialog.Builder(getMainActivity())
							.setMessage(R.string.text_vip_sent_message_notice_tips_limit)
							.setPositiveButton(R.string.text_ok,
									DialogButtonListeners.dismissListener).show()
							.setCanceledOnTouchOutside(false);
				}
			});
		}
		else if (notice == 1) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					new AlertDialog.Builder(getMainActivity())
					.setMessage(R.string.text_vip_sent_message_notice_tips_no_friend)
					.setPositiveButton(R.string.text_ok,
							DialogButtonListeners.dismissListener).show()
					.setCanceledOnTouchOutside(false);
				}
			});
		}
	}

	/**
	 * Rewrites the stored session of the current topic. It always sets the count, but copies time
	 * and content from newMessage only when that message is not older than the session or was sent
	 * by the current user. Nothing happens when topicId is negative or no session row exists; a
	 * topicId of 0 still triggers the lookup.
	 */
	private void updateSessionSummary(int count, MessageAdapterBean newMessage) {
		if (topicId >= 0) {
			MessageSessionAdapterBean session = messageDao
					.findSessionByTopicId(topicId);

			if (session != null) {
				session.mCount = count;
				if (newMessage != null
						&& (newMessage.mSendTime >= session.mSendTime || newMessage.mSendUid == getCurrentUser().uid)) {
					session.mSendTime = newMessage.mSendTime;
					session.mContent = newMessage.mContent;
					session.mLocalState = -1;
					session.applyEmoticonSpans(this);
				}
				messageDao.saveSession(session);
			}
		}

	}

	/**
	 * Chooses between reading the local table and asking the server; the wanted window is one page
	 * more than historyPage pages. With historyPage 1 and 35 local rows, topCount 40 is above 35,
	 * so the server is asked; with 45 local rows the cursor is simply reloaded. loadMore first
	 * advances historyPage, so the second page asks for 60 rows.
	 */
	private void loadHistory(final boolean loadMore) {
		if (topicId > 0) {
			if (loadMore) {
				MobclickAgentUtils.onEvent(getMainActivity(), "HP_MessageDetail_History_v1635", "首页_私信详情_载入历史消息");
				historyPage++;
			}
			// On load-more, the oldest send time held by the adapter goes to requestHistory as its
			// messageId bound; a first load passes Long.MAX_VALUE instead.
			long beforeTime = messageAdapter.getFirstSendTime();
			int topCount = historyPage * 20 + 20;
			if (!loadMore) {
				beforeTime = Long.MAX_VALUE;
			}
			// Counts the rows of this topic in the message table of the database named by
			// getDatabaseName.
			int localCount = DatabaseHelper.count(getDatabaseName(),
					getMessageTableName(), "mParentId = ?",
					new String[] { String.valueOf(topicId) });
			if (topCount > localCount) {
				getActivityHelper().setStatusFromResId(R.string.text_loading);
				requestHistory(loadMore, beforeTime);
			} else {
				reloadCursor();
			}
		}
	}

	/**
	 * Requests 20 messages of topicId at the given messageId bound. It sends vip level 0 when
	 * memberLevel is 0 and 1 for any other level.
	 */
	private void requestHistory(final boolean loadMore, long messageId) {
		int vipLevel = getCurrentUser().memberLevel == 0 ? 0 : 1;
		getAppService().loadMessageHistory(vipLevel, topicId, 20, messageId,
				new DelegatingCallback() {
					final Runnable vipTipsRunnable = new Runnable() {

						@Override
						public void run() {
							new AlertDialog.Builder(MessageListActivity.this)
									.setMessage(R.string.text_upardge_vip_member_load_more_histroy_message)
									.setNegativeButton(R.string.text_cancel,
											DialogButtonListeners.cancelListener)
									.setPositiveButton(R.string.text_open_vip_member_now_2,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													getActivityHelper()
															.openVipInfo();
												}
											}).show();
						}
					};

					// Stores each returned message through messageDao, then posts a cursor reload,
					// so new rows are read back through reloadCursor's window rather than added to
					// the adapter directly. A missing Result or messageArray falls back to empty
					// JSON; for a non-member on load-more, that empty result shows the upgrade
					// dialog instead. On load-more the list then scrolls to the top, where the
					// older rows sit in ascending order.
					public void handleHistoryResponse(JSONObject content,
							LoadState loadState) throws Exception {
						getActivityHelper().hideLoading();
						JSONObject messageResult = JSONUtils.getJSONObject(
								content, "Result", JSONUtils.EMPTY_JSONOBJECT);
						JSONArray messageArray = JSONUtils.getJSONArray(
								messageResult, "messageArray",
								JSONUtils.EMPTY_JSONARRAY);
						if (JSONUtils.isNotEmpty(messageArray)) {
							int total = messageArray.length();
							for (int i = 0; i < total; i++) {
								JSONObject jsonObject = messageArray
										.getJSONObject(i);
								MessageAdapterBean bean = new MessageAdapterBean(
										MessageListActivity.this, getCurrentUser().uid,
										jsonObject);
								messageDao.saveMessage(bean);
							}
						} else if(getCurrentUser().memberLevel <= 0 && loadMore) {
							mHandler.post(vipTipsRunnable);
						}
						postReloadCursor();
						// Posted after postReloadCursor's runnable, so the scroll runs once the
						// new cursor is in place.
						if (loadMore) {
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									getListView().setSelection(0);
								}
							});
						}
					}

					@Override
					public void onError(Exception e) {
						getActivityHelper().handleError(e);
					}

					@Override
					public void onFinish(Object result, LoadState loadState)
							throws Exception {
						handleHistoryResponse((JSONObject) result, loadState);
					}
				});
	}

	/**
	 * Left empty because paging here goes through loadHistory and reloadCursor; the three hooks
	 * below switch off the base class's load-more, refresh header and empty view.
	 */
	@Override
	public void loadData(boolean loadMore) {
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	/**
	 * Shows the head tip until the current user closes it. The closed flag is stored per user uid
	 * in UserSharedPrefferencesConstant, so the tip stays hidden on later visits. The close
	 * listener is attached only when the tip is visible.
	 */
	private void setupHeadTips() {
		final View headTips = findViewById(R.id.head_tips);
		final UserSharedPrefferencesConstant constant = UserSharedPrefferencesConstant
				.getCurrentConstant(this, this.getCurrentUser().uid);
		headTips.setVisibility(constant.mTipsHeadLayerGuideMessageIsShowned ? View.GONE
				: View.VISIBLE);
		if (headTips.getVisibility() == View.VISIBLE) {
			headTips.findViewById(R.id.head_tips_close).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							constant.mTipsHeadLayerGuideMessageIsShowned = true;
							constant.saveInstance(getMainActivity(),
									MessageListActivity.this.getCurrentUser().uid);
							headTips.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * Touching the text field closes the face and plugin panels and resets their flags. The
	 * listener returns false so the EditText still handles the touch itself.
	 */
	private void initInputView() {
		inputComment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputComment.requestFocus();
				faceSwitch.setImageResource(R.drawable.sx_bq_icon);
				faceContainer.setVisibility(View.GONE);
				faceShown = false;
				pluginContainer.setVisibility(View.GONE);
				pluginShown = false;
				return false;
			}
		});

		pluginSwitch.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
		
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	/**
	 * Names the SQLite file in which loadHistory counts local rows.
	 */
	@Override
	public String getDatabaseName() {
		return "mymessages.db";
	}

	/**
	 * Saves the message with state 0 and the current time before the network call, so
	 * notifyDataChanged shows it at once. SendMessageCallback later writes the server result back
	 * through the same bean. The contact, topic, bid context flag and ids go with the request.
	 */
	public final void sendTextMessage(MessageAdapterBean message) {
		message.mLocalState = 0;
		message.mSendTime = System.currentTimeMillis();
		messageDao.saveMessage(message);
		notifyDataChanged();
		getAppService().sendMessage(contactUid, message.mContent, topicId,
				this.fromReceiveBid, purchaseId, bidId,
				new SendMessageCallback(message));
	}

	/**
	 * Follows the same local-first order as sendTextMessage, but uploads the recorded bytes and
	 * their length in seconds.
	 */
	public final void sendVoiceMessage(MessageAdapterBean message,
			byte[] voiceBlob, int lengthInSeconds) {
		message.mLocalState = 0;
		message.mSendTime = System.currentTimeMillis();
		messageDao.saveMessage(message);
		notifyDataChanged();
		getAppService().sendVoiceMessage(contactUid, topicId, voiceBlob,
				lengthInSeconds, this.fromReceiveBid, purchaseId, bidId,
				new SendMessageCallback(message));
	}

	/**
	 * Keeps the locally saved bean, so that both the reply and the error path update and re-save
	 * that same object.
	 */
	private class SendMessageCallback extends DelegatingCallback {

		MessageAdapterBean message;

		public SendMessageCallback(MessageAdapterBean message) {
			this.message = message;
		}

		@Override
		public void onComplete() {
			notifyDataChanged();
		}

		/**
		 * Reads replyId, topicId, back and notice from Result, each -1 when absent, plus remain
		 * when present. A positive replyId sets the message state to 1 and becomes its mId;
		 * otherwise the state is 2 and mId stays as it was. If the conversation had no topic yet,
		 * a positive reply topicId is adopted as topicId and a new session row is built from the
		 * sent message. A cursor reload follows, and reloadCursor switches to the topic query once
		 * topicId is positive.
		 */
		public void handleSendResponse(JSONObject jsonResponse,
				LoadCallback.LoadState loadState) throws Exception {
			JSONObject messageJsonObject = JSONUtils.getJSONObject(jsonResponse,
					"Result", JSONUtils.EMPTY_JSONOBJECT);
			
			int replyId = JSONUtils.getInt(messageJsonObject,
					"replyId", -1);
			int replyTopicId = JSONUtils.getInt(messageJsonObject,
					"topicId", -1);
			int back = JSONUtils.getInt(messageJsonObject, "back", -1);
			int notice = JSONUtils.getInt(messageJsonObject, "notice", -1);
			
			// JSONObject.isNull is true both for a missing key and for a JSON null, so the cached
			// remaining count changes and is saved only when the reply carries a real value.
			if(!messageJsonObject.isNull("remain")) {
				int remain = JSONUtils.getInt(messageJsonObject, "remain", 0);
				getCurrentUser().remainMessageCount = remain;
				getCurrentUser().save();
			}
			
			showSendResultDialog(back, notice);

			message.mLocalState = replyId > 0 ? 1 : 2;
			
			
			if (replyTopicId > 0) {
				message.mParentId = replyTopicId;
			}
			if(replyId > 0) {
				message.mId = replyId;
			}
			
			messageDao.saveMessage(message);

			if (topicId <= 0 && replyTopicId > 0) {
				topicId = replyTopicId;
				MessageSessionAdapterBean session = new MessageSessionAdapterBean();

				session.mTopicId = topicId;
				session.mUName = contactName;
				session.mVAuth = 0;
				session.mMember = 0;
				session.mContent = message.mContent;
				session.mContentSpannableString = null;
				session.mSendTime = message.mSendTime;
				session.mSendUid = contactUid;
				session.mAvatar = "";
				session.mCount = 0;
				session.mLocalState = message.mLocalState;
				session.mUnRead = message.mUnRead;
				session.mTypeOf = 0;
				session.fillUserFromCache(getCurrentUser());
				session.applyEmoticonSpans(MessageListActivity.this);
				messageDao.saveSession(session);
				postReloadCursor();

			}

		}

		@Override
		public void onFinish(Object result, LoadState loadState)
				throws Exception {
			JSONObject jsonResponse = (JSONObject) result;
			handleSendResponse(jsonResponse, loadState);
		}

		@Override
		public void onError(Exception e) {
			// Only a message still in state 0 is marked 2; a state already set by a reply is kept.
			// The bean is saved in both cases.
			LogUtils.printStackTrace(e);
			if(message.mLocalState == 0) {
				message.mLocalState = 2;
			}
			messageDao.saveMessage(message);
		}
	}

	/**
	 * For a known topic, runs messageDao.syncTopicMessages on the service's background thread and
	 * then posts a requery. A failure is logged, and the list is refreshed anyway. onCreate calls
	 * this last.
	 */
	public final void clearHistory() {
		if (topicId > 0) {
			getAppService().runOnBackstageThread(new Runnable() {

				@Override
				public void run() {
					try {
						messageDao.syncTopicMessages(topicId);
					} catch (Exception ex) {
						LogUtils.printStackTrace(ex);
					}
					notifyDataChanged();
				}
			});
		}
	}

	/**
	 * Serves five inflated emoticon pages held in a list, builds one indicator dot per page and
	 * wires every smiley and delete button to faceClickListener. All of this runs in the
	 * constructor, so layoutInflater, faceViewPager and faceContainer must already be set, as
	 * onCreate does before creating the adapter.
	 */
	private class FacePagerAdapter extends PagerAdapter {
		private View facePage1;
		private View facePage2;
		private View facePage3;
		private View facePage4;
		private View facePage5;

		/**
		 * Page views are created once and kept. instantiateItem and destroyItem only attach and
		 * detach them, so their listeners survive paging.
		 */
		private final List<View> pages = new ArrayList<View>();

		private ViewGroup indicatorGroup;

		private final List<ImageView> indicatorViews = new ArrayList<ImageView>();

		public FacePagerAdapter() {
			initPages();
		}

		/**
		 * Pages 1 to 4 each hold twenty consecutive smiley ids (0–19, 20–39, 40–59, 60–79), and
		 * page 5 holds 80–89. Every page has its own face_del button.
		 */
		private void initPages() {
			facePage1 = layoutInflater.inflate(R.layout.include_qq_face_1, null);
			facePage2 = layoutInflater.inflate(R.layout.include_qq_face_2, null);
			facePage3 = layoutInflater.inflate(R.layout.include_qq_face_3, null);
			facePage4 = layoutInflater.inflate(R.layout.include_qq_face_4, null);
			facePage5 = layoutInflater.inflate(R.layout.include_qq_face_5, null);

			pages.add(facePage1);
			pages.add(facePage2);
			pages.add(facePage3);
			pages.add(facePage4);
			pages.add(facePage5);
			// faceClickListener is a field initializer, and Java runs field initializers before
			// the constructor body, so it is already set when these listeners are attached.
			facePage1.findViewById(R.id.smiley_0).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_1).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_2).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_3).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_4).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_5).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_6).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_7).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_8).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_9).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_10).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_11).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_12).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_13).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_14).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_15).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_16).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_17).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_18).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.smiley_19).setOnClickListener(
					faceClickListener);
			facePage1.findViewById(R.id.face_del).setOnClickListener(
					faceClickListener);

			facePage2.findViewById(R.id.smiley_20).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_21).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_22).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_23).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_24).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_25).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_26).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_27).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_28).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_29).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_30).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_31).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_32).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_33).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_34).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_35).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_36).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_37).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_38).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.smiley_39).setOnClickListener(
					faceClickListener);
			facePage2.findViewById(R.id.face_del).setOnClickListener(
					faceClickListener);

			facePage3.findViewById(R.id.smiley_40).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_41).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_42).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_43).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_44).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_45).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_46).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_47).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_48).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_49).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_50).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_51).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_52).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_53).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_54).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_55).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_56).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_57).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_58).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.smiley_59).setOnClickListener(
					faceClickListener);
			facePage3.findViewById(R.id.face_del).setOnClickListener(
					faceClickListener);

			facePage4.findViewById(R.id.smiley_60).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_61).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_62).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_63).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_64).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_65).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_66).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_67).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_68).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_69).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_70).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_71).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_72).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_73).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_74).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_75).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_76).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_77).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_78).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.smiley_79).setOnClickListener(
					faceClickListener);
			facePage4.findViewById(R.id.face_del).setOnClickListener(
					faceClickListener);

			facePage5.findViewById(R.id.smiley_80).setOnClickListener(
					faceClickListener);
			facePage5.findViewById(R.id.smiley_81).setOnClickListener(
					faceClickListener);
			facePage5.findViewById(R.id.smiley_82).setOnClickListener(
					faceClickListener);
			facePage5.findViewById(R.id.smiley_83).setOnClickListener(
					faceClickListener);
			facePage5.findViewById(R.id.smiley_84).setOnClickListener(
					faceClickListener);
			facePage5.findViewById(R.id.smiley_85).setOnClickListener(
					faceClickListener);
			facePage5.findViewById(R.id.smiley_86).setOnClickListener(
					faceClickListener);
			facePage5.findViewById(R.id.smiley_87).setOnClickListener(
					faceClickListener);
			facePage5.findViewById(R.id.smiley_88).setOnClickListener(
					faceClickListener);
			facePage5.findViewById(R.id.smiley_89).setOnClickListener(
					faceClickListener);
			facePage5.findViewById(R.id.face_del).setOnClickListener(
					faceClickListener);

			// The dot loop depends on getCount, which reads the pages list, so the pages must be
			// added first. The first dot starts focused, matching the pager's initial page 0.
			indicatorGroup = (ViewGroup) findViewById(R.id.indicatorGroup);
			indicatorGroup.removeAllViews();
			for (int i = 0; i < getCount(); i++) {
				View view = layoutInflater.inflate(R.layout.image_pager_indicator, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.image);
				imageView.setImageResource(R.drawable.pager_indicator);

				if (i == 0) {
					imageView.setImageResource(R.drawable.pager_indicator_focused);
				}
				indicatorViews.add(imageView);

				indicatorGroup.addView(view);
			}

			// Marks the selected dot focused and every other dot plain; selecting page 2 of 5, for
			// example, leaves only index 2 focused.
			faceViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					for (int i = 0; i < indicatorViews.size(); i++) {
						indicatorViews.get(position).setImageResource(
								R.drawable.pager_indicator_focused);
						if (position != i) {
							indicatorViews.get(i).setImageResource(
									R.drawable.pager_indicator);
						}
					}
				}
			});

			// measure(0, 0) passes an UNSPECIFIED spec in both directions, giving page 1 its
			// natural height. The pager height is set to that value, so every page is shown at
			// page 1's height.
			ViewGroup.LayoutParams layoutParams = faceViewPager
					.getLayoutParams();
			facePage1.measure(0, 0);
			layoutParams.height = facePage1.getMeasuredHeight();
			faceViewPager.setLayoutParams(layoutParams);

			// The panel starts hidden; faceSwitchListener opens it.
			faceContainer.setVisibility(View.GONE);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		/**
		 * faceSize is computed on the first click and reused for every emoticon after that.
		 */
		private final View.OnClickListener faceClickListener = new View.OnClickListener() {

			private int faceSize;

			private boolean faceSizeReady = false;

			// Returns the emoticon's name text with an ImageSpan covering all of it. The EditText
			// therefore keeps the plain name in its content, which is what sendListener sends, but
			// draws the scaled bitmap. The source bitmap is recycled only when createScaledBitmap
			// returned a new object, since that call can hand back the same bitmap when no scaling
			// is needed.
			private SpannableString buildFaceSpan(String faceName, int faceResId) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						faceResId);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
						faceSize, faceSize, true);

				if (scaledBitmap != bitmap) {
					bitmap.recycle();
				}
				ImageSpan imageSpan = new ImageSpan(MessageListActivity.this, scaledBitmap);
				SpannableString spannableString = new SpannableString(faceName);

				spannableString.setSpan(imageSpan, 0, faceName.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				return spannableString;
			}

			private boolean measureFaceSize() {
				// Converts 20 dp to pixels with the screen density through DisplayUtil; emoticons
				// are drawn as faceSize-by-faceSize squares.
				faceSize = DisplayUtil.dip2px(20.0F, getResources().getDisplayMetrics().density);
				return true;
			}

			@Override
			public void onClick(View v) {
				if (!faceSizeReady) {
					faceSizeReady = measureFaceSize();
				}
				int id = v.getId();
				// The delete button is replayed as a KEYCODE_DEL key-down on the EditText, so it
				// edits the text the way a keyboard backspace does.
				if (id == R.id.face_del) {
					inputComment.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				} else {
					// The clicked view's id is the key into EmojiHelper.emoticonNames; an id with
					// no name, or an empty one, appends nothing.
					String faceName = EmojiHelper.emoticonNames.get(id);
					if (StringUtils.isNotEmpty(faceName)) {
						int faceResId = EmojiHelper.emoticonResIds.get(faceName);

						inputComment.append(buildFaceSpan(faceName, faceResId));
					}
				}

			}
		};
	}

	/**
	 * True while the emoticon panel is open. faceSwitchListener, sendListener, sendRecordedVoice,
	 * voiceSwitchListener and the text field's touch listener all read or reset it.
	 */
	private boolean faceShown = false;

	/**
	 * Toggles between the emoticon panel and the soft keyboard. In both directions it leaves voice
	 * mode by showing the text field again, and it closes the plugin panel if that was open.
	 */
	private final View.OnClickListener faceSwitchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (faceShown) {
				faceSwitch.setImageResource(R.drawable.sx_bq_icon);
				faceContainer.setVisibility(View.GONE);
				inputComment.requestFocus();
				inputMethodManager.showSoftInput(inputComment, InputMethodManager.SHOW_FORCED);
			} else {
				faceSwitch.setImageResource(R.drawable.sx_jp_icon);
				faceContainer.setVisibility(View.VISIBLE);
				inputMethodManager.hideSoftInputFromWindow(
						inputComment.getWindowToken(), 0);
			}
			voiceButton.setVisibility(View.GONE);
			inputComment.setVisibility(View.VISIBLE);
			voiceSwitch.setImageResource(R.drawable.sx_yy_btn);
			voiceMode = false;
			faceShown = !faceShown;

			if (pluginShown) {
				pluginContainer.setVisibility(View.GONE);
				pluginShown = false;
			}
		}
	};

	/**
	 * True while the plugin panel is open.
	 */
	private boolean pluginShown = false;

	/**
	 * Toggles the plugin panel. On close, the keyboard returns only when voice mode is off,
	 * because voice mode hides the text field. Opening the panel also hides the emoticon
	 * container.
	 */
	private final View.OnClickListener pluginSwitchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (pluginShown) {
				pluginContainer.setVisibility(View.GONE);
				if (!voiceMode) {
					(inputComment).requestFocus();
					inputMethodManager.showSoftInput(inputComment, InputMethodManager.SHOW_FORCED);
				}
			} else {
				pluginContainer.setVisibility(View.VISIBLE);
				inputMethodManager.hideSoftInputFromWindow(
						inputComment.getWindowToken(), 0);
			}
			pluginShown = !pluginShown;

			if (faceShown) {
				faceSwitch.setImageResource(R.drawable.sx_bq_icon);
				faceContainer.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * True while the hold-to-talk button replaces the text field.
	 */
	private boolean voiceMode = false;

	/**
	 * Swaps the text field for the hold-to-talk button or back. It hides the keyboard when
	 * entering voice mode and raises it when leaving, and in either case closes both panels and
	 * resets the emoticon icon.
	 */
	private final View.OnClickListener voiceSwitchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (voiceMode) {
				voiceSwitch.setImageResource(R.drawable.sx_yy_btn);
				voiceButton.setVisibility(View.GONE);
				inputComment.setVisibility(View.VISIBLE);
				inputComment.requestFocus();
				inputMethodManager.showSoftInput(inputComment, InputMethodManager.SHOW_FORCED);
			} else {
				voiceSwitch.setImageResource(R.drawable.sx_jp_icon);
				voiceButton.setVisibility(View.VISIBLE);
				inputComment.setVisibility(View.GONE);
				inputMethodManager.hideSoftInputFromWindow(
						inputComment.getWindowToken(), 0);
			}

			voiceMode = !voiceMode;

			faceSwitch.setImageResource(R.drawable.sx_bq_icon);
			if (faceShown) {
				faceContainer.setVisibility(View.GONE);
				faceShown = false;
			}
			if (pluginShown) {
				pluginContainer.setVisibility(View.GONE);
				pluginShown = false;
			}
		}
	};

	/**
	 * Sends the trimmed text; an empty trimmed string does nothing and leaves the field untouched.
	 * Transcript mode ALWAYS_SCROLL is set first, so the list scrolls to the new row when it
	 * appears. The bean is a text row (view type 1, no voice) with mId 0 and the current topicId,
	 * which can still be at or below zero in a new conversation. Afterwards the emoticon panel is
	 * closed if open; otherwise the keyboard is hidden.
	 */
	private final View.OnClickListener sendListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			String content = inputComment.getText().toString().trim();

			if (StringUtils.isNotEmpty(content)) {
				inputComment.setText("");

				MessageAdapterBean messageAdapterBean = new MessageAdapterBean();

				messageAdapterBean.mId = 0;
				messageAdapterBean.mParentId = topicId;
				messageAdapterBean.mSendUid = currentUserId;
				messageAdapterBean.mContent = content;
				messageAdapterBean.mContentSpannableString = new SpannableString(
						messageAdapterBean.mContent);
				messageAdapterBean.mLocalState = 0;
				messageAdapterBean.mSendTime = System.currentTimeMillis();
				messageAdapterBean.mTextSendTime = "";
				messageAdapterBean.mUnRead = 1;
				messageAdapterBean.mViewType = 1;
				messageAdapterBean.mVoiceUrl = "";
				messageAdapterBean.mVoiceLength = 0;
				messageAdapterBean.mIsVoice = false;
				messageAdapterBean.applyEmojiSpans(MessageListActivity.this);

				sendTextMessage(messageAdapterBean);

				if (faceShown) {
					faceShown = !faceShown;
					faceSwitch.setImageResource(R.drawable.sx_bq_icon);
					faceContainer.setVisibility(View.GONE);
				} else {
					inputMethodManager.hideSoftInputFromWindow(
							inputComment.getWindowToken(), 0);
				}

			}
		}

	};

	/**
	 * Implements hold-to-talk. Pressing starts a new AMR recording and a 60-second countdown, and
	 * dragging over voiceRecorderContainer switches the hint to cancel. Releasing deletes the file
	 * if over the container, rejects a clip of at most one tick as too short, or else sends it. If
	 * the countdown runs out first, recording stops and the clip is sent without waiting for
	 * release.
	 */
	final View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {


		MediaRecorder recorder;

		String voiceFilePath;

		final int maxRecordSeconds = 60;

		// Counts down from 60 once per second while recording; the clip length is 60 minus this
		// value, in whole ticks.
		int remainingSeconds = maxRecordSeconds;

		final int[] recorderLocation = new int[2];

		// Set on press and cleared by release or by the countdown running out. Whichever comes
		// first stops the recorder, and the other then does nothing because this flag is already
		// false.
		boolean recording = false;

		Runnable countdownRunnable;

		// Path relative to the app service's cache. startRecording appends the current time in
		// milliseconds and .amr, so each press writes a new file.
		final String voiceDirectory = "/MESSAGE_VOICE/";

		// Reads the finished file back through getAppService().getCache and sends it only when
		// bytes were returned; a null or empty result posts an error toast instead. The bean uses
		// view type 3, keeps the cache-relative path as mVoiceUrl and has a fixed placeholder as
		// its text content.
		void sendRecordedVoice() {
			byte[] voiceBlob = getAppService().getCache(voiceFilePath);
			if (voiceBlob != null && voiceBlob.length != 0) {
				MessageAdapterBean messageAdapterBean = new MessageAdapterBean();

				messageAdapterBean.mId = 0;
				messageAdapterBean.mParentId = topicId;
				messageAdapterBean.mSendUid = currentUserId;
				messageAdapterBean.mContent = "[语音]";
				messageAdapterBean.mContentSpannableString = new SpannableString(
						messageAdapterBean.mContent);
				messageAdapterBean.mLocalState = 0;
				messageAdapterBean.mSendTime = System.currentTimeMillis();
				messageAdapterBean.mTextSendTime = "";
				messageAdapterBean.mUnRead = 1;
				messageAdapterBean.mViewType = 3;
				messageAdapterBean.mVoiceUrl = voiceFilePath;
				// Example: stopping when remainingSeconds is 53 gives mVoiceLength 7.
				messageAdapterBean.mVoiceLength = maxRecordSeconds
						- remainingSeconds;
				messageAdapterBean.mIsVoice = true;
				messageAdapterBean.applyEmojiSpans(MessageListActivity.this);

				sendVoiceMessage(messageAdapterBean, voiceBlob,
						messageAdapterBean.mVoiceLength);

				if (faceShown) {
					faceShown = !faceShown;
					faceSwitch.setImageResource(R.drawable.sx_bq_icon);
					faceContainer.setVisibility(View.GONE);
				} else {
					inputMethodManager.hideSoftInputFromWindow(
							inputComment.getWindowToken(), 0);
				}

			} else {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								MessageListActivity.this,
								R.string.error_can_not_get_voice_data,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		// Creates the parent folders and an empty file, then sets up a fresh MediaRecorder in the
		// order its state machine requires: source, output format, encoder, output file, prepare,
		// start. Failures are printed and not rethrown, so the countdown and release handling
		// still run.
		void startRecording() {
			voiceFilePath = voiceDirectory + System.currentTimeMillis()
					+ ".amr";
			File voiceFile = getAppService()
					.getCacheFile(voiceFilePath);

			if (!voiceFile.getParentFile().exists()) {
				voiceFile.getParentFile().mkdirs();
			}

			try {
				voiceFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			recorder = new MediaRecorder();
			recorder.reset();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getPath());

			try {
				recorder.prepare();
				recorder.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, so
		// release sits in finally and always runs. The released recorder is not reused;
		// startRecording builds a new one on each press.
		void stopRecording() {
			try {				
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				recorder.release();
			}
		}

		// Posts a runnable that ticks every 1000 ms while recording; any earlier countdown
		// runnable is removed first, so two countdowns never run at once. Example: after three
		// ticks the display shows 57. The tick that reaches 0 still reposts, and the tick after it
		// stops and sends.
		void startCountdown() {
			if (recording) {
				Runnable voiceRecordCountdownRunnable = new Runnable() {

					@Override
					public void run() {
						if (recording) {
							if (remainingSeconds > 0) {
								remainingSeconds--;
								voiceMillisText.setText(String
										.valueOf(remainingSeconds));
								if (recording) {
									mHandler.postDelayed(this, 1000);
								}
							} else {
								recording = false;
								voiceRecorderLayout.setVisibility(View.GONE);
								stopRecording();
								sendRecordedVoice();
							}
						}
					}
				};

				mHandler.removeCallbacks(countdownRunnable);
				countdownRunnable = voiceRecordCountdownRunnable;
				mHandler.postDelayed(voiceRecordCountdownRunnable, 1000);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x, y;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Reset on each press so both the countdown and the clip length start from 60.
				remainingSeconds = maxRecordSeconds;
				recording = true;
				voiceRecorderLayout.setVisibility(View.VISIBLE);
				voiceHintText.setText(R.string.text_move_here_can_cancel_voice);
				voiceMillisText.setText(String.valueOf(remainingSeconds));

				startRecording();

				startCountdown();

				break;
			case MotionEvent.ACTION_MOVE:
				x = event.getRawX();
				y = event.getRawY();

				// getLocationOnScreen gives the container's top-left corner in screen coordinates,
				// the same frame as getRawX and getRawY. The bounds test is therefore a plain
				// rectangle check against the measured size.
				voiceRecorderContainer.getLocationOnScreen(recorderLocation);

				if (x >= recorderLocation[0]
						&& x <= recorderLocation[0]
								+ voiceRecorderContainer.getMeasuredWidth()
						&& y >= recorderLocation[1]
						&& y <= recorderLocation[1]
								+ voiceRecorderContainer.getMeasuredHeight()) {
					voiceHintText.setText(R.string.text_cancel_voice);
				} else {
					voiceHintText
							.setText(R.string.text_move_here_can_cancel_voice);
				}

				break;
			case MotionEvent.ACTION_UP:

				// Acts only if the countdown has not already stopped and sent this clip.
				if (recording) {
					recording = false;
					voiceRecorderLayout.setVisibility(View.GONE);

					stopRecording();

					x = event.getRawX();
					y = event.getRawY();

					voiceRecorderContainer
							.getLocationOnScreen(recorderLocation);

					if (x >= recorderLocation[0]
							&& x <= recorderLocation[0]
									+ voiceRecorderContainer.getMeasuredWidth()
							&& y >= recorderLocation[1]
							&& y <= recorderLocation[1]
									+ voiceRecorderContainer
											.getMeasuredHeight()) {

						// Released over the cancel area: the recorded file is deleted and nothing
						// is sent.
						getAppService().getCacheFile(voiceFilePath).delete();
					} else {
						// Example: releasing after one tick (remaining 59) gives 1 and is rejected
						// as too short; after two ticks (remaining 58) the clip is sent with
						// length 2.
						if ((maxRecordSeconds - remainingSeconds) <= 1) {
							Toast.makeText(MessageListActivity.this,
									R.string.text_voice_may_be_short,
									Toast.LENGTH_SHORT).show();
						} else {
							sendRecordedVoice();
						}
					}
				}
			}

			// Returns false in every case, so the button's own touch handling still runs.
			return false;
		}

	};

	/**
	 * Shows the guide layer unless the current user has already dismissed it. Tapping it hides the
	 * layer and stores the dismissed flag for that uid.
	 */
	void showTipsLayer() {
		boolean showTipsLayer = UserSharedPrefferencesConstant
				.getCurrentConstant(this, getCurrentUser().uid).mTipsLayerGuideMessageIsShowned;

		final View tipsLayer = findViewById(R.id.tips_layer_guide_message);

		tipsLayer.setVisibility(showTipsLayer ? View.GONE : View.VISIBLE);

		tipsLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipsLayer.setVisibility(View.GONE);

				UserSharedPrefferencesConstant constant = UserSharedPrefferencesConstant
						.getCurrentConstant(MessageListActivity.this,
								getCurrentUser().uid);
				constant.mTipsLayerGuideMessageIsShowned = true;

				constant.saveInstance(MessageListActivity.this,
						getCurrentUser().uid);
			}
		});

	}

	public String getMessageTableName() {
		return messageDao.getMessageTableName();
	}

	/**
	 * Replaces the adapter's cursor with a fresh query and is skipped once the activity is
	 * finishing. With a known topic, it reads the last historyPage * 20 rows of that topic.
	 * Without one, it reads up to historyPage * 20 rows with mId and mParentId at or below zero
	 * that the current user sent.
	 */
	public final void reloadCursor() {
		if (!isFinishing()) {
			String messageTableName = getMessageTableName();
			if (topicId > 0) {

				// 按时间升序取该会话最近的 historyPage * 20 条消息
				int startOffset = historyPage * 20;
				// SQLite reads LIMIT a, b as offset a and count b, so this query skips the row
				// count minus startOffset rows and returns the last startOffset. Example: 50 rows
				// in the topic with historyPage 2 give startOffset 40 and offset 10, returning
				// rows 11 to 50 in ascending send time.
				String exequtingSql = " select * from "
						+ messageTableName
						+ " where mParentId = "
						+ topicId
						+ " order by mSendTime asc limit  "
						+ "(select (select count(*) from "
						+ messageTableName
						+ " where mParentId = "
						+ topicId
						+ ") - "
						+ startOffset + ") , " + startOffset;
				cursor = database.rawQuery(exequtingSql, null);
			} else {
				cursor = database.query(messageTableName, null,
						"mId <= 0 AND mSendUid = ? AND mParentId <= 0",
						new String[] { String.valueOf(getCurrentUser().uid) }, null,
						null, "mSendTime ASC",
						String.valueOf(historyPage * 20));
			}
			this.messageAdapter.changeCursor(cursor);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A HOME key-down that reaches this method finishes the screen; the event is still passed
		// on to the superclass.
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_HOME
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Queues reloadCursor on mHandler, so callers inside reply callbacks run the query and the
	 * adapter swap on the handler's thread.
	 */
	public final void postReloadCursor() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				reloadCursor();
			}
		});
	}

	/**
	 * True only when the launching screen passed MyReceiveBidDetailActivity as its parent class
	 * name; it is sent with every message.
	 */
	private boolean fromReceiveBid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the superclass's onCreate already sees the
		// message_detail views.
		super.setContentView(R.layout.message_detail);
		super.onCreate(savedInstanceState);

		fromReceiveBid = MyReceiveBidDetailActivity.class.getName()
				.equals(getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME));
		
		purchaseId = getIntent().getIntExtra("extra_purchaseId", -1);
		bidId = getIntent().getIntExtra("extra_bidId", -1);
		
		// 判断私信是从哪里进来 的
		String strfrom = getIntent().getStringExtra("_extra_from");
		// Each known source value reports its own event; any other value reports nothing.
		if("myfriend_list".equals(strfrom)) {
			MobclickAgentUtils.onEvent(getApplicationContext(), "MessageFromOwnpeople", "管理人脉列表");
		} else if ("myfriend_profile".equals(strfrom)) {
			MobclickAgentUtils.onEvent(getApplicationContext(), "NetworkingProfile", "发送私信按钮点击数");
		}
		
		this.messageDao = MyMessageDatabase.getInstance();

		this.layoutInflater = LayoutInflater.from(this);

		this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		this.inputComment = (EditText) findViewById(R.id.input_comment);
		this.sendButton = (Button) findViewById(R.id.button_sent);

		this.faceSwitch = (ImageButton) findViewById(R.id.face_switch);
		this.faceContainer = (ViewGroup) findViewById(R.id.face_container);
		this.faceViewPager = (ViewPager) findViewById(R.id.face_viewpager);

		this.pluginSwitch = (ImageButton) findViewById(R.id.plugin_switch);
		this.pluginContainer = (ViewGroup) findViewById(R.id.plugin_container);
		this.renmaiCardView = findViewById(R.id.plugin_renmaicard);

		this.voiceSwitch = (ImageButton) findViewById(R.id.voice_switch);
		this.voiceButton = (ImageButton) findViewById(R.id.voice_btn);
		this.voiceRecorderLayout = (ViewGroup) findViewById(R.id.voice_recorder_layout);

		this.voiceRecorderContainer = (ViewGroup) findViewById(R.id.voice_recorder_container);
		this.voiceHintText = (TextView) findViewById(R.id.text_voice_message);
		this.voiceMillisText = (TextView) findViewById(R.id.text_voice_millis);

		// All three menu entries share menuClickListener, which branches on the view id.
		findViewById(R.id.load_history).setOnClickListener(menuClickListener);
		findViewById(R.id.delete_message).setOnClickListener(menuClickListener);
		findViewById(R.id.report_user).setOnClickListener(menuClickListener);

		initInputView();// 初始化聊天框View

		faceContainer.setVisibility(View.GONE);
		pluginContainer.setVisibility(View.GONE);
		sendButton.setOnClickListener(sendListener);
		voiceSwitch.setOnClickListener(voiceSwitchListener);

		faceSwitch.setOnClickListener(faceSwitchListener);

		pluginSwitch.setOnClickListener(pluginSwitchListener);
		voiceButton.setOnTouchListener(voiceTouchListener);

		// The adapter's constructor needs layoutInflater, faceViewPager and faceContainer, all
		// assigned above.
		faceViewPager.setAdapter(new FacePagerAdapter());

		// Starts at one page of 20 rows; reloadCursor and loadHistory both scale by this value.
		historyPage = 1;

		currentUserId = getCurrentUser().uid;
		// A missing topic id or contact uid is read as -1; a contact uid of -1 also skips the
		// session lookup below.
		topicId = this.getIntent().getIntExtra("extra_topicId", -1);
		contactName = this.getIntent().getStringExtra("extra_uName");
		contactUid = this.getIntent().getLongExtra("extra_uid", -1);

		// Without a topic id, a session already stored for this contact supplies one, so its local
		// history is shown.
		if (topicId <= 0 && contactUid != -1) {
			MessageSessionAdapterBean session = messageDao
					.findSessionBySendUid(contactUid);
			if (session != null) {
				topicId = session.mTopicId;
			}
		}

		// The adapter starts with the inherited cursor field; reloadCursor below gives it the real
		// query.
		this.messageAdapter = new MessageListAdapter(this, cursor, true);
		this.messageAdapter.setContactName(contactName);
		this.setListAdapter(messageAdapter);

		this.messageAdapter.userIconClickListener = getActivityHelper().profileClickListener;

		this.messageAdapter.messageClickListener = getActivityHelper().privateMessageClickListener;

		this.messageAdapter.moreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getMainActivity(),
						MeProfileActivity.class);
				startActivity(intent);
			}
		};

		reloadCursor();

		// Scrolls to the end of the ascending list, where the newest messages are.
		this.getListView().setSelection(this.messageAdapter.getCount());

		// Only an empty local window triggers a first server load from here.
		if (this.messageAdapter.isEmpty()) {
			this.loadHistory(false);
		}

		getNavigationBarHelper().titleLabel.setText(contactName);
		getNavigationBarHelper().showBackButton();

		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.VISIBLE);

		getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_people);
		// The nav button carries the contact uid, and -1 as the server id, in its tags for
		// profileClickListener.
		getNavigationBarHelper().navRight.setTag(R.id.tag_user_uid, contactUid);
		getNavigationBarHelper().navRight.setTag(R.id.tag_user_serverid, -1);
		getNavigationBarHelper().navRight.setOnClickListener(getActivityHelper().profileClickListener);

		// Zeroes the stored session count for this topic, then refreshes the unread count.
		this.handleSendResult(0);
		getMessageCentre().refreshUnreadCount();

		DialogButtonListeners.preventClipboardPaste(new EditText[] { inputComment });
		this.showTipsLayer();

		// 与这两个账号的私信不显示操作栏
		if (contactUid == 2228595L || contactUid == 10545111L) {
			findViewById(R.id.action_layout_inner_1).setVisibility(View.GONE);
		}

		this.setupHeadTips();

		// Called last; its background sync ends with a posted requery of the cursor built above.
		this.clearHistory();

	}

	/**
	 * Unregisters refreshCallback and releases the adapter. It then deletes every row with both
	 * mId and mParentId at or below zero, which includes the rows reloadCursor shows when no topic
	 * is known.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 取消注册消息监听器。
		getMessageCentreCallback().removeCallback(refreshCallback);

		if (messageAdapter != null) {
			messageAdapter.release();
		}

		messageDao.delete(getMessageTableName(),
				"mId <= 0 AND mParentId <= 0", new String[0]);
	}

	private final View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.load_history) {
				// loadHistory does nothing without a positive topicId, so a toast is shown
				// instead.
				if (topicId <= 0) {
					Toast.makeText(MessageListActivity.this,
							R.string.text_tips_no_message_history,
							Toast.LENGTH_SHORT).show();
				} else {
					loadHistory(true);
				}

			} else if (id == R.id.delete_message) {
				showDeleteDialog();
			} else if (id == R.id.report_user) {
				openReportPage();
			}
		}

		// On confirm, a known topic is deleted locally and on the server with a null callback, so
		// the server result is not checked; the screen closes either way. The event is reported
		// when the dialog is shown, not when deletion is confirmed.
		void showDeleteDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MessageListActivity.this);

			builder.setMessage(R.string.confirm_delete);
			builder.setNegativeButton(R.string.text_cancel,
					DialogButtonListeners.cancelListener);
			builder.setPositiveButton(R.string.text_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (topicId > 0) {
								messageDao.deleteTopic(topicId);
								getAppService().deleteMessageTopic(topicId, null);
							}
							finish();
						}
					});
			builder.show();
			MobclickAgentUtils.onEvent(getMainActivity(),
					"HP_MessageDetail_Delete_v1635", "首页_私信详情_删除消息");
		}

		// Reports two click events, then opens ReportContactActivity with the contact uid, the
		// name and report type 1.
		void openReportPage() {
			MobclickAgentUtils.onEvent(MessageListActivity.this, "ReportContacts",
					"私信中举报点击数");
			MobclickAgentUtils.onEvent(getMainActivity(), "HP_MessageDetail_Report_v1635", "首页_私信详情_举报");

			Intent intent = new Intent(
					getMainActivity(),
					ReportContactActivity.class);
			intent.putExtra("extra_contactUid",
					contactUid);
			intent.putExtra("extra_contactName",
					contactName);
			intent.putExtra("extra_reportType",
					1);
			startActivity(intent);
		}

	};

	/**
	 * Posts the requery and redraw to mHandler, so it can be called from clearHistory's background
	 * thread as well as from callbacks. The null check covers a call made while there is no
	 * adapter.
	 */
	public final void notifyDataChanged() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (messageAdapter != null) {
					if (cursor != null) {
						cursor.requery();
					}
					messageAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		// Registered on each resume; onDestroy is where it is removed.
		getMessageCentreCallback().addCallback(refreshCallback);

		super.onResume();
	}

}
