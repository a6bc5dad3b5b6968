/*
 * Lists message sessions from a per-user table in the "mymessages.db" database. Only rows with
 * mTypeOf equal to 0 are shown, newest mSendTime first. onCreate opens a cursor and binds it to a
 * cursor adapter. refresh() requeries that same cursor instead of opening a new one. While the
 * screen is in the foreground, a message-centre callback is registered and calls postRefresh(), so
 * incoming updates redraw the list. Paging, the pull-to-refresh header and loadData are all
 * switched off or left empty.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quadavik.db.DatabaseHelper;
import com.bellatro.client.android.adapter.MessageSessionCursorAdapter;
import com.bellatro.client.android.adapterbean.MessageSessionAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.message.MyMessageDatabase;

/**
 * 会话列表Activity <br>
 * 只显示mTypeOf为0的会话<br>
 */
public final class MessageSessionListActivity extends AbstractCursorListActivity {

	private View emptyView;
	
	// 当前的Adapter
	private MessageSessionCursorAdapter adapter;
	
	private String tableName;
	
	@Override
	public String getDatabaseName() {
		return "mymessages.db";
	}

	@Override
	protected boolean isNeedSimpleLoadDialogIfNoRefreshHeaderView() {
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}
	
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}
	

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// The table name includes the current user's uid, so each user reads a separate table; it
    	// is built before the base class sets up.
    	tableName =  DatabaseHelper.getTableNameWithId(MessageSessionAdapterBean.class, this.getCurrentUser().uid);
    	
		setContentView(R.layout.message_session_listview);
		super.onCreate(savedInstanceState);

		emptyView = findViewById(R.id.default_empty);

		// Query only after super.onCreate, because the base class supplies the database field used
		// here.
		cursor = database.query(tableName, null, "mTypeOf = ?", new String[] { "0" }, null, null, "mSendTime DESC");
		adapter = new MessageSessionCursorAdapter(this, cursor, true);

		setListAdapter(adapter);
		ListView listView = getListView();
		listView.setOnItemClickListener(getActivityHelper().messageSessionItemClickListener);
		

		// 设置标题文本
		getNavigationBarHelper().titleLabel.setText(R.string.text_talk_and_message);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void loadData(boolean isRefresh) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset the shared message database singleton and release the adapter. The null check
		// covers the case where onCreate ended before the adapter was assigned.
		MyMessageDatabase.getInstance().onReset();
		if (adapter != null) {
			adapter.release();
		}
	}
	
	@Override
	public void refresh() {
		// Skip the refresh if the cursor is missing or already closed. Otherwise requery in place,
		// then show the empty view only when no rows remain. For example, a count of 0 gives
		// VISIBLE, and 3 gives GONE.
		if (cursor != null && !cursor.isClosed()) {
			cursor.requery();
			adapter.notifyDataSetChanged();
			
			emptyView.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Register the callback here and remove it in onPause, so updates are only received while
		// the screen is visible. The immediate refresh() picks up anything that changed while
		// paused.
		getMessageCentreCallback().addCallback(refreshCallback);
		refresh();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		getMessageCentreCallback().removeCallback(refreshCallback);
	}
	
	/**
	 * 	消息数量监听回调函数
	 */
	private final LoadCallback<Object> refreshCallback = new DelegatingCallback<Object>() {
		@Override
		public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
			postRefresh();
		}
	};
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

}
