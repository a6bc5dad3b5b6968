/*
 * Renders a comment list where each row shows a comment with one indented row per reply nested
 * under it, all inflated from the same item layout. getView reuses recycled rows through a view
 * holder, and bindView fills the row and wires avatar and row clicks when the base adapter's
 * listeners are set. The reply rows are rebuilt on every bind.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;

/**
 * 评论列表适配器
 */
public class CommentListAdapter extends CommentAdapter {
	
	public CommentListAdapter(Context context, ListView parent) {
		super(context, parent);
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		CommentViewHolder holder;
		// New rows inflate and cache their child views once; recycled rows reuse the holder kept
		// in the tag.
		if (convertView == null) {
			holder = new CommentViewHolder();
			
			convertView = mInflater.inflate(R.layout.item_trend_comment_adapter_view , parent, false);
			
			holder.globalLayout = convertView.findViewById(R.id.global_layout);
			
			holder.nameText = (TextView)convertView.findViewById(R.id.text_name);
			holder.reasonText = (TextView) convertView.findViewById(R.id.text_reason);
			holder.commentText = (TextView) convertView.findViewById(R.id.text_comment);
			holder.timeText = (TextView) convertView.findViewById(R.id.text_time);
			holder.commentButton = (Button) convertView.findViewById(R.id.button_comment);
			holder.repliesLayout = (ViewGroup) convertView.findViewById(R.id.replies_layout);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		
		holder.bindView(position);
		
		return convertView;
		
	}
	
	private class CommentViewHolder {
		View globalLayout;
		TextView nameText,reasonText,commentText,timeText;
		Button commentButton;
		ViewGroup repliesLayout;
		
		private View createReplyView(CommentAdapterBean commentAdapterBean, CommentAdapterBean.CommentReply commentReply) {
			// Reply rows are inflated fresh on each bind with no parent and are not recycled.
			View convertView = mInflater.inflate(R.layout.item_trend_comment_adapter_view, null);
			View globalLayout = convertView.findViewById(R.id.global_layout);
			TextView nameText = (TextView)convertView.findViewById(R.id.text_name);
			TextView reasonText = (TextView) convertView.findViewById(R.id.text_reason);
			TextView commentText = (TextView) convertView.findViewById(R.id.text_comment);
			TextView timeText = (TextView) convertView.findViewById(R.id.text_time);
			Button commentButton = (Button) convertView.findViewById(R.id.button_comment);
			
			nameText.setText(commentReply.mUName);
			reasonText.setText("回复：");
			commentText.setText(commentReply.mComment);
			timeText.setText(commentReply.mDiffShowTime);
			
			if (mOnAvatarClickListener != null) {
				nameText.setTag(R.id.tag_user_uid, commentReply.mUid);
				nameText.setOnClickListener(mOnAvatarClickListener);
			}
			
			// Clicks are wired only when the layout shows the comment button and a global listener
			// exists; reply rows also carry the reply under tag_reply so the listener can tell
			// them from the comment.
			if (commentButton.getVisibility() == View.VISIBLE && mOnGlobalClickListener != null) {
				commentButton.setTag(R.id.tag_bean, commentAdapterBean);
				commentButton.setTag(R.id.tag_reply, commentReply);
				commentButton.setOnClickListener(mOnGlobalClickListener);
				
				globalLayout.setTag(R.id.tag_bean, commentAdapterBean);
				globalLayout.setTag(R.id.tag_reply, commentReply);
				globalLayout.setOnClickListener(mOnGlobalClickListener);
			}
			
			//增加缩进
			globalLayout.setPadding(globalLayout.getPaddingLeft() * 3, globalLayout.getPaddingTop(), globalLayout.getPaddingLeft(), globalLayout.getPaddingBottom());
			
			return convertView;
		}
		
		private void bindView(int position) {
			CommentAdapterBean comment = getComment(position);
			
			nameText.setText(comment.mUName);
			reasonText.setText("：");
			commentText.setText(comment.mComment);
			timeText.setText(comment.mDiffShowTime);
			
			if (mOnAvatarClickListener != null) {
				nameText.setTag(R.id.tag_user_uid, comment.mUid);
				nameText.setOnClickListener(mOnAvatarClickListener);
			}
			
			// Top-level rows set only tag_bean, never tag_reply.
			if (commentButton.getVisibility() == View.VISIBLE && mOnGlobalClickListener != null) {
				commentButton.setTag(R.id.tag_bean, comment);
				commentButton.setOnClickListener(mOnGlobalClickListener);
				
				globalLayout.setTag(R.id.tag_bean, comment);
				globalLayout.setOnClickListener(mOnGlobalClickListener);
			}
			
			// Cleared first so a recycled row never keeps another comment's reply rows.
			repliesLayout.removeAllViews();
			if (comment.mReplies == null || comment.mReplies.isEmpty()) {
				repliesLayout.setVisibility(View.GONE);
			} else {
				repliesLayout.setVisibility(View.VISIBLE);
				
				for(CommentAdapterBean.CommentReply reply : comment.mReplies) {
					View replyView = createReplyView(comment, reply);
					repliesLayout.addView(replyView);
				}
			}
		}
	}

}
