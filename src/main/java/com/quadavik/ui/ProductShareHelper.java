/*
 * Drives the publish-product screen's sync-to-platform switches for WeChat, Sina Weibo, LinkedIn
 * and QQ, then shares a product to every platform whose switch is on. initShareState must run
 * first: it looks up the views (unless shareMode is 2), attaches the shared click listener and
 * sets each bound flag from stored tokens. Clicks on the product icons flip those flags, or start
 * a platform's auth flow whose callback sets the flag later. shareProduct then reads the four
 * flags, and Weibo results come back through weiboRequestListener, which reports them on the
 * activity's handler.
 */
package com.quadavik.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductShareHelper {
	
	/**
	 * Source of resources, the current user, the share tools and every findViews lookup.
	 */
	private AbstractBaseActivity activityContext;
	/**
	 * Activity used for toasts, analytics and SDK calls; the constructor falls back to
	 * activityContext when this is null.
	 */
	private Activity hostActivity;
	
	public ImageView weixinIcon;
	public ImageView sinaWeiboIcon;
	public ImageView linkedinIcon;
	public ImageView qqIcon;
	
	public ImageView productWeixinIcon;
	public ImageView productSinaWeiboIcon;
	public ImageView productLinkedinIcon;
	public ImageView productQqzoneIcon;
	
	public TextView weixinText;
	public TextView sinaWeiboText;
	public TextView linkedinText;
	public TextView qqText;
	
	/**
	 * Kept in a field rather than a local so the Weibo SSO flow started in bindSinaWeibo can be
	 * reached after authorize returns.
	 */
	public com.sina.weibo.sdk.auth.sso.SsoHandler ssoHandler;
	
	/**
	 * Each flag is true when that platform's switch is on; shareProduct posts only to platforms
	 * whose flag is set.
	 */
	public boolean weixinBound = false;
	public boolean sinaWeiboBound = false;
	public boolean linkedinBound = false;
	public boolean qqBound = false;
	
	/**
	 * Mode 0 hides the WeChat row and skips WeChat setup, modes 0 and 1 look up views in
	 * findViews, and mode 2 instead expects the caller to assign the public view fields before
	 * initShareState.
	 */
	public int shareMode = 0;
	
	/**
	 * Called after every click the shared listener handles, whatever the view id, so the host can
	 * react to a switch change.
	 */
	public interface ShareActionListener{
		public void onShareClick();
	}
	
	public ShareActionListener shareListener;
	
	public ProductShareHelper() {
		super();
	}

	public ProductShareHelper(AbstractBaseActivity activityContext, Activity hostActivity, int shareMode) {
		super();
		this.activityContext = activityContext;
		this.hostActivity = hostActivity;
		
		this.shareMode = shareMode;
		
		if(this.hostActivity==null) {
			this.hostActivity = this.activityContext;
		}
	}

	public Activity getActivity() {
		return hostActivity;
	}
	
	public void setShareListener(ShareActionListener shareListener){
		this.shareListener = shareListener;
	}
	
	/**
	 * Sends the product to each enabled platform in turn: WeChat, LinkedIn, QQ, then Weibo. Every
	 * platform gets the same formatted message built from productName and a URL built from pid.
	 * productId is passed through to each share call. WeChat and Weibo get the bitmap, while
	 * LinkedIn and QQ get the cover URL.
	 */
	public void shareProduct(String productCode, String productName,  long productId, int pid, Bitmap productBitmap, String productCoverUrl){
		String url = ShareHelper.getProductUrl(pid);
		final String content = activityContext.getString(R.string.text_share_to_linkedin_qq_weibo_with_update_product, productName);
		// 微信分享
		if(weixinBound) {
			activityContext.getThirdPartShareTools().shareProductToWeixinImage("product", url, content, productBitmap, productId);
			MobclickAgentUtils.onEvent(activityContext, "Synchronous","发布产品同步到微信");
		}
		// LinkedIn
		if (linkedinBound) {
			MobclickAgentUtils.onEvent(activityContext, "Synchronous","发布产品同步到LinkedIn");
			String title = activityContext.getString(R.string.app_name).trim();
			// LinkedIn is only shared to when ensureLinkedInLogin returns true; otherwise this
			// platform is skipped with no message.
			if(activityContext.getThirdPartShareTools().ensureLinkedInLogin()) {
				activityContext.getThirdPartShareTools().shareProductToLinkedIn("product", title, content, url, productCoverUrl, productId, null);
			}
		}
		// QQ
		if (qqBound) {
			MobclickAgentUtils.onEvent(activityContext, "Synchronous","发布产品同步到QQ");
			activityContext.getThirdPartShareTools().shareProductToQQ("product", activityContext.getString(R.string.text_share_tencent_qq_qzone_title), content, productCoverUrl, url, productId);
		}
		// 微博
		if(sinaWeiboBound) {
			// Shows a sharing status before the asynchronous Weibo post;
			// weiboRequestListener.showToast hides the loading state when the result arrives.
			activityContext.getActivityHelper().setStatusFromResId(R.string.text_product_weibo_shareing);
			MobclickAgentUtils.onEvent(activityContext, "Synchronous","发布产品同步到微博");
			activityContext.getThirdPartShareTools().shareProductToWeiboWithListener("product", content, url, productBitmap, productId, weiboRequestListener);
		}
		
	}
	
	/**
	 * A single listener serves all four product icons and switches on the view id. In each case an
	 * enabled platform is turned off with gray styling, and a disabled one goes through that
	 * platform's bind or check path.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.product_icon_share_weixin:
				
				// When WeChat is not installed, the WeChat branch changes nothing, though the
				// analytics and listener calls below still run.
				if (activityContext.getThirdPartShareTools().isWeixinInstalled()) {
					if (weixinBound) {
						weixinIcon.setImageResource(R.drawable.me_ic_wechat_bind_off);
						productWeixinIcon.setImageResource(R.drawable.icon_close);
						weixinText.setTextColor(activityContext.getResources().getColor(R.color.gray));
						weixinBound = false;
					} else {
						// 绑定微信
						if (StringUtils.isEmpty(activityContext.getCurrentUser().L)) {
							bindWeixin();
						}else {
							weixinIcon.setImageResource(R.drawable.me_ic_wechat_bind_on);
							productWeixinIcon.setImageResource(R.drawable.icon_open);
							weixinText.setTextColor(Color.BLACK);
							weixinBound = true;
						}
					}
				}
				if (shareMode==2) {
					MobclickAgentUtils.onEvent(getActivity(), "ClickmicroChannel"				, "微信点击");
				}
				break;
				
			case R.id.product_icon_share_qqzone:
				if (qqBound) {
					MobclickAgentUtils.onEvent(activityContext, "Synchronous","发布产品取消同步");
					
					qqIcon.setImageResource(R.drawable.icon_qzone_off);
					productQqzoneIcon.setImageResource(R.drawable.icon_close);
					qqText.setTextColor(activityContext.getResources().getColor(R.color.gray));
					qqBound = false;
				}else {
					//绑定QQ
					bindQq();
				}
				if (shareMode==2) {
					MobclickAgentUtils.onEvent(getActivity(), "Clickqq"					, "qq点击");
				}
				
				break;

			case R.id.product_icon_share_sina_weibo:
				if (sinaWeiboBound) {
					MobclickAgentUtils.onEvent(activityContext, "Synchronous","发布产品取消同步");
					
					sinaWeiboIcon.setImageResource(R.drawable.me_ic_weibo_bind_off);
					productSinaWeiboIcon.setImageResource(R.drawable.icon_close);
					sinaWeiboText.setTextColor(activityContext.getResources().getColor(R.color.gray));
					sinaWeiboBound = false;
					
				}else {
					//绑定新浪微博
					bindSinaWeibo();
				}
				if (shareMode==2) {
					MobclickAgentUtils.onEvent(getActivity(), "Clickmicroblogging"				, "微博点击");
				}
				
				break;

			case R.id.product_icon_share_linkedin:
				if (linkedinBound) {
					MobclickAgentUtils.onEvent(activityContext, "Synchronous","发布产品取消同步");
					
					linkedinIcon.setImageResource(R.drawable.me_ic_linkedin_bind_off);
					productLinkedinIcon.setImageResource(R.drawable.icon_close);
					linkedinText.setTextColor(activityContext.getResources().getColor(R.color.gray));
					linkedinBound = false;
				} else {
					// No login is started here; the switch turns on only if the stored LinkedIn
					// token is already valid.
					updateLinkedinState();
				}
				if (shareMode==2) {
					MobclickAgentUtils.onEvent(getActivity(), "Clicklinkedin"					, "linkedin点击");
				}
				
				break;

			default:
				break;
			}
			
			// Runs for every click reaching this listener, including ids that fall to the default
			// branch.
			if(shareListener!=null) shareListener.onShareClick();
			
		}
	};
	
	/**
	 * 绑定腾讯微信
	 */
	void bindWeixin(){
		MobclickAgentUtils.onEvent(getActivity(), "BindingOtherAccount", "绑定微信");
		
		IWXAPI wxApi = WeiXin.getInstance(getActivity()).iwxapi;
		
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The timestamped state is stored in WeiXin.StateConstant.BIND_STATE and also sent with
		// the request, so a later WeChat response can be matched to this bind attempt.
		WeiXin.StateConstant.BIND_STATE = req.state = "bind_state_" + System.currentTimeMillis();
		boolean bool = wxApi.sendReq(req);
		// sendReq returning false shows a toast, and weixinBound is not changed by this method on
		// either path.
		if(!bool){
			Toast.makeText(getActivity(), "未安装该应用", Toast.LENGTH_SHORT).show();
		}
		LogUtils.v("rmt_weixin", "微信注册登录调用：sendReq = " + bool);
	}
	
	/**
	 * 更新LinkedIn绑定状态、图标等显示效果
	 */
	void updateLinkedinState(){
		if (activityContext.getThirdPartShareTools().isLinkedInTokenValid()) {
			linkedinIcon.setImageResource(R.drawable.me_ic_linkedin_bind_on);
			productLinkedinIcon.setImageResource(R.drawable.icon_open);
			linkedinText.setTextColor(Color.BLACK);
			linkedinBound = true;
		} else {
			linkedinIcon.setImageResource(R.drawable.me_ic_linkedin_bind_off);
			productLinkedinIcon.setImageResource(R.drawable.icon_close);
			linkedinText.setTextColor(activityContext.getResources().getColor(R.color.gray));
			linkedinBound = false;
		}
	}
	
	/**
	 * 绑定新浪微博
	 */
	void bindSinaWeibo(){
		// A still-valid stored Weibo session turns the switch on at once without launching SSO.
		if (!WeiboConnect.isSessionValid(activityContext, activityContext.getCurrentUser().a)) {
			MobclickAgentUtils.onEvent(getActivity(), "BindingOtherAccount", "绑定微博");
			
			ssoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(activityContext, activityContext.getWeiboAuth());
			ssoHandler.authorize(new com.sina.weibo.sdk.auth.WeiboAuthListener() {

				@Override
				public void onComplete(Bundle values) {
					// 从 Bundle 中解析 Token
					String token = null;
					if (values.containsKey("access_token")) {
						token = values.getString("access_token");
					}
					
					// 从这里获取有效期
					String expiresIn = null;
					if (values.containsKey("expires_in")) {
						expiresIn = values.getString("expires_in");
					}
					
					// A missing uid falls back to "0", so the parse below yields 0. The token
					// check comes after this parse.
					String weiboUid = "0";
					if (values.containsKey("uid")) {
						weiboUid = values.getString("uid");
					}
					long uid = Long.valueOf(weiboUid);
					
					// No token means no state is stored and the switch stays off.
					if (StringUtils.isEmpty(token)) {
						Toast.makeText(getActivity(), R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
						return;
					}
					WeiboConnect.mAccessToken = token;
					WeiboConnect.mWeiboUid = uid;
					WeiboConnect.setExpiresIn(expiresIn);
					
					Toast.makeText(activityContext, R.string.text_bind_successful, Toast.LENGTH_LONG).show();
					activityContext.getCurrentUser().G = uid;
					
					// Persists the token for the current user and turns the switch on. The check
					// always passes here, since an empty token already returned above.
					if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)) {
						WeiboConnect.keepAccessToken(activityContext, activityContext.getCurrentUser().a);
						
						sinaWeiboIcon.setImageResource(R.drawable.me_ic_weibo_bind_on);
						productSinaWeiboIcon.setImageResource(R.drawable.icon_open);
						sinaWeiboText.setTextColor(Color.BLACK);
						sinaWeiboBound = true;
					}

				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException exception) {
					Toast.makeText(getActivity(),R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
					LogUtils.printStackTrace(exception);
				}
			});
		} else {
			sinaWeiboIcon.setImageResource(R.drawable.me_ic_weibo_bind_on);
			productSinaWeiboIcon.setImageResource(R.drawable.icon_open);
			sinaWeiboText.setTextColor(Color.BLACK);
			sinaWeiboBound = true;
		}
	}
	
	/**
	 * 绑定QQ
	 */
	void bindQq(){
		// A usable stored QQ token turns the switch on directly. Otherwise a Tencent login is
		// started with the listed permission scopes, and the switch turns on only in its
		// onComplete.
		if(TencentQQConnect.hasAccessTokenCanUsed(getActivity(), activityContext.getCurrentUser().a)){
			qqIcon.setImageResource(R.drawable.icon_qzone);
			productQqzoneIcon.setImageResource(R.drawable.icon_open);
			qqText.setTextColor(Color.BLACK);
			qqBound = true;
		}else{
			MobclickAgentUtils.onEvent(getActivity(), "BindingOtherAccount", "绑定QQ");
			activityContext.getTencent().login(getActivity(),
					"get_user_info,add_share,add_topic,add_one_blog,list_album,upload_pic,list_photo,add_album,check_page_fans",
					new com.tencent.tauth.IUiListener() {

						@Override
						public void onComplete(Object response) {

							try {
								// getString throws if any of the three keys is missing. The catch
								// below then only logs it, leaving the token uncommitted, the
								// switch off and no toast shown.
								JSONObject jsonObj = new JSONObject(response.toString());
								TencentQQConnect.mAccessToken = jsonObj.getString("access_token");
								TencentQQConnect.mOpenId = jsonObj.getString("openid");
								TencentQQConnect.setExpiresIn(jsonObj.getString("expires_in"));
								
								// Commits the token for the current user before the switch is
								// updated, so a failure before this point leaves nothing saved.
								TencentQQConnect.commit(getActivity(), activityContext.getCurrentUser().a);
								
								qqIcon.setImageResource(R.drawable.icon_qzone);
								productQqzoneIcon.setImageResource(R.drawable.icon_open);
								qqText.setTextColor(Color.BLACK);
								qqBound = true;
							} catch (Exception e) {
								LogUtils.printStackTrace(e);
							}
						}

						@Override
						public void onError(com.tencent.tauth.UiError error) {
							Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}
	
	/**
	 * Looks up every switch view from activityContext, not hostActivity. The casts assume the
	 * layout holds ImageViews and TextViews under these ids.
	 */
	public void findViews() {
		weixinIcon = (ImageView) activityContext.findViewById(R.id.share_weixin);
		sinaWeiboIcon = (ImageView) activityContext.findViewById(R.id.share_sina_weibo);
		linkedinIcon = (ImageView) activityContext.findViewById(R.id.share_linkedin);
		qqIcon = (ImageView) activityContext.findViewById(R.id.share_qq);

		productWeixinIcon = (ImageView) activityContext.findViewById(R.id.product_icon_share_weixin);
		productSinaWeiboIcon = (ImageView) activityContext.findViewById(R.id.product_icon_share_sina_weibo);
		productLinkedinIcon = (ImageView) activityContext.findViewById(R.id.product_icon_share_linkedin);
		productQqzoneIcon = (ImageView) activityContext.findViewById(R.id.product_icon_share_qqzone);
		
		weixinText = (TextView) activityContext.findViewById(R.id.product_share_text_weixin);
		sinaWeiboText = (TextView) activityContext.findViewById(R.id.product_share_text_sina_weibo);
		qqText = (TextView) activityContext.findViewById(R.id.product_share_text_qq);
		linkedinText = (TextView) activityContext.findViewById(R.id.product_share_text_linkedin);
		// Mode 0 hides the WeChat row, and initShareState also skips WeChat setup in that mode, so
		// weixinBound keeps its current value.
		if(shareMode==0) {
			activityContext.findViewById(R.id.product_share_layout_weixin).setVisibility(View.GONE);
		}
	}
	
	/**
	 * In mode 2, findViews is skipped, so the eight product icons and four labels must already be
	 * set. The four setOnClickListener calls and the label updates depend on them.
	 */
	public void initShareState() {
		if(shareMode < 2)findViews();
		productWeixinIcon.setOnClickListener(clickListener);
		productSinaWeiboIcon.setOnClickListener(clickListener);
		productLinkedinIcon.setOnClickListener(clickListener);
		productQqzoneIcon.setOnClickListener(clickListener);
		
		if(shareMode==1 || shareMode==2){
			weixinText.setText(R.string.text_product_market_weixin);
			sinaWeiboText.setText(R.string.text_product_market_sina_weibo);
			qqText.setText(R.string.text_product_market_qq);
			linkedinText.setText(R.string.text_product_market_linkedin);
		}
		
		// WeChat counts as bound only when the user's L value is non-empty and WeChat is
		// installed. For example, a user with L set but no WeChat app starts with the switch off.
		if(shareMode==1 || shareMode==2){
			// 微信
			if (StringUtils.isNotEmpty(activityContext.getCurrentUser().L) && activityContext.getThirdPartShareTools().isWeixinInstalled()) {
				weixinIcon.setImageResource(R.drawable.me_ic_wechat_bind_on);
				productWeixinIcon.setImageResource(R.drawable.icon_open);
				weixinText.setTextColor(Color.BLACK);
				weixinBound = true;
			} else {
				weixinIcon.setImageResource(R.drawable.me_ic_wechat_bind_off);
				weixinText.setTextColor(activityContext.getResources().getColor(R.color.gray));
				weixinBound = false;
			}
		}
		
		// QQ 空间
		if(TencentQQConnect.hasAccessTokenCanUsed(getActivity(), activityContext.getCurrentUser().a)){
			qqIcon.setImageResource(R.drawable.icon_qzone);
			productQqzoneIcon.setImageResource(R.drawable.icon_open);
			qqText.setTextColor(Color.BLACK);
			qqBound = true;
		}else{
			// The off branches here reset only the platform icon and the flag, not the product
			// icon or the label colour. They rely on the layout's initial look.
			qqIcon.setImageResource(R.drawable.icon_qzone_off);
			qqBound = false;
		}
		
		// LinkedIn
		if(LinkedInConnect.isTokenValidate(activityContext, activityContext.getCurrentUser().a)){
			linkedinIcon.setImageResource(R.drawable.me_ic_linkedin_bind_on);
			productLinkedinIcon.setImageResource(R.drawable.icon_open);
			linkedinText.setTextColor(Color.BLACK);
			linkedinBound = true;
		}else{
			linkedinIcon.setImageResource(R.drawable.me_ic_linkedin_bind_off);
			linkedinBound = false;
		}
		
		// 新浪微博
		if (WeiboConnect.isSessionValid(activityContext, activityContext.getCurrentUser().a)) {
			sinaWeiboIcon.setImageResource(R.drawable.me_ic_weibo_bind_on);
			productSinaWeiboIcon.setImageResource(R.drawable.icon_open);
			sinaWeiboText.setTextColor(Color.BLACK);
			sinaWeiboBound = true;
		} else {
			sinaWeiboIcon.setImageResource(R.drawable.me_ic_weibo_bind_off);
			sinaWeiboBound = false;
		}
	}
	
	
	/**
	 * Receives the asynchronous result of the Weibo share started in shareProduct.
	 */
	final com.sina.weibo.sdk.net.RequestListener weiboRequestListener = new com.sina.weibo.sdk.net.RequestListener() {
		@Override
		public void onComplete(String response) {
			LogUtils.println("Share Info To Sina Weibo, Response: " + response);
			
			// A response that fails to parse, or has no positive "id", leaves id at 0 and reports
			// failure. For example, {"id":123} shows success, while {"error":"x"} shows failure.
			long id = 0L;
			try {
				JSONObject obj = new JSONObject(response);
				id = JSONUtils.getLong(obj, "id", 0L);
			} catch (JSONException e) {
				LogUtils.printStackTrace(e);
			}
			if (id > 0L) {
				showToast(activityContext.getString(R.string.text_share_successfully));
			} else {
				showToast(activityContext.getString(R.string.text_share_failure));
			}
		}
		
		@Override
		public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException exception) {
			// The failure toast is queued before the error body is inspected, so it shows even
			// when the message is not JSON.
			showToast(activityContext.getString(R.string.text_share_failure));
			try {
				JSONObject obj = new JSONObject(exception.getMessage());
				int errorCode = JSONUtils.getInt(obj, "error_code", 0);
				// Error codes from 21314 to 21327 inclusive clear the stored Weibo session, so the
				// next initShareState shows Weibo as off. Any other code, or a missing one
				// (default 0), keeps the session.
				if (errorCode>=21314 && errorCode<=21327) {//token的获取失败或过期
					WeiboConnect.clear(getActivity(), activityContext.getCurrentUser().a);
				}
			} catch (JSONException e) {
				// A non-JSON exception message lands here, and the original Weibo exception is
				// logged rather than the parse error.
				LogUtils.printStackTrace(exception);
			}
			
		}
		
		// Posts through activityContext.mHandler so hiding the loading state and showing the toast
		// run on that handler's thread rather than on the SDK callback's thread.
		void showToast(final String message) {
			activityContext.mHandler.post(new Runnable() {
				@Override
				public void run() {
					activityContext.getActivityHelper().hideLoading();
					Toast.makeText(activityContext, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	};
}
