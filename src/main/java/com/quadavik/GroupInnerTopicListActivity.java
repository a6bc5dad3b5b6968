/*
 * Lists a group's topics in the group room's topic tab, with a hidden header row for the group's
 * current event. onCreate adds the header, then the adapter and the topic click listener. reload
 * starts a refresh until one load has succeeded, and setGroupEvent fills or hides the header from
 * outside. Each loadData stores the refresh flag, requests 20 topics per page and posts the
 * adapter update, marking the tab loaded on the UI side.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.GroupTopicAdapter;
import com.bellatro.client.android.adapterbean.GroupEventAdapterBean;
import com.bellatro.client.android.adapterbean.GroupTopicAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * 群房间的话题tab：分页列出群（extra_groupId）的话题，点击进入话题详情；
 * 群有活动时在列表头部显示该活动，点击进入活动详情。
 */
public class GroupInnerTopicListActivity extends AbstractListActivity {

	private int groupId;

	private GroupTopicAdapter adapter;

	private boolean refreshing;

	/** 是否已加载过：为 false 时 reload 重新加载 */
	private boolean loaded;

	private View eventHeaderView;
	private TextView eventNameText;
	private GroupEventAdapterBean groupEvent;

	private final AdapterView.OnItemClickListener topicClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header occupies list position 0, so the item is fetched from the parent and
			// type-checked rather than taken from the adapter by position.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof GroupTopicAdapterBean) {
				GroupTopicAdapterBean topic = (GroupTopicAdapterBean) item;
				Intent intent = new Intent(getMainActivity(), GroupTopicDetailAndCommentListActivity.class);
				intent.putExtra("extra_groupId", groupId);
				intent.putExtra("extra_groupTopicId", topic.id);
				startActivity(intent);
			}
		}
	};

	private final View.OnClickListener eventClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no event set, a click on the header does nothing.
			if (groupEvent != null) {
				Intent intent = new Intent(getMainActivity(), GroupEventDetailActivity.class);
				intent.putExtra("extra_createGroupEventAtGroupId", groupId);
				intent.putExtra("extra_groupEventInfoBeanId", groupEvent.id);
				startActivity(intent);
			}
		}
	};

	/** 群的当前活动，null 时不显示 */
	public final void setGroupEvent(GroupEventAdapterBean groupEvent) {
		this.groupEvent = groupEvent;
		// Passing null hides the header with GONE, so it takes no space at the top of the list.
		if (groupEvent != null) {
			eventNameText.setText(groupEvent.name);
			eventHeaderView.setVisibility(View.VISIBLE);
		} else {
			eventHeaderView.setVisibility(View.GONE);
		}
	}

	/** 未加载过时加载话题 */
	public final void reload() {
		if (!loaded) {
			// A refresh is posted only while loaded is false. loaded turns true only in a
			// successful load's UI update, so after a failed load the next reload tries again.
			postRefresh();
		}
	}

	@Override
	public void loadData(boolean refresh) {
		refreshing = refresh;
		prepareForLaunchData(refresh);
		getAppService().getGroupTopics(groupId, getPage(refresh), 20, new DelegatingCallback() {

			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
				JSONObject resultObject = JSONUtils.getJSONObject((JSONObject) result, "Result", JSONUtils.EMPTY_JSONOBJECT);
				final List<GroupTopicAdapterBean> topics = GroupTopicAdapterBean.parseList(
						JSONUtils.getJSONArray(resultObject, "topicArray", JSONUtils.EMPTY_JSONARRAY));
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (refreshing) {
							adapter.clearItems();
						}
						adapter.addItems(topics);
						adapter.notifyDataSetChanged();
						loaded = true;
						notifyLaunchDataCompleted(refreshing, topics.isEmpty());
					}
				});
			}
		});
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		// A missing group id leaves -1, which is then used in requests and in the extras passed on
		// clicks.
		groupId = getIntent().getIntExtra("extra_groupId", -1);

		eventHeaderView = getLayoutInflater().inflate(R.layout.item_group_inner_event, null);
		eventNameText = (TextView) eventHeaderView.findViewById(R.id.text_name);
		eventHeaderView.setOnClickListener(eventClickListener);
		// The header stays hidden until setGroupEvent supplies an event.
		eventHeaderView.setVisibility(View.GONE);
		// The header goes in before the adapter, as older Android versions require.
		getListView().addHeaderView(eventHeaderView);

		adapter = new GroupTopicAdapter(this, getListView());
		setListAdapter(adapter);
		getListView().setOnItemClickListener(topicClickListener);
	}
}
