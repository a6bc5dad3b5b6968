package com.quadavik.ui;

import com.bellatro.client.android.adapterbean.CommentAdapterBean;

/**
 * 按操作类型执行对应的操作，然后刷新页面
 * 
*/
class DelayedActionRunnable implements Runnable {
    
    final CommentTypeCallback callback;
    /**
     * Types 1 to 4 open the meeting's comments, the trend's comment detail, the group topic
     * detail or the supply-and-demand comment detail. Other values open nothing, and the owner's
     * loading dialog is hidden in every case.
     */
    DelayedActionRunnable(CommentTypeCallback callback) {
		super();
		this.callback = callback;
	}
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// 按操作类型分发
		switch (callback.commentTypeOf) {
		case CommentAdapterBean.TYPE_OF_MEETING_COMMENT:
			callback.listener.openMeetingComments(callback.commentTypeId);
			break;
		case CommentAdapterBean.TYPE_OF_TREND_COMMENT:
			callback.listener.openTrendComment(callback.commentTypeId);
			break;
		case CommentAdapterBean.TYPE_OF_GROUP_TOPIC_COMMENT:
			callback.listener.openGroupTopicDetail(callback.commentTypeId);
			break;
		case CommentAdapterBean.TYPE_OF_SDR_COMMENT:
			callback.listener.openTrendCommentDetail(-1, callback.commentTypeId);
			break;
		default:
			break;
		}
		callback.listener.owner.hideLoading();
	}
}
