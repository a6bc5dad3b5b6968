/*
 * Handles taps on timeline comment views. For special view types, or inside the comment detail
 * screen, it opens a bottom input popup to comment on a post or reply to a comment; otherwise it
 * opens the detail screen. Sending puts the new comment at the head of the post's comment list,
 * bumps the count and redraws before the server call. A callback later posted through the
 * adapter's handler marks that local comment failed when the server returns no positive id. The
 * popup, send button and edit box are built on the first tap and reused, and the listener is also
 * set on its own send button, so the clicked view's id picks the branch.
 */
package com.bellatro.client.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.TrendCommentDetailActivity;
import com.bellatro.android.util.BooleanUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.timeline.CommentObject;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.view.TextViewFixTouchConsume;

import org.json.JSONObject;

/**
* 评论点击事件处理
*/
class CommentClickListener implements View.OnClickListener {
	/**
	 * Gate for the upgrade check: cleared just before the upgrade callback re-enters onClick so
	 * that pass skips the check, and set back to true on every pass that gets past it.
	 */
	boolean allowClick;
	
	final TimelineAdapter adapter;
	
	/**
	 * Built on the first tap in the default branch and reused afterwards; sendButton and inputEdit
	 * come from its content view, so the send branch only runs once the popup exists.
	 */
	PopupWindow popupWindow;
	
	Button sendButton;
	EditText inputEdit;
	
	CommentClickListener(TimelineAdapter adapter) {
		this.adapter = adapter;
		
		allowClick = true;
	}
	
