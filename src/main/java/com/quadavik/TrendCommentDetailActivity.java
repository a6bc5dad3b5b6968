/*
 * Shows one trend, work-circle post or meeting with its comments, and lets the user comment or
 * reply. loadData picks the path. Meeting mode loads comment pages straight into
 * commentListAdapter. Otherwise a refresh first loads the trend detail and builds trendBean and
 * the header view, and that callback's onComplete then loads comments into trendBean's list. Reply
 * mode is the shared pair replyTargetComment/replyTargetReply: a tap on a comment sets it, and a
 * second tap, a scroll or a successful send clears it. finish returns the trend's counts and lists
 * as the result.
 */
package com.quadavik;

import com.quadavik.ui.DialogButtonListeners;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.CommentListAdapter;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.CommentObject;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineBaseBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineSupplyDemandAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态评论/工作圈/会议的评论列表activity
 *
 */
public class TrendCommentDetailActivity extends AbstractListActivity {
	/**
	 * From extra_Id: the meeting id in meeting mode, otherwise the news id; -1 when the extra is
	 * absent.
	 */
	int extraId;
	/**
	 * From extra_UID. Work-circle mode requires it, and it keys both the detail load and the
	 * comment load there.
	 */
	private long extraUid;
	/**
	 * From extra_sdrState (-1 if absent), and copied onto the supply/demand info of each loaded
	 * trend.
	 */
	private int sdrState;
	private String userDisplayName;
	/**
	 * Set by loadData. The load callbacks read it to decide whether to clear old items and which
	 * page to request.
	 */
	private boolean isRefreshing;
	/**
	 * Size of the last loaded page. It is set while parsing and read by the posted runnable to
	 * report an empty page.
	 */
	private int commentCount;
	
	/**
	 * Null means a plain comment is sent; otherwise the reply goes under this comment.
	 */
	CommentAdapterBean replyTargetComment;
	/**
	 * The tapped reply inside replyTargetComment, whose author becomes the reply target; null when
	 * the comment itself was tapped.
	 */
	CommentAdapterBean replyTargetReply;
	/**
	 * Staging list: filled while a meeting page is parsed and emptied by the posted runnable once
	 * the adapter has it.
	 */
	private ArrayList<CommentAdapterBean> commentBeans = new ArrayList<CommentAdapterBean>();
	private ArrayList<CommentObject> commentObjects = new ArrayList<CommentObject>();
	
	/// 是否：会议评论列表
	boolean isMeetingComments;
	/// 是否：工作圈的评论列表
	boolean isSdrComments;
	
	/// 头布局
	private LinearLayout headerContainer;
	
	/// 赞和评论统计项
	private View countHeaderView;
	
	/// 布局加载器
	private LayoutInflater inflater;
	
	/// 赞布局
	private View praiseLayout;
	
	/// 评论数量控件
	TextView commentCountText;
	
	/// 赞数量控件
	private TextView praiseCountText;
	
	/// 赞用户的头像布局
	private ViewGroup userIconLayout;
	
	/// 评论列表适配器
	CommentListAdapter commentListAdapter;
	
	/// 动态列表适配器
	TimelineAdapter timelineAdapter;
	
	/// 动态item视图
	View trendItemView;
	
	/// 动态bean
	TimelineAdapterBean trendBean;
	
	/// 评论回复
	EditText commentInput;
	
	/// 发送按钮
	private Button sendButton;
	
