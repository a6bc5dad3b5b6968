package com.quadavik.app.msg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.quadavik.event2.DefaultEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.CommentPraiseAdapter;
import com.bellatro.client.android.adapterbean.CPSAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.message.JMessageSessions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPraiseSpreadListActivity extends AbstractListActivity {
	
	private CommentPraiseAdapter commentPraiseAdapter;
	private boolean refreshing;

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected Activity getMainActivity() {
		return this;
	}

	@Override
	public void loadData(boolean refresh) {
		
		refreshing = refresh;
		prepareForLaunchData(refreshing);
		//获取通知列表
		getAppService().loadNotifyList(getPage(refreshing), new DelegatingCallback() {
			
			
			private final List<CPSAdapterBean> pendingItems = new ArrayList<CPSAdapterBean>();
			
			public void handleResponse(JSONObject json, LoadCallback.LoadState state) throws Exception {
				pendingItems.clear();
				pendingItems.addAll(parseNotifyList(json));
				if(refreshing){//清除未读数
					getMessageCentre().setCommentUnreadCount(0);
					getMessageCentre().setPraiseUnreadCount(0);
					getMessageCentre().setSpreadUnreadCount(0);
					JMessageSessions.getSession(0L);
					EventBus.getDefault().post(new DefaultEvent());
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(refreshing){
							commentPraiseAdapter.clearItems();
						}
						commentPraiseAdapter.addItems(pendingItems);
						commentPraiseAdapter.notifyDataSetChanged();
						notifyLaunchDataCompleted(refreshing, pendingItems.isEmpty());
						pendingItems.clear();
					}
				});
			}
			@Override
			public void onError(Exception error) {
				notifyLaunchDataFail(error);
			}
			@Override
			public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
				handleResponse((JSONObject) result, state);
			}
			
		});
	}
	
	private Collection<? extends CPSAdapterBean> parseNotifyList(JSONObject json) throws JSONException {
    	final JSONObject resultJsonObject = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
    	JSONArray notifyList = JSONUtils.getJSONArray(resultJsonObject, "notifyArray", JSONUtils.EMPTY_JSONARRAY);
    	return CPSAdapterBean.createList(getMainActivity(), notifyList, true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		commentPraiseAdapter = new CommentPraiseAdapter(this,getListView());
		commentPraiseAdapter.actionListener = getActivityHelper().profileClickListener;
		setListAdapter(commentPraiseAdapter);
		
		getListView().setOnItemClickListener(this.getActivityHelper().cpsItemClickListener);
		
		getNavigationBarHelper().titleLabel.setText(R.string.v3_text_message);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		
	}

	

}
