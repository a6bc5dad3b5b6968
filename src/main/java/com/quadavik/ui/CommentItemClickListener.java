/*
 * Handles taps on a list of comment notifications. onItemClick takes the clicked row, unwraps it
 * to a CommentAdapterBean and logs an analytics event. It then switches on bean.typeOf and opens
 * the matching detail screen through owner.launchActivity. Replies are the one case that first
 * asks the server for the reply target through loadCommentTarget; it passes a CommentTypeCallback
 * holding this listener, which stores the returned type and posts a follow-up runnable. Every
 * screen is built against owner.getContextActivity().
 */
package com.quadavik.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.GroupTopicDetailAndCommentListActivity;
import com.quadavik.MeetingProfileActivity;
import com.quadavik.R;
import com.quadavik.TrendCommentDetailActivity;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapterbean.CPSAdapterBean;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;

class CommentItemClickListener implements AdapterView.OnItemClickListener
{
	/**
	 * Supplies the context activity, data manager, status line and activity launcher used by every
	 * branch.
	 */
	final DialogButtonListeners owner;

	CommentItemClickListener(DialogButtonListeners owner)
	{
		this.owner = owner;
	}

	/**
	 * 打开活动评论
	 */
	void openMeetingComments(int typeId)
	{
		Intent meetIntent = new Intent(owner.getContextActivity(), MeetingProfileActivity.class);
		meetIntent.putExtra("extra_meetingId", typeId);
		meetIntent.putExtra("extra_isQuickOpenComments", true);
		owner.launchActivity(meetIntent);
	}

	/**
	 * 打开评论
	 */
	void openTrendCommentDetail(int id, long uid)
	{
		Intent detailIntent = new Intent(owner.getContextActivity(), TrendCommentDetailActivity.class);
		detailIntent.putExtra("extra_Id", id);
		detailIntent.putExtra("extra_UID", uid);
		detailIntent.putExtra("extra_isSDRComments", true);
		owner.launchActivity(detailIntent);
	}

	/**
	 * 查询评论类型
	 * @param bean
	 */
	void loadCommentTarget(CommentAdapterBean bean)
	{
		// Shows a loading status first, because getComment answers asynchronously through
		// CommentTypeCallback.
		owner.setStatusFromResId(R.string.text_loading);
		// typeId is a long narrowed to int, so values beyond int range wrap; for example, 2^32 + 5
		// becomes 5.
		owner.getDataManager().getComment((int)bean.typeId, new CommentTypeCallback(this));
		return;
	}

	void openGroupTopicDetail(int gtpId)
	{
		Intent detailIntent = new Intent(owner.getContextActivity(), GroupTopicDetailAndCommentListActivity.class);
		detailIntent.putExtra("extra_groupTopicId", gtpId);
		detailIntent.putExtra("extra_activity_name", false);
		owner.launchActivity(detailIntent);
	}

	/**
	 * 打开业脉圈详情
	 */
	void openTrendComment(int mtId)
	{
		Intent detailIntent = new Intent(owner.getContextActivity(), TrendCommentDetailActivity.class);
		detailIntent.putExtra("extra_Id", mtId);
		owner.launchActivity(detailIntent);
		return;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Object object = parent.getItemAtPosition(position);
		// Rows may be plain comment beans or CPS beans wrapping one. Any other item leaves bean
		// null, and the click is ignored.
		CommentAdapterBean bean = null;
		if (object instanceof CommentAdapterBean)
		{
			bean = (CommentAdapterBean)object;
		}
		else if (object instanceof CPSAdapterBean)
		{
			CPSAdapterBean cpsAdapterBean = (CPSAdapterBean)object;
			// The wrapped bean may itself be null, and that case is skipped below as well.
			bean = cpsAdapterBean.mCommentAdapterBean;
		}

		if (bean != null)
		{
			// The event is logged for every non-null bean before the switch runs, including types
			// the switch does not handle.
			MobclickAgentUtils.onEvent(owner.getContextActivity(),
					"HP_CommentNotification_CommentDetail_v1635", "\u9996\u9875_\u8bc4\u8bba\u901a\u77e5_\u67e5\u770b\u8bc4\u8bba\u7684\u8be6\u60c5");

			// typeOf values outside these four cases match nothing, so only the event is logged.
			switch (bean.typeOf)
			{
				case CommentAdapterBean.TYPE_OF_COMMENT_REPLY:
				{
					loadCommentTarget(bean);
					break;
				}
				case CommentAdapterBean.TYPE_OF_TREND_COMMENT:
				{
					// The trend and group-topic targets narrow typeId to int, the same way the
					// reply lookup does.
					openTrendComment((int)bean.typeId);
					break;
				}
				case CommentAdapterBean.TYPE_OF_GROUP_TOPIC_COMMENT:
				{
					openGroupTopicDetail((int)bean.typeId);
					break;
				}
				case CommentAdapterBean.TYPE_OF_SDR_COMMENT:
				{
					// SDR comments pass -1 as the id and put the target in extra_UID. Here typeId
					// stays a long and is not narrowed.
					openTrendCommentDetail(-1, bean.typeId);
					break;
				}
			}
		}
	}
}