	/**
	 * 获取评论列表的回调
	 */
	private final LoadCallback<JSONObject> meetingCommentsListener = new DelegatingCallback() {
		
        // Parses a meeting comment page into commentBeans, tagging each bean with typeOf -2, then
        // posts the adapter update to the handler.
        public void onSuccess(JSONObject response, LoadState loadState) throws Exception {
			JSONObject result = JSONUtils.getJSONObject(response, "Result",
					JSONUtils.EMPTY_JSONOBJECT);
			// 获取评论列表
			JSONArray commentArray = JSONUtils.getJSONArray(result, "CommentArray", JSONUtils.EMPTY_JSONARRAY);
			commentCount = commentArray.length();
			commentBeans.clear();
			for (int i = 0; i < commentCount; i++) {
				CommentAdapterBean bean = new CommentAdapterBean(getMainActivity(), commentArray.getJSONObject(i));
				bean.typeOf = -2;
				commentBeans.add(bean);
			}
            mHandler.post(new Runnable() {
				
				@Override
				public void run() {
		            // 清掉之前数据
		            if (isRefreshing)
		            	commentListAdapter.clearItems();
		            
		            // 填充评论列表
					commentListAdapter.addItems(commentBeans);
					commentListAdapter.notifyDataSetChanged();
					// Leaves the staging list empty before the next page is parsed into it.
					commentBeans.clear();
					
					// 数据启动回调
		            notifyLaunchDataCompleted(isRefreshing, commentCount == 0);
				}
			});
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }

		@Override
		public void onFinish(Object content, LoadState loadState) throws Exception {
			onSuccess((JSONObject) content, loadState);
		}
    };
	
    
	/**
	 * 获取评论列表的回调
	 */
	private final LoadCallback<JSONObject> commentListListener = new DelegatingCallback() {
		
        // Parses a trend comment page into CommentObjects and posts a runnable that merges them
        // into trendBean's comment list.
        public void onSuccess(JSONObject response, LoadState loadState) throws Exception {
			JSONObject result = JSONUtils.getJSONObject(response, "Result",
					JSONUtils.EMPTY_JSONOBJECT);
			// 获取评论列表
			JSONArray commentArray = JSONUtils.getJSONArray(result, "CommentArray", JSONUtils.EMPTY_JSONARRAY);
			commentCount = commentArray.length();
			commentObjects.clear();
			commentObjects.addAll(CommentObject.parseList(commentArray));
            mHandler.post(new Runnable() {
				
				@Override
				public void run() {
		            // 清掉之前数据
		            if (trendBean != null) {
		    			// A refresh replaces the trend's comments; a later page is appended to
		    			// them.
		    			if (isRefreshing)
		    				trendBean.getDynamicInfo().comments.clear();				
		    			trendBean.getDynamicInfo().comments.addAll(commentObjects);
		    			if (trendItemView != null) {
		    				// Rebinding position 0 onto the existing header view shows the merged
		    				// comments without replacing that view.
		    				timelineAdapter.getView(0, trendItemView, null);
		    				trendItemView.setBackgroundResource(R.color.white);
		    			}
		    			commentObjects.clear();
		            }
		            
		            // 数据启动回调
		            notifyLaunchDataCompleted(isRefreshing, commentCount == 0);
				}
			});
        }
        
        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }
        
