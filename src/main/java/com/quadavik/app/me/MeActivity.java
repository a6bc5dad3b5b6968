/*
 * Drives the "me" screen. It fills a profile summary from the current user object, keeps that
 * summary in step with the server, and lets the user bind, re-bind or share through WeChat, QQ,
 * Weibo and LinkedIn. onCreate finds the views and draws them once. Each onResume asks the service
 * to refresh the current user, whose callback redraws through refreshUserInfo, and consumes any
 * WeChat auth code left in a static field. Weibo, QQ and WeChat binds go through an SDK login,
 * then a server request whose Result.back field decides the outcome; LinkedIn relies on an
 * activity result instead.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.MainActivity;
import com.quadavik.MySupplyDemandActivity;
import com.quadavik.MyVisitorListActivity;
import com.quadavik.NameCardListActivity;
import com.quadavik.R;
import com.quadavik.TabView5Activity;
import com.quadavik.WebContentActivity;
import com.quadavik.app.me.auth.UserAuthActivity;
import com.quadavik.app.me.auth.UserAuthReviewActivity;
import com.quadavik.app.me.auth.UserAuthReviewFaildActivity;
import com.quadavik.app.me.qrcode.MeQRCodeCardActivity;
import com.quadavik.app.me.vip.VipInfoActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.wxapi.WXEntryActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.UserListAdapter;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.dialog.SimpleItemsDialog;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so one switch in onClick handles the plain navigation
 * rows, while each of the four account icons gets its own listener field.
 */
public class MeActivity extends AbstractBaseActivity implements View.OnClickListener {
	
	/**
	 * Filled by the ViewInject annotation, not by initViews. onResume null-checks it and shows it
	 * only while MainActivity.visitorNum is positive.
	 */
	@ViewInject(R.id.my_visitor_red)
	private View myVisitorRedView;
	
	/** 用户基本信息展示 */
	View baseInfoLayout;
	
	//用户头像
	private ImageView userIconImage;
	/**
	 * Shown only while the user has no avatar, as decided in refreshUserInfo.
	 */
	private TextView avatarLayerTipsText;
	
	//用户姓名
	private TextView userNameText;
	//会员标示
	private ImageView vipIcon;
	//公司部门
	private TextView companyText;
	//职位
	private TextView jobText;
	//用户身份
	private TextView identityText;
	//城市行业
	private TextView cityIndustryText;
	//买卖
	private TextView buySellText;
	
	//微信绑定
	private ImageView wechatBindIcon;
	
	//QQ绑定
	private ImageView qqBindIcon;
	
	//微博绑定
	private ImageView weiboBindIcon;
	
	
	//LinkedIn绑定
	private ImageView linkedinBindIcon;
	
	
	//微信绑定
	private TextView wechatBindText;
	
	//QQ绑定
	private TextView qqBindText;
	
	//微博绑定
	private TextView weiboBindText;
	
	
	//LinkedIn绑定
	private TextView linkedinBindText;
	
	/**
	 * Snapshot of getCurrentUser(), taken in onCreate and again at the start of each
	 * refreshUserInfo. The Weibo flow changes weiboUid on it directly and restores the old value
	 * when the server rejects the bind.
	 */
	private UserProfile user;
	
	//加V布局
	private LinearLayout addVLayout;
	/**
	 * Divider shown and hidden together with addVLayout; both are hidden once authState is 1.
	 */
	private LinearLayout addVLineLayout;
	
	//会员
	private LinearLayout membersLayout;
	
	//二维码名片
	private LinearLayout qrCodeLayout;
	
	//我的名片
	private LinearLayout businessCardLayout;
	
	//积分
	private LinearLayout integralLayout;
	
	//会员天数
	private TextView memberDayText;
	
	//个人v (authState==1是显示）
	private ImageView profileVIcon;
	
	//积分
	private TextView integralText;
	
	//会员Icon
	private ImageView memberIcon;
	
	/**
	 * Three alternative progress panels. When authState is 0 or 1, updateExperienceViews shows one
	 * of them and hides the other two.
	 */
	private LinearLayout experience100Layout;
	private LinearLayout experience60Layout;
	private LinearLayout experience10Layout;
	/**
	 * Images whose widths updateExperienceViews recomputes from the screen width on every refresh.
	 */
	private ImageView experience100Image;
	private ImageView experience60Image;
	private ImageView experienceBackgroundImage;
	private ImageView experience10BackImage;
	private ImageView experience10_50Image;
	private ImageView experience10_1Image;
	private ImageView experience10_2Image;
	
	//加V的状态标签
	private TextView addVStateText;
	
