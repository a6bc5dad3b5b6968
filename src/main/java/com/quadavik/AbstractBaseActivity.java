/*
 * Common base for the app's screens, built on ActivityGroup so that screens can be nested inside
 * one another. onCreate injects views and registers on the EventBus only when the class declares
 * an onEvent method. It also loads constant tables, creates the shared static image loaders once
 * and builds the navigation bar and dialog helpers; onDestroy reverses the EventBus registration.
 * The launch methods stamp the caller's class name into the intent and pick transition animations,
 * while finish takes its exit animation from a subclass hook. onActivityResult sends SSO, gallery,
 * camera and comment-detail results to hooks or to a timeline adapter, and onPause and onResume
 * sync unread message counts and the message socket.
 */
package com.quadavik;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.reg.RecommendUserListActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.client.android.dialog.SimpleProgressDialog;
import com.quadavik.ui.JsonCache;
import com.quadavik.ui.NavBarHelper;
import com.quadavik.ui.ShareManager;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.image.AvatarLoader;
import com.bellatro.client.android.image.BaseImageLoader;
import com.bellatro.client.android.image.CompanyLogoLoader;
import com.bellatro.client.android.image.PhotoImageLoader;
import com.bellatro.client.android.image.PictureLoader;
import com.bellatro.client.android.message.MessageCounter;
import com.bellatro.client.android.message.MessageDispatcher;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.EventRoleMap;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.entity.constant.JMessageSensitiveFilterWordConstant;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.SearchListResultBackStatisticsBean;
import com.bellatro.client.android.entity.constant.SysConfigThirdAppKeySecretRedirectUrlConstant;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.news.service.NewsAppService;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.lidroid.xutils.ViewUtils;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AbstractBaseActivity extends ActivityGroup {
	
	/**
	 * Exit animation codes returned by getActivityFinishAminationAction and matched in finish;
	 * DEFAULT matches no case there, so the system transition is kept.
	 */
	public static final int ACTIVITY_FINISH_WAY_IS_DEFAULT		= 0;
	public static final int ACTIVITY_FINISH_WAY_IS_FADE_OUT		= 1;
	public static final int ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT= 2;
	public static final int ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT= 3;
	
	/**
	 * 微博登录授权对象
	 */
	public SsoHandler mSsoHandler;
	/**
	 * Created lazily by getWeiboAuth; mSsoHandler, when a screen sets it, receives SSO results in
	 * onActivityResult.
	 */
	public WeiboAuth mWeiboAuth;

	/**
	 * Created on the thread that constructs the activity, normally the main thread, so Runnables
	 * posted here, such as toasts and integral tips, run on the UI thread.
	 */
	public final Handler mHandler = new Handler();

	/** Extra_父Activity类名 */
	public static final String EXTRA_PARENT_ACTIVITY_CLASS_NAME = "Base_Extra_ParentActivityClassName";
	/** 从搜索列表到打开列表结果统计Code */
	public static final String EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN = "Base_Extra_ParentSearchListResultBackStatisticsBean";
	
	/** 加载用户头像的ImageLoader */
	public static AvatarLoader mUserIconImageLoader;
	/** 加载缩略图的ImageLoader */
	public static BaseImageLoader mImageLoader;
	/** 加载公司Logo的ImageLoader */
	public static CompanyLogoLoader mCompanyLogoImageLoader;
	/** 加载名片的ImageLoader */
	public static PhotoImageLoader mNameCardImageLoader;
	/** 加载产品图片的ImageLoader */
	public static PictureLoader mProductImageLoader;

	/** 三方分享工具 */
	private ShareManager mThirdPartShareTools;

	/** 用于缓存JSON的一个简单的帮助类 */
	private JsonCache mFileDiskCacheHelper;

	/** 导航条帮助类 */
	private NavBarHelper mNavigationBarHelper;
	/** 视图显示帮助类 */
	private DialogButtonListeners mActivityHelper;

	/** 事件派发总线是否有一个以onEvent开头的方法？ */
	private boolean mIsHasOnEventMethodWithEventBus = false;

	/** 登录引导界面管理类 */
	public static final ArrayList<Activity> LOGIN_STEPS_ACTIVITY_LIST = new ArrayList<Activity>();

	/**
	 * 取当前界面的父Activity
	 *
	 * @return
	 */
	public final String getPACN() {
		// This class's startActivity and startActivityForResult fill this extra in when it is
		// absent; it is null if the launching intent never carried it.
		return getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME);
	}

	/**
	 * 获取上个界面传递过来的 SearchListResultBackStatisticsBean ，一般是从搜索列表进入到列表的时候附带过来的。
	 * 
	 * @return
	 */
	public final SearchListResultBackStatisticsBean getParentExtraSearchListResultBackStatisticsBean() {
		// Null when the launching intent carried no such parcelable.
		return getIntent().getParcelableExtra(EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN);
	}

	/**
	 * Subclasses override this to return one of the ACTIVITY_FINISH_WAY constants; finish reads it
	 * right after super.finish().
	 */
	protected int getActivityFinishAminationAction() {
		
		return ACTIVITY_FINISH_WAY_IS_DEFAULT;
	}
	
	@Override
	public void finish() {
		super.finish();

		// overridePendingTransition has to follow finish() to affect this exit; DEFAULT or an
		// unknown code leaves the transition unchanged.
		switch(getActivityFinishAminationAction()) {
		case ACTIVITY_FINISH_WAY_IS_FADE_OUT:
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT:
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT:
			overridePendingTransition(R.anim.no_anim, R.anim.out_to_bottom);
			break;
		}
	}
	
	/**
	 * 返回界面, 界面切换效果为渐隐
	 */
	public void finishWithFade() {
		// Calls super.finish directly and bypasses the switch in finish(), so only the fade below
		// applies.
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
	
	/**
	 * 返回界面, 界面切换效果为由左向右
	 */
	public void finishWithSlide() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	
	// ///////////////////////////////////////////////////////////////////////////////////////
	// Helper methods
	// ///////////////////////////////////////////////////////////////////////////////////////
	public final ApiClient getAppService() {
		// The client is looked up from the application context on every call rather than cached in
		// a field.
		return ApiClient.getInstance(getApplicationContext());
	}

	public final NewsAppService getNewsAppService() {
		return NewsAppServiceImpl.getServiceInstance(this.getApplicationContext());
	}

	public final RMTApplication getRmtApplication() {
		return (RMTApplication) getApplication();
	}

	public final UserProfile getCurrentUser() {
		// getGroupInterface, getMessageCentre and getMessageCentreCallback all chain from here, so
		// each call goes back through getAppService.
		return getAppService().getProfile();
	}

	public final EventRoleMap getGroupInterface() {
		return getCurrentUser().getEventRoles();
	}

	/**
	 * 获取三方分享工具
	 */
	public final ShareManager getThirdPartShareTools() {
		// Created on first use, then reused for the rest of this activity's life.
		if(mThirdPartShareTools == null) {
			mThirdPartShareTools = new ShareManager(this);
		}
		return mThirdPartShareTools;
	}

	public final WeiboAuth getWeiboAuth(){
		if(mWeiboAuth == null) {
			// Built once with getMainActivity() as the context and the comma-separated permission
			// scope shown here.
			mWeiboAuth = new WeiboAuth(getMainActivity(), WeiboConnect.WEIBO_KEY, 
					WeiboConnect.WEIBO_REDIRECTURL, 
					"email,direct_messages_read,direct_messages_write," +
					"friendships_groups_read,friendships_groups_write," +
					"statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
		}
		return mWeiboAuth;
	}

	private Tencent mTencent;

	public final Tencent getTencent() {
		if(mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getMainActivity());
		}
		return mTencent;
	}

	public final MessageCounter getMessageCentre() {
		// The counter is read from the current profile on each call, so it follows whatever user
		// the profile holds at that moment.
		return getCurrentUser().messageCounter;
	}

	public final MessageDispatcher getMessageCentreCallback() {
		return getMessageCentre().getDispatcher();
	}

	public JsonCache getFileDiskCacheHelper() {
		if(mFileDiskCacheHelper == null) {
			// Created lazily with both this and getMainActivity(), so a subclass that overrides
			// getMainActivity changes the second argument.
			mFileDiskCacheHelper = new JsonCache(this, getMainActivity());
		}
		return mFileDiskCacheHelper;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// Extensions
	// ///////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 关闭登入流程的界面
	 */
	public final void recycleLoginStep() {

		// 关闭所有登录流程界面
		for(Activity activity : LOGIN_STEPS_ACTIVITY_LIST) {
			// Skips null entries and screens that are already finishing, so finish() is not called
			// twice on them.
			if(activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		
		// Cleared after the loop rather than inside it, because removing during a for-each would
		// throw ConcurrentModificationException.
		LOGIN_STEPS_ACTIVITY_LIST.clear();
		
		// 关闭老用户升级引导界面
		try {
			// Each single-instance screen is finished and its static field set to null so the
			// field no longer holds it. Exceptions are swallowed so that one failure does not stop
			// the remaining closes.
			if(WelcomeOldUserUpgradeGuideActivity.currentActivity != null) {
				if(!WelcomeOldUserUpgradeGuideActivity.currentActivity.isFinishing()) {
					WelcomeOldUserUpgradeGuideActivity.currentActivity.finish();
				}
				WelcomeOldUserUpgradeGuideActivity.currentActivity = null;
			}
		} catch (Exception e) {
		}
		
		// 关闭行业推荐列表
		try {
			if(IndustryRecommendHomeListActivity.currentInstance != null) {
				if(!IndustryRecommendHomeListActivity.currentInstance.isFinishing()) {
					IndustryRecommendHomeListActivity.currentInstance.finish();
				}
				IndustryRecommendHomeListActivity.currentInstance = null;
			}
		} catch (Exception e) {
		}
		
		// 关闭生意社交推荐列表
		try {
			if(RecommendUserListActivity.currentInstance != null) {
				if(!RecommendUserListActivity.currentInstance.isFinishing()) {
					RecommendUserListActivity.currentInstance.finish();
				}
				RecommendUserListActivity.currentInstance = null;
			}
		} catch (Exception e) {
		}
		
	}
	
	public final void showToast(int resId, int duration) {
		// Resolves the string here and delegates, so the toast is still posted through mHandler.
		this.showToast(getString(resId), duration);
	}

	/**
	 * 该方法内部会自动调用{@link Handler#post(Runnable)}<br/>
	 * 
	 * @param message
	 * @param duration
	 */
	public final void showToast(final String message, final int duration) {

		// Posting lets callers on background threads, such as load callbacks, show a toast; the
		// toast uses getMainActivity() as its context.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getMainActivity(), message, duration).show();
			}
		});

	}

	public DialogButtonListeners getActivityHelper() {
		// Null until onCreate has run, as is the navigation bar helper.
		return mActivityHelper;
	}

	public NavBarHelper getNavigationBarHelper() {
		return mNavigationBarHelper;
	}

	/**
	 * @return Activity
	 */
	protected Activity getMainActivity() {
		// Defaults to this; overriding it changes the context used by toasts, helpers, SDK objects
		// and transition animations.
		return this;
	}

	/** 资讯页面是否显示顶部广告 */
	public static boolean AD_IS_SHOW = true;

	/**
	 * 相册选图返回，images为图片路径，isOriginalImages为对应的图片是否按原图发送
	 */
	public void processGalleryPhotos(int requestCode, ArrayList<String> images, ArrayList<Boolean> isOriginalImages) {
	}

	/**
	 * 拍照返回的图片
	 */
	public void processCropPhoto(int requestCode, Bitmap image) {
	}

	private SimpleProgressDialog simpleLoadDialog;

	/**
	 * 简单加载对话框，首次使用时创建
	 */
	public SimpleProgressDialog getSimpleLoadDialog() {
		if (simpleLoadDialog == null) {
			simpleLoadDialog = SimpleProgressDialog.create(this);
			// The cancel message is read only when the dialog is first built, so a later change to
			// getSimpleLoadDialogCancelMessage does not reach an existing dialog.
			simpleLoadDialog.setCancelMessage(getSimpleLoadDialogCancelMessage());
		}
		return simpleLoadDialog;
	}

	/**
	 * 获取显示Simple Dialog Load 的时候的用户取消消息，默认为空
	 * 
	 * @return Message
	 */
	public Message getSimpleLoadDialogCancelMessage() {
		// Null by default; it is passed to setCancelMessage when the dialog is created.
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** SSO 授权回调 注意：SSO 授权时，需要在onActivityResult 中调用 SsoHandler.authorizeCallBack() */
		if (mSsoHandler != null && requestCode > 0) {
			// Runs only when a handler was set and the request code is positive. SDK exceptions
			// are swallowed so the image and timeline handling below still runs.
			try {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			} catch (Exception e) {
			}
		}
		
		// 相册选图或拍照返回的图片交给页面处理
		if (resultCode == RESULT_OK && data != null) {
			// A "gallery_list" string list takes priority, and every path is paired with FALSE:
			// three paths give [false, false, false], so none is flagged as an original. Without
			// that list, a Bitmap under the "data" extra goes to processCropPhoto.
			ArrayList<String> images = data.getStringArrayListExtra("gallery_list");
			if (images != null) {
				ArrayList<Boolean> isOriginalImages = new ArrayList<Boolean>();
				for (int i = 0; i < images.size(); i++) {
					isOriginalImages.add(Boolean.FALSE);
				}
				processGalleryPhotos(requestCode, images, isOriginalImages);
			} else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
				processCropPhoto(requestCode, (Bitmap) data.getExtras().get("data"));
			}
		}

		/* 如果从评论详情界面返回刷新列表 */
		if (requestCode == 255 && resultCode == RESULT_OK) {
			// Request code 255 is the one startActivity uses for the comment detail screen. An id
			// of 0, meaning the extra is missing, or -1 means there is no timeline item to update.
			int intTimelineId = data.getIntExtra("result_intTimelineId", 0);
			if (intTimelineId != 0 && intTimelineId != -1) {
				int intPraiseCount 					= data.getIntExtra("result_intPraiseCount", 0);
				int intSpreadCount 					= data.getIntExtra("result_intSpreadCount", 0);
				int intCommentCount 				= data.getIntExtra("result_intCommentCount", 0);
				String jsonStringComments 			= data.getStringExtra("result_jsonStringComments");
				String jsonArrayStringPraises 		= data.getStringExtra("result_jsonArrayStringPraises");
				String jsonArrayStringSpreads 		= data.getStringExtra("result_jsonArrayStringSpreads");

				// Looks for the list screen that holds the timeline, in order: this activity, the
				// current child of this group, the parent, then the grandparent. It takes the
				// first one that is an AbstractListActivity.
				AbstractListActivity aba = null;
				if (this instanceof AbstractListActivity) {
					aba = (AbstractListActivity) this;
				} else if (getCurrentActivity() != null && getCurrentActivity() instanceof AbstractListActivity) {
					aba = (AbstractListActivity) getCurrentActivity();
				} else if (getParent() != null && getParent() instanceof AbstractListActivity) {
					aba = (AbstractListActivity) getParent();
				} else if (getParent() != null && getParent().getParent() != null
						&& getParent().getParent() instanceof AbstractListActivity) {
					aba = (AbstractListActivity) getParent().getParent();
				}
				if (aba != null) {
					TimelineAdapter adapter = null;
					// Only a TimelineAdapter can be updated in place; any other adapter leaves the
					// list unchanged.
					ListAdapter a = aba.getListAdapter();
					if (a != null && a instanceof TimelineAdapter) {
						adapter = (TimelineAdapter) a;
					}
					if (adapter != null) {
						// Passes the counts and JSON strings returned by the detail screen, so the
						// row for intTimelineId shows them without a reload.
						adapter.updateTimelineItem(intTimelineId, intPraiseCount, intSpreadCount, intCommentCount,
								jsonStringComments, jsonArrayStringPraises, jsonArrayStringSpreads);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化View Utils
		ViewUtils.inject(this);

		MobclickAgentUtils.onError(this);

		/** 存在以onEvent开头的方法时才注册EventBus */
		Method[] classMethods = this.getClass().getDeclaredMethods();
		// getDeclaredMethods returns only the concrete class's own methods. An onEvent method
		// declared only in a superclass therefore does not cause registration.
		for(Method method : classMethods) {
			if(method.getName().startsWith("onEvent")) {
				mIsHasOnEventMethodWithEventBus = true;
				break;
			}
		}

		// The flag is kept in a field so that onDestroy unregisters exactly when this call
		// registered.
		if(mIsHasOnEventMethodWithEventBus) {
			EventBus.getDefault().register(this);
		}

		/** 解码行业 */
		UserIndustryConstant.initRawIndustry(this, false);
		/** 解码产品行业 */
		ProductIndustryConstant.initRawIndustry(this, false);
		/** 解码身份 */
		UserIdentityConstant.initRawIdentity(this, false);
		/** 解码Android系统平台下的ThirdPart应用密钥以及APPSECRET */
		SysConfigThirdAppKeySecretRedirectUrlConstant.initRawData(this, false);
		/**解码极光屏蔽的短信关键词*/
		JMessageSensitiveFilterWordConstant.initRawData(this, false);

		/** 非登入状态，没有完善过登入信息的，加入登录流水线界面 */
		if(!this.getCurrentUser().isModified() && this.getParent() == null) {
			// A top-level screen opened while the profile is not modified joins the shared list
			// that recycleLoginStep later finishes. Nested screens, which have a parent, are left
			// out.
			LOGIN_STEPS_ACTIVITY_LIST.add(this);
		}

		/** 初始化各种Helper以及Loader */
		mNavigationBarHelper = new NavBarHelper(this, getMainActivity());
		mActivityHelper = new DialogButtonListeners(this, getMainActivity());

		// The image loaders are static and shared. The first activity to get here creates all five
		// with its own context, and the check on mImageLoader alone gates the whole group.
		if(mImageLoader == null) {
			mUserIconImageLoader 		= new AvatarLoader(this, 5, R.drawable.user_photo);
			mImageLoader 				= new BaseImageLoader(this, 2, R.drawable.transparent);
			mCompanyLogoImageLoader 	= new CompanyLogoLoader(this, 1, R.drawable.gsqz_com_prologo);
			mNameCardImageLoader 		= new PhotoImageLoader(this, 1, R.drawable.namecard);
			mProductImageLoader 		= new PictureLoader(this, 3, R.drawable.cpp_bg);
		}
		
		// Screens other than WelcomeActivity call cancelLoading on the dialog helper once the
		// profile is modified.
		if(!(this instanceof WelcomeActivity) && getCurrentUser().isModified()) {
			getActivityHelper().cancelLoading();
		}
	}

	@Override
	protected void onDestroy() {
		/** 关闭所有的对话框 */
		getActivityHelper().hideLoading();

		/** 父类销毁 */
		super.onDestroy();

		if(mIsHasOnEventMethodWithEventBus) {
			EventBus.getDefault().unregister(this);
		}

		/** 回收内存 */
		System.gc();

		/** 标记用户已经看到新消息 */
		getCurrentUser().markFirstSeen();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Page end is reported under the concrete class name, which matches onPageStart in
		// onResume.
		MobclickAgentUtils.onPageEnd(this.getClass().getName());
		MobclickAgentUtils.onPause(this);

		fixOnPause();
	}

	/**
	 * 修复 OnPause 里面的逻辑
	 */
	private final void fixOnPause() {
		// Copies unread counts into MessageCentreService's static fields. For example, 2 chats, 4
		// notices, 1 comment, 3 praises and 0 spreads give lastOtherCount 4 and lastTotalCount 6.
		// A quietHourNoticeCount of 5 is then capped to 4, and the total becomes 10; notices enter
		// the total only through quietHourNoticeCount.
		int chatCount = getMessageCentre().getSingleUnreadCount();
		int noticeCount = getMessageCentre().getApplyCount();
		int otherCount = getMessageCentre().getCommentCount() + getMessageCentre().getPraiseCount()
				+ getMessageCentre().getSpreadCount();

		MessageCentreService.lastChatCount = chatCount;// 私信
		MessageCentreService.lastNoticeCount = noticeCount;// 公告
		MessageCentreService.lastOtherCount = otherCount;// 点赞，转发，评论
		MessageCentreService.lastTotalCount = chatCount + otherCount;

		if(MessageCentreService.quietHourNoticeCount > noticeCount) MessageCentreService.quietHourNoticeCount = noticeCount;
		MessageCentreService.lastTotalCount += MessageCentreService.quietHourNoticeCount;

		// Only a top-level activity, one with no parent, notifies the JSON listener, and it passes
		// null.
		if(getParent() == null) getMessageCentreCallback().notifyJsonListener(null);

	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgentUtils.onPageStart(this.getClass().getName());
		MobclickAgentUtils.onResume(this);

		fixOnResume();

		// The upgrade check runs only for a user with a positive uid whose profile is modified.
		if(getCurrentUser().uid > 0 && getCurrentUser().isModified()) {
			UpgradeInfos.checkUpgradeInTimer(this, null);
		}
	}

	/**
	 * 修复 OnResume 里面的逻辑
	 */
	private final void fixOnResume() {

		final NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		// Every notification this app has shown is cleared whenever any screen built on this base
		// resumes.
		notificationManager.cancelAll();

		// The message socket is reconnected only when the user is logged in with a positive uid
		// and the socket is not already connected.
		if(getCurrentUser().loggedIn && getCurrentUser().uid > 0 && !getMessageCentre().getSocketClient().isConnected()) {
			getMessageCentre().getSocketClient().connect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		/** 标记用户已经看到新消息 */
		getCurrentUser().markFirstSeen();
	}

	@Override
	public void startActivity(Intent intent) {
		// The caller's class name is stamped only when the intent lacks one, so a name the caller
		// set itself is kept.
		if(intent.getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME) == null) {
			intent.putExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME, getClass().getName());
		}

		String className = null;
		if(intent != null && intent.getComponent() != null) {
			className = intent.getComponent().getClassName();
		}

		if(className != null) {
			// 评论详情界面需要返回结果以刷新列表
			if(className.equals(TrendCommentDetailActivity.class.getName())) {
				// Goes through this class's startActivityForResult, which applies the slide-in
				// transition.
				startActivityForResult(intent, 255);
				return;
			}
			if(className.equals(TrendCommentDetailActivity.class.getName())) {
				startActivityForResult(intent, 255);
				return;
			}
		}

		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if(intent.getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME) == null) {
			intent.putExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME, getClass().getName());
		}

		// 嵌套在两层 Activity Group 中时由父Activity启动
		Activity parent = getParent();
		// A screen nested two levels deep, whose parent also has a parent, launches through its
		// parent, so the parent's onActivityResult receives the result. Any other screen launches
		// by itself.
		if((parent != null ? parent.getParent() : null) == null) {
			super.startActivityForResult(intent, requestCode);
		} else {
			parent.startActivityForResult(intent, requestCode);
		}

		// The slide transition is applied after every launch made through here. A later
		// overridePendingTransition call replaces it, which is how the fade and slide variants
		// below change the animation.
		getMainActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void startFadeActivity(Intent intent) {
		// Calls the overridden startActivity, so the parent class-name extra and the
		// comment-detail redirect still apply before the fade replaces the transition.
		startActivity(intent);
		getMainActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void startFadeActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		getMainActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void startSlideActivity(Intent intent) {
		startActivity(intent);
		getMainActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void startSlideUpActivity(Intent intent) {
		startActivity(intent);
		getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
	}

	/** 积分消息推送通知回调 */
	public final LoadCallback<JSONObject> mIntegralMessagePushNotifyCallback = new DelegatingCallback() {

		// State kept per callback instance: the last integral and description read, the reused tip
		// view and whether that view is off screen.
		int integral = 0;
		String description = null;

		public void onIntegralLoaded(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
			// Missing keys default to 0 and an empty string. The tip shows only for a positive
			// integral with a non-empty description; integral 5 with description "Daily login"
			// gives the note "Daily login, +5积分".
			integral = JSONUtils.getInt(result, "integral", 0);
			description = JSONUtils.getString(result, "description", "").trim();

			if(integral > 0 && StringUtils.isNotEmpty(description)) {
				// Adding a view to the window must happen on the UI thread, so the tip is posted
				// to mHandler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						String note = description + (", +" + integral + "积分");
						showTip(note);
						// After 2800 ms the tip is removed unless it was already dismissed or the
						// activity is finishing. isDismissed is set in every case, so a later
						// showTip does not remove the view a second time.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									if(!isDismissed && !isFinishing()) {
										getWindowManager().removeView(tipView);
									}
								} catch (Exception e) {
									com.bellatro.android.util.LogUtils.printStackTrace(e);
								}
								isDismissed = true;
							}
						}, 2800);
					}
				});
			}
		}

		TextView tipView;
		boolean isDismissed = false;

		public final void showTip(String note) {
			// The TextView is inflated once and then reused. A tip that is still showing is
			// removed first, because the same view cannot be added to the window manager twice.
			if(tipView == null) {
				tipView = (TextView) getLayoutInflater().inflate(R.layout.item_integral_message_notify, null);
			} else {
				try {
					if(!isDismissed && !isFinishing()) {
						getWindowManager().removeView(tipView);
					}
				} catch (Exception e) {
					com.bellatro.android.util.LogUtils.printStackTrace(e);
				}
				isDismissed = true;
			}

			tipView.setText(note);

			// FLAG_NOT_FOCUSABLE keeps key input with the activity while the tip overlays the top
			// of the screen.
			final android.view.WindowManager.LayoutParams windowParams = new android.view.WindowManager.LayoutParams(
					android.view.WindowManager.LayoutParams.MATCH_PARENT,
					android.view.WindowManager.LayoutParams.WRAP_CONTENT, 5,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // 上面导航栏高度为44dip
					PixelFormat.TRANSPARENT);
			windowParams.gravity = Gravity.TOP;
			
			// The tip sits just below the navigation bar and uses its measured height when that is
			// available. Otherwise it uses 44dip converted with the display density, for example
			// 88 px at density 2.0.
			if(getNavigationBarHelper().navLayout != null){
				windowParams.y = getNavigationBarHelper().navLayout.getMeasuredHeight();
			}
			
			if(windowParams.y <=0) {
				windowParams.y = DisplayUtil.dip2px(44.0F, getResources().getDisplayMetrics().density);
			}
			
			try {
				getWindowManager().addView(tipView, windowParams);
			} catch (Exception e) {
			}
			// Marks the view as showing, so the delayed removal and the next showTip will try to
			// remove it.
			isDismissed = false;
		}

		@Override
		public void onError(Exception ex) {
			com.bellatro.android.util.LogUtils.printStackTrace(ex);
		}

		@Override
		public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
			// Casts the loaded result to JSONObject and hands it to onIntegralLoaded.
			onIntegralLoaded((JSONObject) result, loadState);
		}
	};
}