		@Override
		public void onFinish(Object content, LoadState loadState) throws Exception {
			onSuccess((JSONObject) content, loadState);
		}
    };
	
	/**
	 * 初始化头布局
	 */
	private void initHeaderViews() {
		// Builds the list header: a vertical container that later holds the trend view, plus the
		// praise/comment count row. That row's child views are kept so the detail callback can
		// fill them.
		headerContainer = new LinearLayout(this);
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		
		// 赞和评论统计项
		countHeaderView = inflater.inflate(R.layout.item_zan_pl_count_view, null);
		praiseLayout = countHeaderView.findViewById(R.id.praise_layout);
		praiseCountText = (TextView) countHeaderView.findViewById(R.id.text_zan);
		commentCountText = (TextView) countHeaderView.findViewById(R.id.text_pl);
		userIconLayout = (ViewGroup) countHeaderView.findViewById(R.id.user_icon_layout);
	}
	
	/**
	 * 加载工作圈的动态详细数据
	 */
	private final void loadSdrTrendDetail() {
		// The work-circle detail is keyed by the owner uid and the post id; both detail loads
		// report to trendDetailListener.
		getAppService().loadSdrDetail(extraUid, extraId, trendDetailListener);
	}
	
	/**
	 * 加载圈子动态的详细数据
	 */
	private final void loadCastTrendDetail() {
		getAppService().loadNewsDetail(extraId, trendDetailListener);
	}
	
	/**
	 * 点击动态事件
	 */
	private final View.OnClickListener trendClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getActivityHelper().onTimelineItemClick(v, trendBean, true);
		}
	};
	
	/**
	 * 点击发送评论的事件
	 */
	final View.OnClickListener sendClickListener = new SendClickListener(this);
	
	/**
	 * 回复的点击事件
	 */
	private View.OnClickListener replyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getTag(R.id.tag_bean) != null) {
				CommentAdapterBean bean = (CommentAdapterBean)v.getTag(R.id.tag_bean);
				CommentAdapterBean.CommentReply replyBean = (CommentAdapterBean.CommentReply)v.getTag(R.id.tag_reply);
				if (bean != null) {
					// Tapping the current target again leaves reply mode. Tap comment A once and A
					// becomes the target, with a hint naming A's author; tap A again with no reply
					// tagged and both targets clear. A tagged reply equal to replyTargetReply
					// clears the same way, and any other tap switches the target.
					if ((replyTargetComment == bean && replyTargetReply == null && replyBean == null) 
							|| (replyBean != null && replyTargetReply == replyBean)) {
						replyTargetComment = null;
						replyTargetReply = null;
						commentInput.setHint(R.string.hint_a_comment);
						getActivityHelper().hideKeyboard(commentInput);
					}else {
							replyTargetComment = bean;
							replyTargetReply = (CommentAdapterBean.CommentReply)v.getTag(R.id.tag_reply);
							commentInput.setHint(new StringBuilder(
									getString(R.string.text_reply)).append(replyTargetReply != null ? replyTargetReply.mUName : replyTargetComment.mUName).toString());
							getActivityHelper().showKeyboard(commentInput);
					}
				}
			}
		}
	};
	
	/**
	 * 获取动态详情
	 */
	private final LoadCallback<JSONObject> trendDetailListener = new DelegatingCallback() {
		
		// Turns a trend detail response into a new trendBean and rebuilds the header trend view.
		// It then posts the header and navigation updates to the handler.
		public void onSuccess(JSONObject response, LoadState loadState)
				throws Exception {
			JSONObject result = JSONUtils.getJSONObject(response, "Result",
					JSONUtils.EMPTY_JSONOBJECT);
			JSONObject newsInfo = JSONUtils.getJSONObject(result, "newsInfo",
					JSONUtils.EMPTY_JSONOBJECT);
			JSONObject friendInfo = JSONUtils.getJSONObject(result, "friendInfo",
					JSONUtils.EMPTY_JSONOBJECT);
			
			// 消息提示
			JSONObject message = JSONUtils.getJSONObject(response, "Message", null);
			if (JSONUtils.isNotEmpty(message)) {
				getActivityHelper().showTips(message);
			}
			
			// A non-null messageCode in Result opens an error dialog with that code, and parsing
			// still continues.
			if (!result.isNull("messageCode")) {
				int messageCode = JSONUtils.getInt(result, "messageCode", -1);
				getActivityHelper().showErrorDialog(messageCode);
			}
			
			// Without newsInfo nothing else changes: trendBean keeps its old value, and onComplete
			// decides what loads next.
			if (JSONUtils.isNotEmpty(newsInfo)) {
				if (JSONUtils.isNotEmpty(friendInfo)) {
					newsInfo.put("friendInfo", friendInfo);
				}
				
				// The previous bean is kept only to carry its card-exchange flag across the
				// reload.
				TimelineAdapterBean oldTrendBean = trendBean;
				
				// 构建实体BEAN
				if (isSdrComments) {
					// 需求/供应/招聘的评论，特殊处理<--
					trendBean = new TimelineAdapterBean(getMainActivity(), newsInfo, 7);
				}else {
					// 普通的评论
					trendBean = new TimelineAdapterBean(getMainActivity(), newsInfo);
				}
				
				if (trendBean.updateSupplyDemandInfo != null) {
					trendBean.updateSupplyDemandInfo.state = sdrState;
				}
				
				trendBean.getDynamicInfo().vAuth = JSONUtils.getInt(friendInfo, "vAuth", 0);
				// 对不能关注是自己的处理
				if (!getCurrentUser().isFriend(trendBean.getDynamicInfo().uid) && trendBean.getDynamicInfo().uid != getCurrentUser().uid) {
					trendBean.getDynamicInfo().nType = 1;
				}else {
					trendBean.getDynamicInfo().nType = 0;
				}
				
				// 需求/供应/招聘的评论，特殊处理<--
				if (isSdrComments) {
					// In work-circle mode supply/demand info is created from newsInfo with type 7
					// when it is missing. Its marks and its trimmed supply, demand and recruit
					// texts are then read from newsInfo.
					if (trendBean.updateSupplyDemandInfo == null){
						trendBean.updateSupplyDemandInfo = new TimelineSupplyDemandAdapterBean(trendBean, getMainActivity(), newsInfo, 7);
					}
					
					trendBean.updateSupplyDemandInfo.markCode = JSONUtils.getInt(newsInfo, "markCode", trendBean.updateSupplyDemandInfo.markCode);
					trendBean.updateSupplyDemandInfo.bestCode = JSONUtils.getInt(newsInfo, "bestCode", trendBean.updateSupplyDemandInfo.bestCode);
					trendBean.updateSupplyDemandInfo.supplyContent = JSONUtils.getString(newsInfo, "supplyInfo", "").trim();
					trendBean.updateSupplyDemandInfo.demandContent = JSONUtils.getString(newsInfo, "demandInfo", "").trim();
					trendBean.updateSupplyDemandInfo.recruitContent = JSONUtils.getString(newsInfo, "recruitInfo", "").trim();
					trendBean.updateSupplyDemandInfo.recruitType = JSONUtils.getInt(newsInfo, "recruitType", 0);
				}
				// -->
				
				if (trendBean.mNewsId == -1 || trendBean.mNewsId == 0) {
					if(isSdrComments){
						trendBean.mNewsId = extraId;
					}else{
						trendBean.mNewsId = trendBean.mId;
					}
				}
				
				// When friendInfo is present, the header user comes from it. Otherwise the display
				// text gets an HTML prefix for the current user.
				if(JSONUtils.isNotEmpty(friendInfo)) {
					trendBean.mFriendInfo = new UserAdapterBean(getMainActivity(), friendInfo, false);
				}else{
					String nameColor = UserProfile.ProfileColors.getMemberColor(getCurrentUser().memberLevel, "#0070d9");
					StringBuilder b = new StringBuilder();
					// The prefix is added only when the dynamic info has no userName. It holds the
					// current user's display name in their member color, a VIP icon when the
					// member level is above 0, and the user's company and job when the info check
					// on the dynamic info passes.
					if (trendBean.getDynamicInfo() != null && StringUtils.isEmpty(trendBean.getDynamicInfo().userName)) {
						b.append("<font color='" + nameColor + "'>").append(userDisplayName).append("</font> ");
						if(getCurrentUser().memberLevel > 0){
							b.append("<img src='ic_list_vip.png' /> ");
						}
						if (StringUtils.isEmpty(trendBean.getDynamicInfo().company, trendBean.getDynamicInfo().job)) {
							TimelineBaseBean.appendInfoTag(b, getCurrentUser().company, getCurrentUser().job);
						}
					}
					// Any existing HTML text follows the prefix, and the Spanned text is rebuilt
					// from the combined string with the adapter's image getter.
					if (StringUtils.isNotEmpty(trendBean.mHtmlTextInfo)) {
						b.append(trendBean.mHtmlTextInfo);
					}
					trendBean.mHtmlTextInfo = b.toString();
					trendBean.mTextInfo = Html.fromHtml(trendBean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
				}
				
				// View type 7 needs a friend card. The current user's profile fills in when
				// friendInfo is empty, and the card-exchange flag is copied from the previous bean
				// so a reload does not reset it.
				if (trendBean.mViewType == 7) {
					if (JSONUtils.isEmpty(friendInfo)) {
						trendBean.mFriendInfo = new UserAdapterBean(getMainActivity(), getCurrentUser().toJson(), false);
					}
					// 更新快速加到通讯录的状态
					if (oldTrendBean != null && oldTrendBean.mFriendInfo != null) {
						trendBean.mFriendInfo.mIsCardExchage = oldTrendBean.mFriendInfo.mIsCardExchage;
					}
					
					timelineAdapter.addContactClickListener = getActivityHelper().dynamicItemClickListener;
					timelineAdapter.messageClickListener = getActivityHelper().privateMessageClickListener;
				}
				
				// The timeline adapter holds at most this one trend. It is emptied first so that a
				// reload does not stack items.
				timelineAdapter.clearItems();
				
				if (TimelineAdapterBean.isDisplayable(trendBean)) {
					timelineAdapter.addItem(trendBean);
					// The item view is built once here and reused as the header; later refreshes
					// rebind it through getView(0, trendItemView, null).
					trendItemView = timelineAdapter.getView(0, null, null);
					TimelineAdapter.ExtendedTimelineViewHolder holder = (TimelineAdapter.ExtendedTimelineViewHolder) trendItemView.getTag();
					if (holder != null && holder.headLayout != null) {
						holder.headLayout.setOnClickListener(trendClickListener);
					}
				}else{
					// A trend that is not displayable leaves no header view, which also skips the
					// praise row below.
					trendItemView = null;
				}
				
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						praiseCountText.setText(
								getString(R.string.text_n_people_praised, trendBean.getDynamicInfo().praiseCount));
						
						// The header is rebuilt on each detail load, so repeated refreshes add no
						// duplicate views; the count row appears only in meeting mode.
						headerContainer.removeAllViews();
						if (trendItemView != null) {
							headerContainer.addView(trendItemView);
							if (isMeetingComments) {
								headerContainer.addView(countHeaderView);
							}
							
							userIconLayout.removeAllViews();
							if (!trendBean.getDynamicInfo().praiseUids.isEmpty()) {
								int size = trendBean.getDynamicInfo().praiseUids.size();
								// At most 7 praise avatars are shown: 12 praising users show the
								// first 7, and 3 show all 3. praiseAvatars must have an entry for
								// each index used.
								int count = size > 7 ? 7 : size;
								for (int i = 0; i < count; i++) {
									long uid = trendBean.getDynamicInfo().praiseUids.get(i);
									String avatar = trendBean.getDynamicInfo().praiseAvatars.get(i);
									View userIconLayoutView = getLayoutInflater().
											inflate(R.layout.user_icon_29, userIconLayout, false);
									ImageView userIcon = (ImageView) userIconLayoutView.findViewById(R.id.user_icon);
									userIcon.setTag(R.id.tag_user_uid, uid);
									mUserIconImageLoader.showAvatarRefresh(userIcon, R.drawable.user_photo, uid, avatar, false);
									userIconLayout.addView(userIconLayoutView);
								}
							}
							
							// 设置赞的点击事件
							praiseLayout.setTag(R.id.tag_id, isSdrComments ? extraUid : trendBean.mId);
							praiseLayout.setTag(R.id.tag_type, isSdrComments ? 2 : 0);
							praiseLayout.setOnClickListener(getActivityHelper().praiseUserClickListener);
						}
						// 默认全部可用
						getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
						getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_people);
						getNavigationBarHelper().navRight.setTag(R.id.tag_user_uid, trendBean.getDynamicInfo().uid);
						getNavigationBarHelper().navRight.setOnClickListener(getActivityHelper().profileClickListener);
						
						getListView().invalidateViews();
						
						getActivityHelper().hideLoading();
					}
				});
			}
		}
		
		@Override
		public void onComplete() {
			// Comments load only after the detail callback completes, so trendBean exists when
			// they are merged; with no trendBean the launch finishes as empty. Pages hold 10
			// comments, keyed by extraUid with type sdr in work-circle mode and by extraId with
			// type cast otherwise.
			super.onComplete();
			if (trendBean != null) {
				if (isSdrComments) {
					getAppService().loadComments(getPage(isRefreshing), 10, extraUid, "sdr", commentListListener);
				}else{
					getAppService().loadComments(getPage(isRefreshing), 10, (long) extraId, "cast", commentListListener);
				}
			}else{
				notifyLaunchDataCompleted(isRefreshing, true);
			}
		}

		@Override
		public void onError(Exception e) {
			getActivityHelper().handleError(e);
		}

		@Override
		public void onFinish(Object content, LoadState loadState) throws Exception {
			onSuccess((JSONObject) content, loadState);
		}
		
	};
	
	@Override
	public void finish() {
		// RESULT_OK is set every time. The intent carries the trend id, counts and JSON copies of
		// comments, praises and spreads only when a trend with dynamic info was loaded, and is
		// empty otherwise, as after an early finish in onCreate.
		Intent data = new Intent();
		
		if (trendBean != null && trendBean.getDynamicInfo() != null) {
			data.putExtra("result_intTimelineId", trendBean.mId);
			data.putExtra("result_intPraiseCount", trendBean.getDynamicInfo().praiseCount);
			data.putExtra("result_intSpreadCount", trendBean.getDynamicInfo().spreadCount);
			data.putExtra("result_intCommentCount", trendBean.getDynamicInfo().commentCount);
			data.putExtra("result_jsonStringComments", CommentObject.toJsonArray(trendBean.getDynamicInfo().comments).toString());
			data.putExtra("result_jsonArrayStringPraises", trendBean.getDynamicInfo().praisePersons.toJsonArray().toString());
			data.putExtra("result_jsonArrayStringSpreads", trendBean.getDynamicInfo().spreadPersons.toJsonArray().toString());
		}
		
		setResult(RESULT_OK, data);
		super.finish();
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's setup runs with
		// trend_comment_detail already in place.
		super.setContentView(R.layout.trend_comment_detail);
		super.onCreate(savedInstanceState);
		
		// Missing extras default to -1 for ids and state, and to false for the mode flags.
		sdrState = getIntent().getIntExtra("extra_sdrState", -1);
		extraId = getIntent().getIntExtra("extra_Id", -1);
		extraUid = getIntent().getLongExtra("extra_UID", -1);
		isMeetingComments = getIntent().getBooleanExtra("extra_isMeetingComments", false);
		isSdrComments = getIntent().getBooleanExtra("extra_isSDRComments", false);
		
		UserProfile currentUser = getCurrentUser();
		// The display name is the trimmed Chinese name plus, when present, a space and the trimmed
		// English name. It prefixes the trend text when the detail has no friendInfo.
		userDisplayName = currentUser.chineseName.trim();
		if (StringUtils.isNotEmpty(currentUser.englishName)) {
			userDisplayName = new StringBuilder(userDisplayName).append(" ").append(currentUser.englishName.trim()).toString();
		}
		
		// Work-circle mode needs extra_UID, and every other mode, meeting included, needs an
		// extra_Id other than -1 and 0. Otherwise the activity finishes without building any
		// views.
		if (isSdrComments && extraUid == -1) {
			// 需求/供应/招聘的评论，特殊处理<--
			finish();
		}else if (!isSdrComments && (extraId == -1 || extraId == 0)) {
			// 普通的评论
			finish();
		}else {
			inflater = getLayoutInflater();
			
			// 设置头布局
			initHeaderViews();
			getListView().addHeaderView(headerContainer);
			getListView().setBackgroundResource(R.color.lightgrey);
			
			// 初始化动态ListView的Adapter
			timelineAdapter = new TimelineAdapter(this, getListView());
			timelineAdapter.useOldArrowLayout = true;
			timelineAdapter.userIconClickListener = getActivityHelper().profileClickListener;
			// Lets the timeline adapter rebind the header trend view in place, and only while a
			// trend is loaded.
			timelineAdapter.refreshTask = new Runnable() {
				
				@Override
				public void run() {
					if (trendBean != null) {
						trendItemView = timelineAdapter.getView(0, trendItemView, null);
					}
				}
			};
			
			// 初始化评论列表适配器
			commentListAdapter = new CommentListAdapter(this, getListView());
			commentListAdapter.mOnGlobalClickListener = replyClickListener;
			commentListAdapter.mOnAvatarClickListener = getActivityHelper().profileClickListener;
			setListAdapter(commentListAdapter);
			
			sendButton = (Button) findViewById(R.id.button_sent);
			commentInput = (EditText) findViewById(R.id.input_comment);
			
			// 设置发评论按钮的事件
			sendButton.setOnClickListener(sendClickListener);
			
			DialogButtonListeners.preventClipboardPaste(new EditText[]{commentInput});
			
			// 动态中心的处理
			if (!isMeetingComments) {
				// 动态中心的处理
				commentInput.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Forwards the click to the timeline adapter's comment listener, with
						// trendBean tagged on the holder's commentLayout, or on the input itself
						// when the holder has none. Nothing happens before a header view exists.
						TimelineAdapter.ExtendedTimelineViewHolder holder = trendItemView == null ? null : (TimelineAdapter.ExtendedTimelineViewHolder) trendItemView.getTag();
						if(timelineAdapter != null && holder != null){
							if(holder.commentLayout != null){
								holder.commentLayout.setTag(R.id.tag_bean, trendBean);
								timelineAdapter.commentClickListener.onClick(holder.commentLayout);
							}else{
								commentInput.setTag(R.id.tag_bean, trendBean);
								timelineAdapter.commentClickListener.onClick(commentInput);
							}
						}
					}
				});
				
				// Outside meeting mode the input cannot take focus, so a tap reaches the click
				// handler above instead of editing in place.
				commentInput.setFocusable(false);
				commentInput.setFocusableInTouchMode(false);
				commentInput.setEnabled(true);
				commentInput.setClickable(true);
				commentInput.setLongClickable(false);
			}
			
			getNavigationBarHelper().titleLabel.setText(isMeetingComments
					? R.string.text_comment_list : R.string.text_trend_comment);
			getNavigationBarHelper().showBackButton();
			
			// 默认全部不可用
			getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
			
			// Any change of scroll state, even the start of a drag, drops reply mode, resets the
			// hint and hides the keyboard.
			setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					replyTargetComment = null;
					replyTargetReply = null;
					commentInput.setHint(R.string.hint_a_comment);
					getActivityHelper().hideKeyboard(commentInput);
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					
				}
			});
		}
	}
	
	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}
	
	@Override
	public void loadData(boolean clearAdapter) {
		isRefreshing = clearAdapter;
		prepareForLaunchData(isRefreshing);
		
		// Meeting mode loads only comment pages. In the other modes a refresh reloads the trend
		// detail, whose onComplete fetches the first comment page. A later page is fetched
		// directly, and only once a trendBean exists.
		if (isMeetingComments) {
			// 加载会议的评论列表
			getAppService().loadComments(getPage(isRefreshing), 10, (long) extraId, "meeting", meetingCommentsListener);
		}else if (isRefreshing) {
			if(isSdrComments){
				loadSdrTrendDetail();
			}else{
				loadCastTrendDetail();
			}
		}else{
			if (trendBean != null) {
				if (isSdrComments) {
					getAppService().loadComments(getPage(isRefreshing), 10, extraUid, "sdr", commentListListener);
				}else{
					getAppService().loadComments(getPage(isRefreshing), 10, (long) extraId, "cast", commentListListener);
				}
			}
		}
	}
	
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapters are null when onCreate finished early, so both are checked before their
		// image caches are cleared.
		if(commentListAdapter != null){
			commentListAdapter.clearImageCache();
		}
		if(timelineAdapter != null){
			timelineAdapter.clearImageCache();
		}
	}
}
