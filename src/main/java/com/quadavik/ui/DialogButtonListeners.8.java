package com.quadavik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.BusinessCardEditActivity;
import com.quadavik.R;
import com.quadavik.app.me.vip.VipInfoActivity;
import com.quadavik.app.mywantbuy.AbstractBaseFragmentActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.EventRoleMap;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.dialog.SimpleProgressDialog;
import com.bellatro.client.android.dialog.VipOpenDialog;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.message.JMessageSessions;
import com.bellatro.client.android.message.MessageCounter;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.quadavik.ui.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DialogButtonListeners{
	public static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		@Override
        public void onClick(final DialogInterface di, final int i) {
			di.dismiss();
        }
    };
    
	public static final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
        public void onClick(final DialogInterface di, final int i) {
			di.cancel();
        }
    };
	
    private SimpleProgressDialog dataManager;
    protected final Handler mainHandler;
    
    Activity activity;
    
    public final View.OnClickListener editCardClickListener = new View.OnClickListener() {
		@Override
        public void onClick(final View v) {
			Intent intent = new Intent(getContextActivity(), BusinessCardEditActivity.class);
            startSlideUp(intent);
        }
    };
    
    public String[] items;
    
    public String getItem(int position) {
        return items.length > 0 ? items[position] : "";
    }
    
    public void startSlide(final Intent intent) {
        if(activity instanceof AbstractBaseActivity) {
            final AbstractBaseActivity mActivity = (AbstractBaseActivity) activity;
            mActivity.startSlideActivity(intent);
        } else if(activity instanceof AbstractBaseFragmentActivity) {
            final AbstractBaseFragmentActivity mActivity = (AbstractBaseFragmentActivity) activity;
            mActivity.startActivityFromRight(intent);
        }
    }
    
    public void startSlideUp(final Intent intent) {
        if(activity instanceof AbstractBaseActivity) {
            final AbstractBaseActivity mActivity = (AbstractBaseActivity) activity;
            mActivity.startSlideUpActivity(intent);
        } else if(activity instanceof AbstractBaseFragmentActivity) {
            final AbstractBaseFragmentActivity mActivity = (AbstractBaseFragmentActivity) activity;
            mActivity.startActivityFromBottom(intent);
        }
    }
    
    public void startFadeActivity2(final Intent intent) {
        if(activity instanceof AbstractBaseActivity) {
            final AbstractBaseActivity mActivity = (AbstractBaseActivity) activity;
            mActivity.startFadeActivity(intent);
        } else if(activity instanceof AbstractBaseFragmentActivity) {
            final AbstractBaseFragmentActivity mActivity = (AbstractBaseFragmentActivity) activity;
            mActivity.startActivityWithFade(intent);
        }
    }
    
    /**
	 * 复制文本到剪贴板
	 */
	public final void copyToClipboard(String text) {
		if(!StringUtils.isEmpty(text)) {
			try {
				ClipboardManager clipboard = (ClipboardManager) getContextActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
				Toast.makeText(getContextActivity(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
	 * 打开邮箱网址
	 */
	public final void openEmailWebsite(String email) {
		try {
			String url, mailPrefix;
			int atmarkIndex = email.lastIndexOf('@');
			mailPrefix = "http://mail.";
			url = mailPrefix + email.substring(atmarkIndex + 1);
			if (email.endsWith("@gmail.com")) {
				url = "http://mail.google.com";
			}
			if (email.endsWith("@hotmail.com")) {
				url = "http://www.hotmail.com";
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			launchActivity(intent);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	}

	/**
	 * 拨号打电话
	 * 
	 * @param phoneNumber
	 */
	public final void dialPhone(String phoneNumber) {
		if(StringUtils.isNotEmpty(phoneNumber)) {
			Uri uri = Uri.parse("tel:" + phoneNumber);
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			try {
				launchActivity(it);
			} catch (Exception e) {
				Toast.makeText(getContextActivity(), R.string.text_can_not_open_dial, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public final void showVipPrompt() {
		VipOpenDialog dialog = new VipOpenDialog(getContextActivity());
		dialog.setOkListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				openVipInfo();
			}
		});
		dialog.reshow();
	}
	
	/**
	 * 打开VIP会员页面
	 */
	public final void openVipInfo() {
		launchActivity(new Intent(getContextActivity(), VipInfoActivity.class));
	}
	
	/**
	 * 分享图片到微博
	 * 
	 * @param statusContent
	 */
	public final void shareToWeibo(final String statusContent) {
		//先分享新形象图到微博
		File file = createShareImage();
		if(file != null) {
			//友盟统计分析
			MobclickAgentUtils.onEvent(getContextActivity(), "ShareBizbook", "分享人脉通到微博");
			
			WeiboParameters params = new WeiboParameters(WeiboConnect.WEIBO_KEY);
			params.put("pic", file.getPath());
			params.put("status", new StringBuilder(activity.getString(R.string.text_share_to_sina_weibo_text_v2)).append(statusContent).toString());
			
			RequestListener weiboRequestListener = new RequestListener() {
				
				@Override
				public void onComplete(String response) {
					LogUtils.println("Share App To Sina Weibo, Response: " + response);
					
					long statusId = 0;
					try {
						JSONObject messageObj = new JSONObject(response);
						statusId = JSONUtils.getLong(messageObj, "id", 0);
					} catch (JSONException e) {
						LogUtils.printStackTrace(e);
					}
					showToast(statusId > 0 ? activity.getString(R.string.text_share_successfully) : activity.getString(R.string.text_share_failure));
				}
				
				@Override
				public void onWeiboException(WeiboException arg0) {
					showToast(activity.getString(R.string.text_share_failure));
					
					try {
						JSONObject messageObj = new JSONObject(arg0.getMessage());
						int errorCode = JSONUtils.getInt(messageObj, "error_code", 0);
						if(errorCode >= 21314 && errorCode <= 21327) {
							WeiboConnect.clear(getContextActivity(), getCurrentUser().uid);
						}
					} catch (JSONException e) {
						LogUtils.printStackTrace(arg0);
					}
				}
				
				void showToast(final String message) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						}
					});
				}
				
			};
			
			if(!WeiboConnect.isSessionValid(getContextActivity(), getCurrentUser().uid)) {
				SsoHandler weiboSsoHander;
				WeiboAuth weiboAuth;
				
				if(activity instanceof AbstractBaseActivity) {
					final AbstractBaseActivity mActivity = (AbstractBaseActivity) activity;
					weiboSsoHander = mActivity.mSsoHandler;
					weiboAuth = mActivity.getWeiboAuth();
				}else if(activity instanceof AbstractBaseFragmentActivity){
					weiboSsoHander = ((AbstractBaseFragmentActivity)activity).ssoHandler;
					weiboAuth = ((AbstractBaseFragmentActivity)activity).getWeiboAuth();
				}else {
					weiboSsoHander = null;
					weiboAuth = null;
				}
				
				if(weiboSsoHander != null && weiboAuth != null) {
					weiboSsoHander = new SsoHandler(activity, weiboAuth);
					weiboSsoHander.authorize(new WeiboAuthListener() {
						@Override
						public void onComplete(Bundle values) {
							String token = values.containsKey("access_token") ? values.getString("access_token") : null;
							String expires_in = values.containsKey("expires_in") ? values.getString("expires_in") : null;
							String uidString = values.containsKey("uid") ? values.getString("uid") : "0";
							long uid = Long.valueOf(uidString);
							
							WeiboConnect.mAccessToken = token;
							WeiboConnect.mWeiboUid = uid;
							WeiboConnect.setExpiresIn(expires_in);
							
							if(StringUtils.isNotEmpty(WeiboConnect.mAccessToken) && uid > 0) {
								// 保存 Token 到 SharedPreferences
								WeiboConnect.keepAccessToken(activity, getCurrentUser().uid);
								WeiboConnect.shareStatusesUpdate(activity, params, weiboRequestListener);
								
								if(getCurrentUser().weiboUid != uid) {
									getCurrentUser().weiboUid = uid;
					        		getDataManager().loadUser(getCurrentUser().weiboUid, null);
								}
							}
						}
						
						@Override
						public void onCancel() {
						}
						
						@Override
						public void onWeiboException(WeiboException e) {
							Toast.makeText(getContextActivity(), R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
							LogUtils.printStackTrace(e);
						}
					});
				}
			} else {
				WeiboConnect.shareStatusesUpdate(activity, params, weiboRequestListener);
			}
		}
	}
	
	/**
	 * 分享文本到微博
	 * 
	 * @param statusContent
	 */
	public final void shareTextToWeibo(final String statusContent) {
		WeiboParameters params = new WeiboParameters(WeiboConnect.WEIBO_KEY);
		params.put("status", statusContent);
		
		RequestListener weiboRequestListener = new RequestListener() {

			@Override
			public void onComplete(String response) {
				try {
					JSONObject messageObj = new JSONObject(response);
					long statusId = JSONUtils.getLong(messageObj, "id", -1);
					if(statusId > 0) {
						showToast(activity.getString(R.string.text_share_successfully));
					}else {
						showToast(activity.getString(R.string.text_share_failure));
					}
				} catch (JSONException e) {
					LogUtils.printStackTrace(e);
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				showToast(activity.getString(R.string.text_share_failure));
				
				try {
					JSONObject messageObj = new JSONObject(e.getMessage());
					int errorCode = JSONUtils.getInt(messageObj, "error_code", 0);
					if(errorCode >= 21314 && errorCode <= 21327) {
						WeiboConnect.clear(getContextActivity(), getCurrentUser().uid);
					}
				} catch (JSONException e1) {
					LogUtils.printStackTrace(e);
				}
			}
			
			void showToast(final String message) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
			
		};
		
		if(!WeiboConnect.isSessionValid(activity, getCurrentUser().uid)) {
			SsoHandler weiboSsoHander;
			WeiboAuth weiboAuth;
			
			if(activity instanceof AbstractBaseActivity) {
				final AbstractBaseActivity mActivity = (AbstractBaseActivity) activity;
				weiboSsoHander = mActivity.mSsoHandler;
				weiboAuth = mActivity.getWeiboAuth();
			}else if(activity instanceof AbstractBaseFragmentActivity){
				weiboSsoHander = ((AbstractBaseFragmentActivity)activity).ssoHandler;
				weiboAuth = ((AbstractBaseFragmentActivity)activity).getWeiboAuth();
			}else {
				weiboSsoHander = null;
				weiboAuth = null;
			}
			
			if(weiboSsoHander != null && weiboAuth != null) {
				weiboSsoHander = new SsoHandler(activity, weiboAuth);
				weiboSsoHander.authorize(new WeiboAuthListener() {
					@Override
					public void onComplete(Bundle values) {
						String token = values.containsKey("access_token") ? values.getString("access_token") : null;
						String expires_in = values.containsKey("expires_in") ? values.getString("expires_in") : null;
						String uidString = values.containsKey("uid") ? values.getString("uid") : "0";
						long uid = Long.valueOf(uidString);
						
						WeiboConnect.mAccessToken = token;
						WeiboConnect.mWeiboUid = uid;
						WeiboConnect.setExpiresIn(expires_in);
						
						if(StringUtils.isNotEmpty(WeiboConnect.mAccessToken) && uid > 0) {
							// 保存 Token 到 SharedPreferences
							WeiboConnect.keepAccessToken(activity, getCurrentUser().uid);
							WeiboConnect.shareStatusesUpdate(activity, params, weiboRequestListener);
							
							if(getCurrentUser().weiboUid != uid) {
								getCurrentUser().weiboUid = uid;
				        		getDataManager().loadUser(getCurrentUser().weiboUid, null);
							}
						}
					}
					
					@Override
					public void onCancel() {
					}
					
					@Override
					public void onWeiboException(WeiboException e) {
						Toast.makeText(getContextActivity(), R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
						LogUtils.printStackTrace(e);
					}
				});
			}
		} else {
			WeiboConnect.shareStatusesUpdate(activity, params, weiboRequestListener);
		}
	}

	public final boolean showDelayedDialog(String message) {
		return showDelayedDialog(message, null, null);
	}
	
	final boolean hasSchool(String schoolName) throws JSONException{
		boolean has = false;
		JSONArray array = getCurrentUser().getEventsJsonArray();
		final int length = array.length();
		for(int i = 0; i < length; i++) {
			JSONObject jsonObj = array.getJSONObject(i);
			String currEventSchoolName = JSONUtils.getString(jsonObj, "schoolName", "").trim();
			if(currEventSchoolName.equalsIgnoreCase(schoolName)){
				has = true;
			}
		}
		return has;
	}
	
	public final synchronized void showErrorDialogIfActive(int errorCode) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				String message = ErrorCode.getMessage(errorCode);
				if(!activity.isFinishing() && StringUtils.isNotEmpty(message)) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContextActivity()).setMessage(message);
					alertDialogBuilder.setPositiveButton(R.string.text_ok, dismissListener);
					AlertDialog alertDialog = alertDialogBuilder.show();
					alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);
				}
			}
		});
	}
	
	public final synchronized void showErrorDialog(final int errorCode) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				String message = ErrorCode.getMessage(errorCode);
				if(StringUtils.isNotEmpty(message)) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContextActivity()).setMessage(message);
					alertDialogBuilder.setPositiveButton(R.string.text_ok, dismissListener);
					alertDialogBuilder.show().setCanceledOnTouchOutside(false);
				}
			}
		});
	}
	
	public final void showKeyboard(View view) {
		view.requestFocus();
		getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public final void toggleKeyboard(View view) {
		getInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public final synchronized void showLoading() {
		setStatusFromResId(R.string.text_loading);
	}
	
	public final synchronized void hideLoading() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(dataManager != null && dataManager.isShowing()) {
					dataManager.dismiss();
				}
				dataManager = null;
			}
		});
	}
	
	public final synchronized void showProgress(final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(dataManager != null && dataManager.isShowing()) {
					dataManager.dismiss();
				}
				dataManager = null;

				if(getContextActivity() != null && !getContextActivity().isFinishing()) {
					dataManager = SimpleProgressDialog.create(getContextActivity());
					if(StringUtils.isNotEmpty(message)) {
						dataManager.setMessage(message);
					}
					dataManager.setCancelable(true);
					dataManager.setCanceledOnTouchOutside(false);
					
					if(activity != null && activity instanceof AbstractBaseActivity) {
						dataManager.setCancelMessage(((AbstractBaseActivity) activity).getSimpleLoadDialogCancelMessage());
					}
					
					if(!getContextActivity().isFinishing() && !dataManager.isShowing()) {
						dataManager.show();
					}
				}
			}
		});
	}
	
	public final UserProfile getCurrentUser() {
		return getDataManager().getProfile();
	}
	
	public final EventRoleMap getUserProfile() {
		return getCurrentUser().getEventRoles();
	}
	
	public final MessageCounter getCompanyInfo() {
		return getCurrentUser().profileCard;
	}
	
	public static boolean loginInProgress = false;
	
	/**
	 * 登录JMessage
	 */
	public final void loginJMessage(final boolean showFeedback) {
		//极光推送正常接收推送消息
		if(!JPushInterface.isPushStopped(activity.getApplicationContext())) {
			if(getCurrentUser().isModified()) {
				//登录极光IM
				if(JMessageClient.getMyInfo() == null && !loginInProgress) {
					final String username = String.valueOf(getCurrentUser().uid * 3L);
					final String password = String.valueOf(getCurrentUser().uid);
					
					loginInProgress = true;
					
					if(showFeedback) {
						setStatusFromResId(R.string.text_logining);
					}
					JMessageClient.login(username, password, new BasicCallback() {
						@Override
						public void gotResult(final int status, String desc) {
							if(showFeedback) {
								hideLoading();
								Toast.makeText(activity, (status == 0 ? R.string.text_login_success : R.string.text_login_fail), Toast.LENGTH_SHORT).show();
							}
							
							activity.getSharedPreferences("___temp_login_jmessage_test", Context.MODE_PRIVATE).edit().putInt("status", status).putString("desc", desc).commit();
							if(status == 0) {
								JMessageClient.getUserInfo(username, new GetUserInfoCallback() {
									@Override
									public void gotResult(int status, String desc, UserInfo arg2) {
										loginInProgress = false;
										if(status == 0 && arg2 != null) {
											JMessageSessions.syncNickname(activity.getApplicationContext());
										}
									}
								});
							} else {
								JMessageClient.register(username, password, new BasicCallback() {
									@Override
									public void gotResult(int status, String desc) {
										loginInProgress = false;
										if(status == 0) {
											loginJMessage(showFeedback);
										}
									}
								});
							}
						}
					});
				}
			}
		}
	}
}