	/**
	 * Handler for the navigation bar's right-hand text button, set up in initViews. It logs two
	 * analytics events and opens TabView5Activity.
	 */
	private final View.OnClickListener settingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgentUtils.onEvent(getMainActivity(), "ClickSettings", "设置点击");
			MobclickAgentUtils.onEvent(getMainActivity(), "Me_SetupClick_v1635", "我_点击设置");
			startActivity(new Intent(getMainActivity(), TabView5Activity.class));
		}
	};
	
	/**
	 * Picks the finish animation the base class plays when this activity closes.
	 */
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	/**
	 * Returns the parent activity, so the dialogs, toasts and Intents built with getMainActivity()
	 * use the parent as their context.
	 */
	@Override
	protected Activity getMainActivity() {
		return getParent();
	}
	
	/**
	 * Passed to refreshCurrentUser in onResume. On completion the redraw is posted through
	 * mHandler rather than run inside the callback.
	 */
	private final LoadCallback<JSONObject> userInfoCallback = new DelegatingCallback<JSONObject>(){

		@Override
		public void onComplete() {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					refreshUserInfo();
				}
			});
		}
		
	};
	
	/**
	 * Weibo icon listener. With no bound uid (weiboUid zero or below) it starts authorization
	 * straight away; otherwise it offers a dialog to re-bind or share.
	 */
	final View.OnClickListener weiboBindListener = new View.OnClickListener() {
		
		// Runs single sign-on authorization through SsoHandler, keeping the handler in the
		// mSsoHandler field rather than in a local.
		void bindWeibo(){
			
			MobclickAgentUtils.onEvent(getMainActivity(), "BindingOtherAccount", "绑定微博");
			MobclickAgentUtils.onEvent(getMainActivity(), "Me_BindingWeibo_v1635", "我_点击绑定微博");
			// SSO 授权
			mSsoHandler = new SsoHandler(MeActivity.this, getWeiboAuth());
			mSsoHandler.authorize(new WeiboAuthListener() {
			    @Override
			    public void onComplete(Bundle values) {
			        // 从 Bundle 中解析 Token
			        String token = values.containsKey("access_token")? values.getString("access_token") : null;
			        String expires_in = values.containsKey("expires_in") ? values.getString("expires_in") : null;
			        // A missing uid falls back to "0". That parses to 0 and fails the uid > 0
			        // check below, so nothing is persisted or sent to the server.
			        long uid = Long.valueOf(values.containsKey("uid") ? values.getString("uid") : "0");
			        // The token, uid and expiry go into static WeiboConnect fields first, even
			        // when empty. Only after that does the check decide whether to persist them.
			        WeiboConnect.mAccessToken = token;
			        WeiboConnect.mWeiboUid = uid;
			        WeiboConnect.setExpiresIn(expires_in);
			        // Needs both a non-empty token and a positive uid; otherwise the result is
			        // dropped without any message.
			        if(StringUtils.isNotEmpty(WeiboConnect.mAccessToken) && (uid > 0L)){
				        //持久化数据
				        WeiboConnect.keepAccessToken(MeActivity.this.getApplicationContext(), getCurrentUser().uid);
				        // A uid different from the stored one is sent through loadUser with
				        // weiboBindCallback. The old uid is saved in weiboUidBeforeBind for
				        // rollback. user.weiboUid is set first so the callback's onStart sees a
				        // positive uid and treats the call as a bind. The same uid counts as
				        // already bound: it only redraws, toasts and shares.
				        if(user.weiboUid != uid){
				        	weiboUidBeforeBind = user.weiboUid;
				        	user.weiboUid = uid;
				        	getAppService().loadUser(user.weiboUid, weiboBindCallback);
				        }else{
				        	refreshUserInfo();
							Toast.makeText(getMainActivity(), R.string.text_bind_successful, Toast.LENGTH_SHORT).show();
							
							getActivityHelper().shareToWeibo("user", "sina");
				        }
				        // Runs after either branch above and redraws again once the helper runs
				        // the Runnable.
				        getActivityHelper().fetchWeiboInfo(new Runnable() {
							
							@Override
							public void run() {
						    	refreshUserInfo();
							}
						});
			        }	    	
			    }

			    @Override
			    public void onCancel(){
			    }

			    @Override
			    public void onWeiboException(WeiboException e) {
			    	// A failed authorization only toasts and logs; weiboUid and the stored binding
			    	// are left as they were.
			    	Toast.makeText(getMainActivity(), R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
			    	LogUtils.printStackTrace(e);
			    }
			});
		}
		
		void shareWeibo(){
			//分享微博
			getActivityHelper().shareToWeiboWithConfirm(false, "user", "sina");
		}
		
		@Override
		public void onClick(View v) {
			
			// weiboUid of zero or below is treated as no Weibo account bound.
			if(user.weiboUid <= 0){
				bindWeibo();
			}else{
				// Item order matters: index 0 re-binds and index 1 shares, matching the switch
				// below.
				String [] items = new String [] {
						getString(R.string.text_take_rebind),
						getString(R.string.text_share_to_sina_weibo)
				};
				SimpleItemsDialog dialog = new SimpleItemsDialog(getMainActivity());
				dialog.setTitle(R.string.text_sinaweibo);
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0:
							bindWeibo();
							break;
						case 1:
							shareWeibo();
							break;
						case 2:
							dialog.dismiss();
							break;
						}
						
					}
				});
				dialog.show();
			}
			
		}
	};
	
	/**
	 * Weibo uid held before a bind attempt. It is written by the authorization callback and read
	 * back by weiboBindCallback to undo the optimistic change when the reply is not a success.
	 */
	private long weiboUidBeforeBind;
	
	/**
	 * Server callback for the Weibo bind request. onStart fixes bound from whether user.weiboUid
	 * is positive, and bound decides both the status text and which success or failure message
	 * appears. resultCode comes from Result.back in the reply.
	 */
	final LoadCallback<JSONObject> weiboBindCallback = new DelegatingCallback<JSONObject>() {
		int resultCode;
		private boolean bound;
		
		// Run through runOnUiThread. Example with bound true: back 1 redraws, toasts success and
		// shares. Back -2 restores the old uid and shows the already-bound error. Any other value
		// restores the uid and shows the general failure.
		private Runnable resultRunnable = new Runnable() {
			
			@Override
			public void run() {
				if(resultCode == 1){
					refreshUserInfo();
					Toast.makeText(
							getMainActivity(), 
							bound?R.string.text_bind_successful:R.string.text_un_bind_successful , 
							Toast.LENGTH_SHORT).show();
					
					if(bound){
						getActivityHelper().shareToWeibo("user", "sina");
					}
				}else{
					if(bound){
						user.weiboUid = weiboUidBeforeBind;
					}
					Toast.makeText(
							getMainActivity(), 
							bound?(resultCode==-2?R.string.error_weibo_account_is_binded:R.string.text_bind_failure):R.string.text_un_bind_failure , 
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// A reply with no Result object falls back to an empty object, and a missing back field
		// reads as -1, so both count as failure.
		public void handleResponse(JSONObject response, LoadCallback.LoadState loadFrom) throws Exception {
			getActivityHelper().hideLoading();
			JSONObject resultObj = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
		    resultCode = JSONUtils.getInt(resultObj, "back", -1);
		    runOnUiThread(resultRunnable);
		}
		
		// Errors go to the activity helper instead of resultRunnable, so no toast from this
		// callback appears for them.
		@Override
		public void onError(Exception ex) {
			getActivityHelper().handleError(ex);
		}
		
		// Forwards to handleResponse, which is where the loading status set in onStart is hidden.
		@Override
		public void onFinish(JSONObject response, LoadCallback.LoadState loadFrom) throws Exception {
			handleResponse(response, loadFrom);
		}
		
		@Override
		public void onStart() {
			// bound is read at start time, so it reflects the uid set on user just before loadUser
			// was called.
			bound = user.weiboUid > 0;
			if(bound){
				getActivityHelper().setStatusFromResId(R.string.text_binding_sinaweibo);
			}else{
				getActivityHelper().setStatusFromResId(R.string.text_un_binding_sinaweibo);
			}
			
		}
		
	};
	
	/**
	 * QQ icon listener. An empty qqOpenId on the cached user starts QQ login; otherwise the
	 * re-bind or share dialog appears.
	 */
	private final View.OnClickListener qqBindListener = new View.OnClickListener() {
		
		void bindQq(){
			//绑定QQ
			MobclickAgentUtils.onEvent(getMainActivity(), "BindingOtherAccount", "绑定QQ");
			MobclickAgentUtils.onEvent(getMainActivity(), "Me_BindingQQ_v1635", "我_点击绑定QQ");
			// Shows a loading status that each of the three login outcomes below hides.
			getActivityHelper().setStatusFromResId(R.string.text_loading);
			// The login result's toString() is parsed as JSON carrying access_token, openid and
			// expires_in. These go into static TencentQQConnect fields and are committed for the
			// current uid before bindTencentQQ checks the openid with the server.
			getTencent().login(getMainActivity(), "get_user_info,add_share,add_topic,add_one_blog,list_album,upload_pic,list_photo,add_album,check_page_fans", new IUiListener() {
				
				@Override
				public void onError(UiError error) {
					getActivityHelper().hideLoading();
					Toast.makeText(getMainActivity(), error.errorMessage, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onComplete(Object result) {
					getActivityHelper().hideLoading();
					try {
						JSONObject response = new JSONObject(result.toString());
		                TencentQQConnect.mAccessToken = response.getString("access_token");
		                TencentQQConnect.mOpenId = response.getString("openid");
		                TencentQQConnect.setExpiresIn(response.getString("expires_in"));
		                TencentQQConnect.commit(getMainActivity(), getCurrentUser().uid);
		                bindTencentQQ();
					} catch (Exception e) {
						LogUtils.printStackTrace(e);
					}
				}
				
				@Override
				public void onCancel() {
					getActivityHelper().hideLoading();
				}
			});
		}
		
		// Shares with a null listener, so the outcome is not reported back here.
		void shareQq(){
			//分享QQ
			MobclickAgentUtils.onEvent(getMainActivity(), "ShareBizbook", "分享人脉通到QQ");
			getThirdPartShareTools().shareUserToQQ("tabme", (IUiListener) null);
		}
		
		@Override
		public void onClick(View v) {
			if(StringUtils.isEmpty(user.qqOpenId)){
				bindQq();
			}else{
				String [] items = new String [] {
						getString(R.string.text_take_rebind),
						getString(R.string.text_share_to_tencent_qq)
				};
				SimpleItemsDialog dialog = new SimpleItemsDialog(getMainActivity());
				dialog.setTitle(R.string.text_tencent_qq);
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0:
							bindQq();
							break;
						case 1:
							shareQq();
							break;
						case 2:
							dialog.dismiss();
							break;
						}
						
					}
				});
				dialog.show();
			}
		}
	};
	
	/**
	 * WeChat icon listener. The auth result does not return to this listener; it arrives through
	 * WXEntryActivity.lastAuthCode, which handleWeixinAuthResult reads on the next onResume.
	 */
	private final View.OnClickListener wechatBindListener = new View.OnClickListener() {
		
		void bindWechat(){
			MobclickAgentUtils.onEvent(getMainActivity(), "BindingOtherAccount", "绑定微信");
			MobclickAgentUtils.onEvent(getMainActivity(), "Me_BindingWeChat_v1635", "我_点击绑定微信");
			
			final IWXAPI api = WeiXin.getInstance(getMainActivity()).iwxapi;
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// The state string is both sent with the request and stored in the static
			// WeiXin.StateConstant.BIND_STATE. It includes the current time in milliseconds, so it
			// differs between calls made in different milliseconds.
			req.state = WeiXin.StateConstant.BIND_STATE = "bind_state_" + System.currentTimeMillis();
			// sendReq returning false is reported with a literal message string rather than a
			// resource.
			boolean success = api.sendReq(req);
			if(!success){
				Toast.makeText(getMainActivity(), "未安装该应用", Toast.LENGTH_SHORT).show();
			}
			LogUtils.v("rmt_weixin", "微信注册登录调用：sendReq = "+success);
		}
		
		void shareWechat(){
			getThirdPartShareTools().shareAppInfoToWeixin(false);
		}

		@Override
		public void onClick(View v) {
			
			if(StringUtils.isEmpty(user.wechatOpenId)){
				bindWechat();
			}else{
				String [] items = new String [] {
						getString(R.string.text_take_rebind),
						getString(R.string.text_share_to_wechat_sence)
				};
				SimpleItemsDialog dialog = new SimpleItemsDialog(getMainActivity());
				dialog.setTitle(R.string.text_wechat);
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0:
							bindWechat();
							break;
						case 1:
							shareWechat();
							break;
						case 2:
							dialog.dismiss();
							break;
						}
						
					}
				});
				dialog.show();
			}
			
			
		}
		
	};
	
	/**
	 * LinkedIn listener. Unlike the other three, it judges bound state from
	 * getCurrentUser().linkedinId rather than the cached user field.
	 */
	private final View.OnClickListener linkedinBindListener = new View.OnClickListener() {
		
		void bindLinkedin(){
			MobclickAgentUtils.onEvent(getMainActivity(), "BindingOtherAccount", "绑定LinkedIn");
			MobclickAgentUtils.onEvent(getMainActivity(), "Me_BindingLinkedin_v1635", "我_点击绑定Linkedin");
			// 207 is the request code that onActivityResult in this class matches.
			LinkedInConnect.startLinkedInLogin(getMainActivity(), 207);
		}
		
		void shareLinkedin(){
			// Sharing is skipped without any message when the stored LinkedIn token is not valid.
			if(getThirdPartShareTools().isLinkedInTokenValid()){
				getThirdPartShareTools().shareBizbookToLinkedIn("tabme", "srmt", "lin");
			}
		}
		
		@Override
		public void onClick(View v) {
			if(StringUtils.isEmpty(getCurrentUser().linkedinId)){
				bindLinkedin();
			}else{
				
				String [] items = new String [] {
						getString(R.string.text_take_rebind),
						getString(R.string.text_share_to_linkedin)
				};
				SimpleItemsDialog dialog = new SimpleItemsDialog(getMainActivity());
				dialog.setTitle(R.string.text_linkedin);
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0:
							bindLinkedin();
							break;
						case 1:
							shareLinkedin();
							break;
						case 2:
							dialog.dismiss();
							break;
						}
						
					}
				});
				dialog.show();
			}
			
		}
	};

	/**
	 * Confirms the QQ openid from the latest login. If it already equals the current user's
	 * qqOpenId, the success path runs at once with no request. Otherwise bindQq sends it and
	 * Result.back decides: 1 stores the openid and posts successRunnable, -2 shows the
	 * already-bound error, anything else shows the general failure.
	 */
	private final void bindTencentQQ(){
		// Success lights the QQ icon directly and offers to share, without a full refreshUserInfo,
		// so the QQ label colour is not changed here.
		final Runnable successRunnable = new Runnable() {
			
			@Override
			public void run() {
				qqBindIcon.setBackgroundResource(R.drawable.me_ic_qq_bind_on);
				Toast.makeText(getMainActivity(), R.string.text_bind_successful, Toast.LENGTH_SHORT).show();
				//分享人脉通到QQ
				showShareDialog();
			}
		};
		
		if(TencentQQConnect.mOpenId.equals(getCurrentUser().qqOpenId)){
			getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
			successRunnable.run();
			return;
		}
		
		
		getActivityHelper().setStatusFromResId(R.string.text_binding_tencent_qq);
		getAppService().bindQq(TencentQQConnect.mOpenId, new DelegatingCallback<JSONObject>() {
			
			// Starts at -1, so failureRunnable shows the general failure unless a reply sets
			// another value.
			int resultCode = -1;
			
			final Runnable failureRunnable = new Runnable() {
				
				@Override
				public void run() {
					String info = resultCode == -2 ? getString(R.string.error_qq_account_is_binded) : getString(R.string.text_bind_failure);
					Toast.makeText(getMainActivity(), info, Toast.LENGTH_SHORT).show();
				}
			};
			
			public void handleResponse(JSONObject response, LoadCallback.LoadState loadFrom) throws Exception {
				getActivityHelper().hideLoading();
				JSONObject resultObj = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
			    resultCode = JSONUtils.getInt(resultObj, "back", -1);
			    if(resultCode == 1){
			    	// The openid is saved on the current user before posting, so the next
			    	// refreshUserInfo draws QQ as bound.
			    	getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
			    	mHandler.post(successRunnable);
			    }else{
			    	mHandler.post(failureRunnable);
			    }
			}
			
			@Override
			public void onError(Exception ex) {
				getActivityHelper().handleError(ex);
			}
			
			@Override
			public void onFinish(JSONObject response, LoadCallback.LoadState loadFrom) throws Exception {
				handleResponse(response, loadFrom);
			}
		});
	}
	
	/**
	 * Share prompt that can be closed only with one of its two buttons, not with back or a touch
	 * outside.
	 */
	private final void showShareDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
		builder.setMessage(R.string.text_share_this_app);
		builder.setPositiveButton(R.string.text_share, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MobclickAgentUtils.onEvent(getMainActivity(), "ShareBizbook", "分享人脉通到QQ");
				getThirdPartShareTools().shareUserToQQ("tabme", (IUiListener) null);
			}
		});
		
		builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener);
		builder.setCancelable(false);
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Posts only the icon change; the WeChat label colour follows on the next refreshUserInfo.
	 */
	private final void setWechatBoundState(){
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				wechatBindIcon.setBackgroundResource(R.drawable.me_ic_wechat_bind_on);
			}
		});
	}
	
	/**
	 * Must run after setContentView and before refreshUserInfo, because it finds every view that
	 * refreshUserInfo writes to. The navigation bar is cleared, then shows only the right-hand
	 * text button; the left button is made invisible but keeps its space.
	 */
	public void initViews() {
		super.getNavigationBarHelper().titleLabel.setText(R.string.v3_text_me);
		super.getNavigationBarHelper().clear();
		super.getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		super.getNavigationBarHelper().navRight.setVisibility(View.GONE);
		super.getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		super.getNavigationBarHelper().navRightText.setText(R.string.text_setting);
		super.getNavigationBarHelper().navRightText.setOnClickListener(settingClickListener);
		super.getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
		this.baseInfoLayout = findViewById(R.id.re_baseinfo_layout);
		this.userIconImage = (ImageView) findViewById(R.id.user_icon);
		this.avatarLayerTipsText = (TextView)findViewById(R.id.text_avatar_layer_tips);
		this.userNameText = (TextView) findViewById(R.id.text_user_name);
		this.vipIcon = (ImageView)findViewById(R.id.ic_member_vip);
		this.companyText = (TextView)findViewById(R.id.text_user_company);
		this.jobText = (TextView)findViewById(R.id.text_user_job);
		this.identityText = (TextView)findViewById(R.id.tx_identity);
		this.cityIndustryText = (TextView)findViewById(R.id.text_user_city_industry);
		this.buySellText = (TextView)findViewById(R.id.tx_buy_sell);
		this.wechatBindIcon = (ImageView)findViewById(R.id.img_bind_wechat);
		this.qqBindIcon = (ImageView)findViewById(R.id.img_bind_qq);
		this.weiboBindIcon = (ImageView)findViewById(R.id.img_bind_weibo);
		this.linkedinBindIcon = (ImageView)findViewById(R.id.img_bind_linkedin);
		this.wechatBindText = (TextView)findViewById(R.id.tx_bind_wechat);
		this.qqBindText = (TextView)findViewById(R.id.tx_bind_qq);
		this.weiboBindText = (TextView)findViewById(R.id.tx_bind_weibo);
		this.linkedinBindText = (TextView)findViewById(R.id.tx_bind_linkedin);
		this.addVLayout = (LinearLayout)findViewById(R.id.ln_add_v);
		this.addVLineLayout = (LinearLayout)findViewById(R.id.ln_add_v_line);
		this.membersLayout = (LinearLayout)findViewById(R.id.ln_members);
		this.qrCodeLayout = (LinearLayout)findViewById(R.id.ln_qr_code);
		this.businessCardLayout = (LinearLayout)findViewById(R.id.ln_business_card);
		this.integralLayout = (LinearLayout)findViewById(R.id.ln_integral);
		this.memberDayText = (TextView)findViewById(R.id.tx_member_day);
		this.profileVIcon = (ImageView) findViewById(R.id.img_profile_v);
		this.integralText = (TextView)findViewById(R.id.tx_integral);
		this.memberIcon = (ImageView) findViewById(R.id.img_member);
		this.experience100Layout = (LinearLayout)findViewById(R.id.ln_experience_100);
		this.experience60Layout = (LinearLayout)findViewById(R.id.ln_experience_60);
		this.experience10Layout = (LinearLayout)findViewById(R.id.ln_experience_10);
		this.experience100Image = (ImageView) findViewById(R.id.img_experience_100);
		this.experience60Image = (ImageView) findViewById(R.id.img_experience_60);
		this.experienceBackgroundImage = (ImageView) findViewById(R.id.img_experience_background);
		this.experience10BackImage = (ImageView) findViewById(R.id.img_experience_10_back);
		this.experience10_50Image = (ImageView) findViewById(R.id.img_experience_10_50);
		this.experience10_1Image = (ImageView) findViewById(R.id.img_experience_10_1);
		this.experience10_2Image = (ImageView) findViewById(R.id.img_experience_10_2);
		this.addVStateText = (TextView) findViewById(R.id.tx_add_v_state);
		
		
		
		// Plain navigation targets share this activity's onClick switch, while the account icons
		// get their own listeners.
		this.buySellText.setOnClickListener(this);
		this.vipIcon.setOnClickListener(this);
		this.addVLayout.setOnClickListener(this);
		this.membersLayout.setOnClickListener(this);
		this.qrCodeLayout.setOnClickListener(this);
		this.businessCardLayout.setOnClickListener(this);
		this.integralLayout.setOnClickListener(this);
		this.wechatBindIcon.setOnClickListener(this.wechatBindListener);
		this.qqBindIcon.setOnClickListener(this.qqBindListener);
		this.weiboBindIcon.setOnClickListener(this.weiboBindListener);
		this.linkedinBindIcon.setOnClickListener(linkedinBindListener);
		this.baseInfoLayout.setOnClickListener(this);
	}
	
	/**
	 * Re-reads the current user and redraws the whole summary. Examples: authState 1 shows the V
	 * badge and hides the add-V row and its divider. authReviewState 1 or 2 shows a review-state
	 * label; any other value hides it with INVISIBLE, so it keeps its space.
	 */
	void refreshUserInfo(){
		user = getCurrentUser();
		
		this.mUserIconImageLoader.showAvatarDefaultRefresh(this.userIconImage, user.uid, user.avatar, true);
		this.avatarLayerTipsText.setVisibility(StringUtils.isEmpty(user.avatar)?View.VISIBLE:View.GONE);
		
		this.userNameText.setText(user.name);
		this.vipIcon.setBackgroundResource(getCurrentUser().vipLevel>0?R.drawable.ic_profile_vip_2:R.drawable.ic_profile_vip_2_dark);
		// A negative integral leaves the previous text in place.
		if(getCurrentUser().integral >= 0){
			this.integralText.setText(new StringBuilder().append(user.integral).toString());
		}
		
		UserListAdapter.bindIdentityLabel(identityText, user.identityType, -1);
		
		// A hint appears only when the field is empty; otherwise the hint is cleared and the value
		// is shown.
		this.companyText.setHint(StringUtils.isEmpty(user.company)?getString(R.string.hint_lack_company_info):"");
		this.jobText.setHint(StringUtils.isEmpty(user.job)?getString(R.string.hint_lack_job_info):"");
		this.companyText.setText(user.company);
		this.jobText.setText(user.job);
		
		this.cityIndustryText.setText(getCurrentUser().getCityIndustryText(user.city, user.industry));
		
		
		//判断有没有加V，（1是加V,0是未加V）
		this.profileVIcon.setVisibility(user.authState==1?View.VISIBLE:View.GONE);
		//设置未加V（1是加V,0是未加V）
		this.addVLayout.setVisibility(user.authState==1?View.GONE:View.VISIBLE);
		//判断加V时候显示分割线
		this.addVLineLayout.setVisibility(user.authState==1?View.GONE:View.VISIBLE);
		//判断个人专业认证的状态（是否需要设置文本）
		if(user.authReviewState == 1){
			this.addVStateText.setText(getString(R.string.text_me_auth_info_review_4));
			this.addVStateText.setVisibility(View.VISIBLE);
		}else if(user.authReviewState == 2){
			this.addVStateText.setText(getString(R.string.text_me_auth_info_review_5));
			this.addVStateText.setVisibility(View.VISIBLE);
		}else{
			this.addVStateText.setVisibility(View.INVISIBLE);
		}
		
		//判断是否为会员
		if(user.vipLevel > 0){
			this.memberDayText.setText(getString(R.string.text_me_activity_member_how_day,user.vipDays));
		}
		this.memberIcon.setBackgroundResource(user.vipLevel>0?R.drawable.me_ic_members_on:R.drawable.me_ic_members_off);
		
		// Each account shows an on icon and a black label when bound, otherwise an off icon and a
		// gray label. WeChat, QQ and LinkedIn count as bound with a non-empty id; Weibo needs a
		// positive uid.
		this.wechatBindIcon.setBackgroundResource(StringUtils.isNotEmpty(user.wechatOpenId)?R.drawable.me_ic_wechat_bind_on:R.drawable.me_ic_wechat_bind_off);
		this.qqBindIcon.setBackgroundResource(StringUtils.isNotEmpty(user.qqOpenId)?R.drawable.me_ic_qq_bind_on:R.drawable.me_ic_qq_bind_off);
		this.weiboBindIcon.setBackgroundResource(user.weiboUid > 0?R.drawable.me_ic_weibo_bind_on:R.drawable.me_ic_weibo_bind_off);
		this.linkedinBindIcon.setBackgroundResource(StringUtils.isNotEmpty(user.linkedinId)?R.drawable.me_ic_linkedin_bind_on:R.drawable.me_ic_linkedin_bind_off);
		
		int dark = getResources().getColor(R.color.black);
		int gray = getResources().getColor(R.color.gray);
		this.wechatBindText.setTextColor(StringUtils.isNotEmpty(user.wechatOpenId)?dark:gray);
		this.qqBindText.setTextColor(StringUtils.isNotEmpty(user.qqOpenId)?dark:gray);
		this.weiboBindText.setTextColor(user.weiboUid > 0?dark:gray);
		this.linkedinBindText.setTextColor(StringUtils.isNotEmpty(user.linkedinId)?dark:gray);
		updateExperienceViews();
	}
	
	/** 更新体验会员的view显示 */
	public void updateExperienceViews(){
		if(user.authState == 1 && user.getProfileCompleteness() == 5){
			this.experience100Layout.setVisibility(View.VISIBLE);
			this.experience60Layout.setVisibility(View.GONE);
			this.experience10Layout.setVisibility(View.GONE);
		}else if(user.authState == 0 && user.getProfileCompleteness() == 5){
			this.experience60Layout.setVisibility(View.VISIBLE);
			this.experience100Layout.setVisibility(View.GONE);
			this.experience10Layout.setVisibility(View.GONE);
		}else if(user.authState == 0 && user.getProfileCompleteness() != 5){
			this.experience10Layout.setVisibility(View.VISIBLE);
			this.experience100Layout.setVisibility(View.GONE);
			this.experience60Layout.setVisibility(View.GONE);
		}else if(user.authState == 1 && user.getProfileCompleteness() != 5){
			this.experience10Layout.setVisibility(View.VISIBLE);
			this.experience100Layout.setVisibility(View.GONE);
			this.experience60Layout.setVisibility(View.GONE);
		}
		
		// Each width is n * screenWidth / 640 in integer arithmetic, multiplying first so only the
		// final division truncates. For a 1080-pixel screen: 455 gives 767, 242 gives 408, 34
		// gives 57 and 12 gives 20 pixels.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams experience100ImageParams = this.experience100Image.getLayoutParams();
		experience100ImageParams.width = 455 * screenWidth / 640;
		this.experience100Image.setLayoutParams(experience100ImageParams);
		
		
		ViewGroup.LayoutParams experience100BakImageParams = this.experienceBackgroundImage.getLayoutParams();
		experience100BakImageParams.width = 455 * screenWidth / 640;
		this.experienceBackgroundImage.setLayoutParams(experience100BakImageParams);
		
		ViewGroup.LayoutParams experience60ImageParams = this.experience60Image.getLayoutParams();
		experience60ImageParams.width = 242 * screenWidth / 640;
		this.experience60Image.setLayoutParams(experience60ImageParams);
		
		ViewGroup.LayoutParams experience10BakImageParams = this.experience10BackImage.getLayoutParams();
		experience10BakImageParams.width = 455 * screenWidth / 640;
		this.experience10BackImage.setLayoutParams(experience10BakImageParams);
		
		ViewGroup.LayoutParams experience10_50ImageParams = this.experience10_50Image.getLayoutParams();
		experience10_50ImageParams.width = 242 * screenWidth / 640;
		this.experience10_50Image.setLayoutParams(experience10_50ImageParams);
		
		ViewGroup.LayoutParams experience10_1ImageParams = this.experience10_1Image.getLayoutParams();
		experience10_1ImageParams.width = 34 * screenWidth / 640;
		this.experience10_1Image.setLayoutParams(experience10_1ImageParams);
		
		ViewGroup.LayoutParams experience10_2ImageParams = this.experience10_2Image.getLayoutParams();
		experience10_2ImageParams.width = 12 * screenWidth / 640;
		this.experience10_2Image.setLayoutParams(experience10_2ImageParams);
		
	}
	
	/**
	 * Consumes a WeChat auth code left by WXEntryActivity, clearing the static first so a later
	 * resume does not send the same code again. The code is exchanged for a token reply. An empty
	 * openid ends the flow without a message, and one equal to the stored wechatOpenId only
	 * confirms success. Any other openid goes to bindWechat, where Result.back of 1 stores it and
	 * lights the icon.
	 */
	public void handleWeixinAuthResult(){
		if(StringUtils.isNotEmpty(WXEntryActivity.lastAuthCode)){
			String code = WXEntryActivity.lastAuthCode;
			WXEntryActivity.lastAuthCode = null;
			WeiXin.getInstance(this).doGetAccessToken(code, new DelegatingCallback<JSONObject>(){

				public void handleResponse(JSONObject response, LoadCallback.LoadState loadFrom) throws Exception {
					final String openId = JSONUtils.getString(response, "openid", "").trim();
					
					if(StringUtils.isEmpty(openId)){
						return;
					}else if(StringUtils.isNotEmpty(openId) && openId.equals(getCurrentUser().wechatOpenId)){
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(MeActivity.this, R.string.text_bind_successful, Toast.LENGTH_SHORT).show();
							}
						});
						// The toast and the icon change are posted separately, since
						// setWechatBoundState posts its own Runnable.
						setWechatBoundState();
						return;
					}else{
						getActivityHelper().setStatusFromResId(R.string.text_binding_wechat);
						getAppService().bindWechat(openId, new DelegatingCallback<JSONObject>() {

							public void handleResponse(JSONObject response, LoadCallback.LoadState loadFrom) throws Exception {
								getActivityHelper().hideLoading();
								JSONObject resultObj = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
								// A missing Result object or back field gives -1, which is shown
								// as a bind failure.
								final int result = JSONUtils.getInt(resultObj, "back", -1);
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										String toast = result==1?getString(R.string.text_bind_successful):getString(R.string.text_bind_failure);
										
										Toast.makeText(getMainActivity(), toast, Toast.LENGTH_SHORT).show();
										if(result == 1){
											getCurrentUser().wechatOpenId = openId;
											setWechatBoundState();
										}
										}
								});
							}

							@Override
							public void onError(Exception ex) {
								getActivityHelper().handleError(ex);
							}

							@Override
							public void onFinish(JSONObject response, LoadCallback.LoadState loadFrom) throws Exception {
								handleResponse(response, loadFrom);
							}

						});
					}
					
				}

				@Override
				public void onError(Exception ex) {
					getActivityHelper().handleError(ex);
				}

				@Override
				public void onFinish(JSONObject response, LoadCallback.LoadState loadFrom) throws Exception {
					handleResponse(response, loadFrom);
				}

			});
		}
	}
		
	
	/**
	 * Reads extra_quickOpenMyProfile from the launching Intent; when it is true, MeProfileActivity
	 * is opened at once with extra_quickOpenMyProfileEdit set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.me_activity);
		super.onCreate(savedInstanceState);
		
		// user is set before initViews and refreshUserInfo; refreshUserInfo also reads it again
		// itself.
		user = this.getCurrentUser();
		initViews();
		refreshUserInfo();
		boolean quickOpenMyProfile = getIntent().getBooleanExtra("extra_quickOpenMyProfile", false);
		if(quickOpenMyProfile){
			Intent intent = new Intent(getMainActivity(), MeProfileActivity.class);
	        intent.putExtra("extra_quickOpenMyProfileEdit", true);
	        startActivity(intent);
		}
	}
	
	/**
	 * Runs on every return to this screen. The refreshed user is redrawn by userInfoCallback, a
	 * WeChat code from a finished authorization is consumed, and the visitor dot follows
	 * MainActivity.visitorNum.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getAppService().refreshCurrentUser(userInfoCallback);
		handleWeixinAuthResult();
		if(myVisitorRedView != null){
			myVisitorRedView.setVisibility(MainActivity.visitorNum > 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Wired by the OnClick annotation, not by initViews. It uses this activity, not the parent, as
	 * the Intent context.
	 */
	@OnClick(R.id.my_visitor)
	public void myVisitorClick(View view){
		startActivity(new Intent(this, MyVisitorListActivity.class));
	}
	
	/**
	 * Handles only request code 207 from the LinkedIn login. RESULT_OK lights the icon and label
	 * directly without re-reading the user.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 207 && resultCode == Activity.RESULT_OK){
			this.linkedinBindIcon.setBackgroundResource(R.drawable.me_ic_linkedin_bind_on);
			this.linkedinBindText.setTextColor(getResources().getColor(R.color.black));
		}
		
	}
	
	/**
	 * Dispatches clicks from the views initViews registered with this activity; each case starts a
	 * screen and logs analytics events.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.tx_buy_sell:
			Intent intent = new Intent(getMainActivity(), MySupplyDemandActivity.class);
			intent.putExtra("extra_openWithSlideFromBottom", false);
			startActivity(intent);
			MobclickAgentUtils.onEvent(getMainActivity(), "Clicksaledemand", "买卖需求点击");
			MobclickAgentUtils.onEvent(getMainActivity(), "Me_DealClick_v1635", "我_点击买卖需求");
			break;
		// authReviewState picks the screen: 0 opens UserAuthActivity, 1 UserAuthReviewActivity and
		// 2 UserAuthReviewFaildActivity. Any other value opens nothing, but the events are still
		// logged.
		case R.id.ln_add_v:
			if(user.authReviewState == 0){
				startActivity(new Intent(getMainActivity(), UserAuthActivity.class));
			}else if(user.authReviewState == 1){
				startActivity(new Intent(getMainActivity(), UserAuthReviewActivity.class));
			}else if(user.authReviewState == 2){
				startActivity(new Intent(getMainActivity(), UserAuthReviewFaildActivity.class));
			}
			
			MobclickAgentUtils.onEvent(getMainActivity(), "ClicktoapplyforcertificationplusV", "申请加V认证点击");
			MobclickAgentUtils.onEvent(getMainActivity(), "Me_CertificationClick_v1635", "我_点击加V认证");
			break;
		// The members row and the VIP icon share this case and open the same VipInfoActivity.
		case R.id.ln_members:
			case R.id.ic_member_vip:
				Intent memIntent = new Intent(getMainActivity(), VipInfoActivity.class);
				startActivity(memIntent);
				MobclickAgentUtils.onEvent(getMainActivity(), "Clicktobecomeavipmembers", "成为vip会员点击");
				MobclickAgentUtils.onEvent(getMainActivity(), "Membersclick", "会员点击");
				MobclickAgentUtils.onEvent(getMainActivity(), "Me_VIPClick_v1635", "我_点击高级会员");
			break;
		case R.id.ln_qr_code:    //我的二维码名片
			startActivity(new Intent(getMainActivity(), MeQRCodeCardActivity.class));
			MobclickAgentUtils.onEvent(getMainActivity(), "MytwodimensionalcodecardClick", "我的二维码名片点击");
			MobclickAgentUtils.onEvent(getMainActivity(), "Me_QRCodeClick_v1635", "我_点击我的二维码名片");
			break;
		case R.id.ln_business_card:   //我的名片夹
			startActivity(new Intent(getMainActivity(), NameCardListActivity.class));
			MobclickAgentUtils.onEvent(getMainActivity(), "Me_CardClick_v1635", "我的名片夹点击");
			MobclickAgentUtils.onEvent(getMainActivity(), "Clickonmybusinesscardholder", "我_点击名片夹");
			break;
		case R.id.re_baseinfo_layout:
			startActivity(new Intent(getMainActivity(), MeProfileActivity.class));
			MobclickAgentUtils.onEvent(getMainActivity(), "ClickProfile", "个人资料点击");
			MobclickAgentUtils.onEvent(getMainActivity(), "Me_PersonalDataClick_v1635", "我_点击个人资料");
			break;
		// Opens WebContentActivity on a URL built from ApiClient.baseUrl plus a fixed path,
		// logging three analytics events around the start.
		case R.id.ln_integral:
			MobclickAgentUtils.onEvent(getMainActivity(), "TabbarDeckFunc", "我内我的积分点击");
			MobclickAgentUtils.onEvent(getMainActivity(), "Me_IntegralClick_v1635", "我_点击获取积分");
			Intent intent2 = new Intent(getMainActivity(), WebContentActivity.class);
    		intent2.putExtra("extra_url",ApiClient.baseUrl+"/jsp/integrallist.jsp");
    		startActivity(intent2);
    		MobclickAgentUtils.onEvent(getMainActivity(), "Clicktogetpoints", "获得积分点击");
			break;
		}
		
	}
	
}
