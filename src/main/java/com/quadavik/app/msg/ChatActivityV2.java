/*
 * Lists chat sessions from a local SQLite table through a cursor adapter, showing rows with
 * mTypeOf 0 with the newest mSendTime first. onCreate opens the cursor, registers for JMessage
 * events and starts a friend sync. refresh re-queries the same cursor when the sync completes,
 * when a conversation or message event arrives, and when a DefaultEvent is received. Long-pressing
 * an ordinary session offers to delete its JMessage conversation and its table rows. loadData is
 * empty, so the data comes only from the cursor.
 */
package com.quadavik.app.msg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractCursorListActivity;
import com.quadavik.R;
import com.quadavik.db.DatabaseHelper;
import com.quadavik.event2.DefaultEvent;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.client.android.adapter.MessageSessionCursorAdapter;
import com.bellatro.client.android.adapterbean.MessageSessionAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.message.JMessageSessions;

import org.json.JSONObject;

/**
 * 聊天会话Activity
 */
public final class ChatActivityV2 extends AbstractCursorListActivity {
	
	private MessageSessionCursorAdapter conversationAdapter;

	@Override
	public String getDatabaseName() {
		// The long-press delete also passes this name to DatabaseHelper.deleteByTable.
		return "mymessages.db";
	}

	public String getConversationTable() {
		return JMessageSessions.getSessionTableName();
	}

	@Override
	public void loadData(boolean forceRefresh) {
	}
	
	/**
	 * The callback's onComplete posts a refresh after the sync. When syncFriends returns true,
	 * prepareForLaunchData(true) is also called.
	 */
	public void syncConversations() {
		if(JMessageSessions.syncFriends(this, new DelegatingCallback<JSONObject>() {
			@Override
			public void onComplete() {
				super.onComplete();
				
				postRefresh();
			}
		})) {
			prepareForLaunchData(true);
		}
	}

	@Override
	protected View getDefaultEmptyView() {
		ImageView emptyImageView = new ImageView(this);
		emptyImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		emptyImageView.setAdjustViewBounds(true);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Applies a 40dp padding, converted to pixels for the screen density, on every side.
		int imgPadding = DisplayUtil.dip2px(40, displayMetrics.density);
		emptyImageView.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		emptyImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		emptyImageView.setImageResource(R.drawable.sx_tip);
		return emptyImageView;
	}
	
	@Override
	protected Activity getMainActivity() {
		// Assumes this activity sits two levels deep inside parent activities. The dialog builder
		// and getSessionBean use that outer activity.
		return getParent().getParent();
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
	protected boolean isNeedSimpleLoadDialogIfNoRefreshHeaderView() {
		return true;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return true;
	}
	
	/**
	 * The dialog is built once and reused. sessionBean is overwritten on each long press, so the
	 * shared delete handler acts on the session pressed last.
	 */
	private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		Dialog dialog;
		MessageSessionAdapterBean sessionBean;
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
			sessionBean = MessageSessionCursorAdapter.getSessionBean(getMainActivity(), cursor);
			
			// Returning false leaves the long press unconsumed and shows no dialog.
			if(sessionBean == null) {
				return false;
			}
			
			// 这些特殊会话不允许删除
			if(sessionBean.mTopicId == MessageSessionAdapterBean.INT_SPECIAL_TOPIC_ID_COMMENT_PRAISE_SPREAD_CAMOUFLAGE) {
				return false;
			}
			
			if(sessionBean.mSendUid == 2228595L) {
				return false;
			}
			
			if(dialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
				builder.setItems(new String[]{getString(R.string.text_delete), getString(R.string.text_cancel)}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0: {
							// 删除当前会话及聊天记录
							JMessageClient.deleteSingleConversation(String.valueOf(sessionBean.mSendUid * 3L));
							DatabaseHelper.deleteByTable(getDatabaseName(),
									getConversationTable(),
									"mSendUid = ?",
									new String[]{String.valueOf(sessionBean.mSendUid)});
							
							refresh();
							// After the local refresh, a DefaultEvent is posted on the JMessage
							// EventBus for other listeners.
							EventBus.getDefault().post(new DefaultEvent());
							
							break;
						}

						default:
							break;
						}
					}
				});
				dialog = builder.create();
			}
			
			// The title is set on every press because the same dialog is reused for different
			// sessions.
			dialog.setTitle(sessionBean.mUName);
			dialog.show();
			return true;
		}
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.pull_to_refresh_listview);
		super.onCreate(savedInstanceState);
		
		// The cursor and database fields come from the base class, and refresh re-queries this
		// cursor.
		cursor = database.query(getConversationTable(), null, "mTypeOf = ?", new String[]{"0"}, null, null, "mSendTime DESC");
		conversationAdapter = new MessageSessionCursorAdapter(this, cursor, true);
		conversationAdapter.actionHandler = getActivityHelper().profileClickListener;
		setListAdapter(conversationAdapter);
		getListView().setOnItemClickListener(getActivityHelper().messageSessionItemClickListener);
		getListView().setOnItemLongClickListener(itemLongClickListener);
		
		// This registration is paired with unRegisterEventReceiver in onDestroy.
		JMessageClient.registerEventReceiver(this);
		
		syncConversations();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		JMessageClient.unRegisterEventReceiver(this);
	}
	
	/**
	 * Each event handler only re-queries the cursor, and null events are ignored.
	 */
	public void onEventMainThread(ConversationRefreshEvent event) {
		if(event != null) {
			// 收到会话变化事件
			refresh();
		}
	}

	public void onEventMainThread(MessageEvent event) {
		if(event != null) {
			// 收到新消息事件，刷新会话
			refresh();
		}
	}
	
	public void onEventMainThread(DefaultEvent event) {
		if(event != null) {
			refresh();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void refresh() {
		// Does nothing while the cursor is missing or closed; otherwise it re-runs the original
		// query and reports launch data as completed.
		if(cursor != null && !cursor.isClosed()) {
			cursor.requery();
			conversationAdapter.notifyDataSetChanged();
			notifyLaunchDataCompleted(true, true);
		}
	}
	
}