	/**
	 * 打开动态的评论详情页
	 */
	private void openCommentDetail(TimelineAdapterBean bean) {
		Intent intent = new Intent(adapter.mContext, TrendCommentDetailActivity.class);
		// The detail screen receives the post id and the poster's uid; only view type 7 adds the
		// extra comments flag.
		intent.putExtra("extra_Id", bean.mId);
		intent.putExtra("extra_UID", bean.getDynamicInfo().uid);
		if (bean.mViewType == 7) {
			intent.putExtra("extra_isSDRComments", true);
		}
		
		// AbstractBaseActivity hosts use their slide transition; any other context falls back to a
		// plain startActivity.
		if (adapter.mContext instanceof AbstractBaseActivity) {
			((AbstractBaseActivity) adapter.mContext).startSlideActivity(intent);
		} else {
			adapter.mContext.startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		//保证文本可点击时, 不会执行后面的语句
		if (v instanceof TextViewFixTouchConsume && ((TextViewFixTouchConsume) v).touchConsumed) {
			return;
		}
		
		// Both list items and the popup's send button carry the bean under tag_bean, so this read
		// works for either kind of click.
		final TimelineAdapterBean bean = (TimelineAdapterBean) v.getTag(R.id.tag_bean);
		if (TimelineAdapterBean.isSpecialViewType(bean) || adapter.mContext instanceof TrendCommentDetailActivity) {	
			// For opcode 7 the upgrade check may take over: when it returns true the click stops
			// here, and its callback later re-runs onClick with allowClick false so the check is
			// bypassed that time.
			if (allowClick
					&& bean.mOpCode == 7
					&& UpgradeInfos.checkUpgradeInSDRTimelinePraiseSpreadCommentClickAction(adapter.mContext, new DoActionAfterUpgradeCallback(){

						@Override
						public void doAction() {
							allowClick = false;
							
							//执行发表评论
							onClick(v);
						}

					})) {
				return;
			}
			
			// Restored so the next independent click goes through the upgrade check again.
			allowClick = true;
			
			Object tagData = v.getTag(R.id.tag_data);
			// A null comment means commenting on the post itself; a non-null one means replying to
			// that comment.
			CommentObject comment = tagData instanceof CommentObject ? (CommentObject) tagData : null;
			// A true tag_show sends the tap to the helper's item-click handling instead of opening
			// the input.
			if (BooleanUtils.getBoolean(v.getTag(R.id.tag_show), false)) {
				//点击回复内容
				adapter.getActivityHelper().onTimelineItemClick(v, bean, false);
				return;
			}
			// Taps on the user's own comment are ignored, matched by user id.
			if (comment != null && comment.userId == adapter.getUserInfo().userId) {
				//点击自己的评论时不处理
				return;
			}

			switch (v != null ? v.getId() : 0) {
			case R.id.button_sent: 
				// The text is trimmed and the box cleared before validation, so blank input is
				// discarded and only the toast appears.
				String inputKey = inputEdit.getText().toString().trim();
				inputEdit.setText("");
				
				if (StringUtils.isEmpty(inputKey)) {
					Toast.makeText(adapter.mContext, R.string.text_input_comment_can_not_be_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				
				//注入评论
				CommentObject newComment;
				// A reply also records the target user and copies the target's commentId; either
				// kind is inserted at index 0 so it shows first.
				if (comment == null) {
					newComment = new CommentObject(adapter.getUserInfo().userId, adapter.getUserInfo().userName, inputKey);
					bean.getDynamicInfo().comments.add(0, newComment);
				} else {
					newComment = new CommentObject(adapter.getUserInfo().userId, adapter.getUserInfo().userName, comment.userId,  comment.userName, inputKey);
					newComment.commentId = comment.commentId;
					bean.getDynamicInfo().comments.add(0, newComment);
				}
				// Count, redraw, refresh task, keyboard and popup are all handled before the
				// request, so the comment appears at once; the callback only updates it
				// afterwards.
				bean.getDynamicInfo().commentCount++;
				((ListView)adapter.mParent).invalidateViews();
				
				if ( adapter.refreshTask != null) {
					adapter.refreshTask.run();
				}
				adapter.getActivityHelper().hideKeyboard(inputEdit);
				popupWindow.dismiss();

				// Posting on the post uses ReplyCallback, while replying to a comment uses
				// CommentCallback.
				if (comment == null) {
					int trendId = bean.mId;
					long suid = bean.getDynamicInfo().uid;
					String shortDescription = bean.buildDisplayText(adapter.mContext, adapter.getUserInfo());
					// The product flag is 1 only for view type 9; for example view type 7 sends 0.
					boolean product = bean.mViewType == 9;
					// For view type 7 the poster's uid fills the first id argument as well as its
					// own slot; other types pass the post id there.
					if (bean.mViewType == 7) {
						adapter.getAppHelper().sendComment(suid, 
								shortDescription, 
								inputKey, 
								suid, 
								product ? 1 : 0, 
								new ReplyCallback(bean, newComment, inputKey));
					} else {
						adapter.getAppHelper().sendComment(trendId, 
								shortDescription, 
								inputKey, 
								suid, 
								product ? 1 : 0, 
								new ReplyCallback(bean, newComment, inputKey));
					}
				} else {
					int commentId = comment.commentId;
					long touid = comment.userId;
					int trendId = bean.mId;
					// The reply request carries text built from the target comment's content
					// alongside the new input.
					String content = TimelineAdapterBean.getCommentNewsText(adapter.mContext, comment.content);
					adapter.getAppHelper().sendReply(commentId, 
							trendId, 
							content, 
							inputKey, 
							touid, 
							new CommentCallback(bean, newComment, inputKey));
				}

                // One analytics event per view type; types not listed here, such as 9, send none.
                switch (bean.mViewType) {
                case 1:
                    MobclickAgentUtils.onEvent(adapter.mContext, "HP_DynamicList_CommentAddContacts_v1635", "首页_人脉动态_评论交换名片动态");
                    break;
                case 7:
                    MobclickAgentUtils.onEvent(adapter.mContext, "HP_DynamicList_CommentDeal_v1635", "首页_人脉动态_评论买卖聘动态");
                    break;
                case 10:
                    MobclickAgentUtils.onEvent(adapter.mContext, "HP_DynamicList_CommentGoods_v1635", "首页_人脉动态_评论商品动态");
                    break;
                case 15:
                    MobclickAgentUtils.onEvent(adapter.mContext, "HP_DynamicList_CommentTopic_v1635", "首页_人脉动态_评论群话题动态");
                    break;
                }

				break;
			default:
				// First tap only: inflate the popup and wire its button and edit box; later taps
				// reuse them.
				if (popupWindow == null) {
					View popupView = adapter.mInflater.inflate(R.layout.pop_view_in_timeline_input_comment_reply_view, null);
					popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					
					sendButton = (Button)popupWindow.getContentView().findViewById(R.id.button_sent);
					inputEdit = (EditText)popupWindow.getContentView().findViewById(R.id.input_comment);
					
					popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					//点击外部时关闭弹出框
					popupWindow.setFocusable(true);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());

					// The send button shares this listener, so its clicks re-enter onClick and
					// land in the button_sent case.
					sendButton.setOnClickListener(CommentClickListener.this);
					inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
					// The keyboard's send action is routed through a simulated send-button click;
					// returning false leaves the default editor handling in place.
					inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							if (EditorInfo.IME_ACTION_SEND == actionId) {
								//调用发表评论
								onClick(sendButton);
							}
							return false;
						}
					});
				}
				// Tags are reset on every open so sending targets the most recently tapped bean
				// and comment; a null comment clears an earlier reply target.
				sendButton.setTag(R.id.tag_bean, bean);
				sendButton.setTag(R.id.tag_data, comment);
				
				if (comment == null) {
					inputEdit.setHint(R.string.hint_a_comment);
				} else {
					// Reply hint is the text_reply string followed by the target user's name.
					StringBuilder hint = new StringBuilder(adapter.mContext.getString(R.string.text_reply));
					hint.append(comment.userName);
					inputEdit.setHint(hint.toString());
				}
				// Anchored at the bottom of the activity's decor view; the cast requires the
				// adapter context to be an Activity.
				popupWindow.showAtLocation(((Activity)adapter.mContext).getWindow().getDecorView(),  Gravity.BOTTOM, 0, 0);
				adapter.getActivityHelper().showKeyboard(inputEdit);
				break;
			}
		} else {	
			// Ordinary items just open the comment detail screen.
			openCommentDetail(bean);
		}
	}

	/**
	 * 回复评论的回调
	 */
	final class CommentCallback extends DelegatingCallback {
		/** 所属的点击监听 */
		final CommentClickListener listener = CommentClickListener.this;

		/**
		 * Stays -1 unless the response supplies replyId; refreshRunnable treats any value above 0
		 * as success.
		 */
		int replyId = -1;
		
		TimelineAdapterBean bean;
		CommentObject comment;
		String content;
		
		/**
		 * Broadcasts success or failure, then, only if the optimistic comment is still in the
		 * list, rewrites its content, flags it failed on failure, and redraws.
		 */
		final Runnable refreshRunnable = new Runnable() {
			
			@Override
			public void run() {
				if (replyId > 0) {
					//显示消息发送成功提示
					adapter.getActivityHelper().sendBroadcastForSendSuccess();
					if (!bean.getDynamicInfo().comments.contains(comment)) {
						return;
					}
					// indexOf and get fetch the list element equal to the stored comment, which is
					// the instance being rendered.
					int index = bean.getDynamicInfo().comments.indexOf(comment);
					comment = bean.getDynamicInfo().comments.get(index);
		        	comment.content = content;
		        	((ListView)adapter.mParent).invalidateViews();
				} else {
					adapter.getActivityHelper().sendBroadcastForSendFailed();
					if (!bean.getDynamicInfo().comments.contains(comment)) {
						return;
					}
					int index = bean.getDynamicInfo().comments.indexOf(comment);
					comment = bean.getDynamicInfo().comments.get(index);
		        	comment.content = content;
		        	comment.failed = true;
		        	((ListView)adapter.mParent).invalidateViews();
				}
			}
		};
		
		CommentCallback(TimelineAdapterBean bean, CommentObject comment, String content) {
			this.bean = bean;
			this.comment = comment;
			this.content = content;
		}

		public void parseResponse(JSONObject rootObject, LoadCallback.LoadState loadState) throws Exception {
			// Result and replyId are read with EMPTY_JSONOBJECT and the current value as defaults;
			// for example a Result holding replyId 42 gives 42 and a success.
			replyId = JSONUtils.getInt(JSONUtils.getJSONObject(rootObject, "Result", JSONUtils.EMPTY_JSONOBJECT), "replyId", replyId);
		}

		@Override
		public void onComplete() {
			// The UI update is posted to the adapter's handler rather than run on the callback's
			// thread.
			adapter.mHandler.post(refreshRunnable);
		}

		@Override
		public void onError(Exception e) {
			adapter.getActivityHelper().handleError(e);
		}

		@Override
		public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
			// Only records the parsed id; the list reacts when onComplete posts refreshRunnable.
			parseResponse((JSONObject) result, loadState);
		}
	}

	/**
	 * 发表评论的回调
	 */
	final class ReplyCallback extends DelegatingCallback {
		/** 所属的点击监听 */
		final CommentClickListener listener = CommentClickListener.this;

		/**
		 * Stays -1 unless the response's Result supplies resultId; values above 0 count as
		 * success.
		 */
		int resultId = -1;
		
		TimelineAdapterBean bean;
		CommentObject comment;
		String content;
		
		/**
		 * Unlike the reply callback, success only redraws, and failure flags the list entry failed
		 * without rewriting its content.
		 */
		final Runnable refreshRunnable = new Runnable() {
			
			@Override
			public void run() {
				if (resultId > 0) {
					//显示消息发送成功提示
					adapter.getActivityHelper().sendBroadcastForSendSuccess();
					if (!bean.getDynamicInfo().comments.contains(comment)) {
						return;
					}
					int index = bean.getDynamicInfo().comments.indexOf(comment);
					comment = bean.getDynamicInfo().comments.get(index);
					((ListView)adapter.mParent).invalidateViews();
				} else {
					adapter.getActivityHelper().sendBroadcastForSendFailed();
					if (!bean.getDynamicInfo().comments.contains(comment)) {
						return;
					}
					int index = bean.getDynamicInfo().comments.indexOf(comment);
					bean.getDynamicInfo().comments.get(index).failed = true;
					((ListView)adapter.mParent).invalidateViews();
				}
			}
		};
		
		ReplyCallback(TimelineAdapterBean bean, CommentObject comment, String content) {
			this.bean = bean;
			this.comment = comment;
			this.content = content;
		}

		public void parseResponse(JSONObject rootObject, LoadCallback.LoadState loadState) throws Exception {
			// Same default handling as the reply callback, but reading resultId.
			resultId = JSONUtils.getInt(JSONUtils.getJSONObject(rootObject, "Result", JSONUtils.EMPTY_JSONOBJECT), "resultId", resultId);
		}

		@Override
		public void onComplete() {
			adapter.mHandler.post(refreshRunnable);
		}

		@Override
		public void onError(Exception e) {
			adapter.getActivityHelper().handleError(e);
		}

		@Override
		public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
			parseResponse((JSONObject) result, loadState);
		}
	}
	
}
