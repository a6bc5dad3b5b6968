/*
 * Lets the signed-in user replace their avatar from five sources: a camera shot or a gallery pick,
 * both cropped by the system crop activity before upload, or the profile picture fetched after
 * authorizing with QQ, Weibo or WeChat. The camera and gallery flows chain through
 * onActivityResult by request code: 202 (camera) and 204 (gallery) lead to the crop (203), whose
 * result goes to uploadBitmapFromIntent. startCameraCapture and startCropPhoto both overwrite the
 * static cameraPhotoFile and cameraPhotoUri. The social flows end in uploadPhotoFromUrl, which
 * downloads the image, previews it and uploads it. WeChat hands back its auth code through
 * WXEntryActivity.lastAuthCode, which onResume picks up.
 */
package com.quadavik.app.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.CameraFileProvider;
import com.quadavik.LookImageActivity;
import com.quadavik.R;
import com.quadavik.wxapi.WXEntryActivity;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

/**
 * "我"切换用户头像
 */
public class MeEditorMyPhotoActivity extends AbstractBaseActivity implements OnClickListener{

    /**
     * Bound to the navigation bar's left button in initViews. It reports RESULT_OK before
     * finishing, the same result onKeyDown sets for Back, so the caller gets OK whichever way the
     * screen is left.
     */
    public final OnClickListener finishClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	setResult(RESULT_OK);
            finish();
        }
    };
    
	/** 用户图像 */
	private ImageView userIconView;
	
    /** 使用微信头像 */
    private LinearLayout useWechatLayout;
    
    /** 使用腾讯QQ头像 */
	private LinearLayout useQqLayout;
	
    /** 使用新浪微博头像 */
	private LinearLayout useWeiboLayout;
	
    /** 从相册中选择头像 */
	private LinearLayout useGalleryLayout;
	
    /** 使用系统相机 */
	private LinearLayout usePhotoLayout;
	
	/** 我的头像和个人信息 */
	private UserProfile user;
	
    // ---------------------------------------------------------------
	// 腾讯 QQ 登录
	// ---------------------------------------------------------------
    private final OnClickListener qqLoginListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Shows the loading status before the login starts. The cancel, complete and error
            // callbacks below each hide it again.
            getActivityHelper().setStatusFromResId(R.string.text_loading);
            
            // 调用QQ登录/授权
            getTencent().login(getMainActivity(),
                    "get_user_info,add_share,add_topic,add_one_blog,list_album,upload_pic,list_photo,add_album,check_page_fans",
                    new IUiListener() {
                @Override
                public void onCancel() {
                    getActivityHelper().hideLoading();
                }

                @Override
                public void onComplete(Object response) {
                    getActivityHelper().hideLoading();
                    // Any exception from parsing the login response or from the follow-up calls in
                    // this block is only logged. The loading indicator is already hidden at this
                    // point, so the user sees no error message.
                    try {
                        // login authorize successful.
                        JSONObject json = new JSONObject(response.toString());
                        String token = json.getString("access_token");
                        TencentQQConnect.mAccessToken = token;
                        String openId = json.getString("openid");
                        TencentQQConnect.mOpenId = openId;

                        // 设置过期时间
                        TencentQQConnect.setExpiresIn(json.getString("expires_in"));

                        // 保存token
                        TencentQQConnect.commit(getMainActivity(), getCurrentUser().uid);

                        // openId 未变时仅本地赋值，否则提交到服务端
                        if (TencentQQConnect.mOpenId.equals(getCurrentUser().qqOpenId)) {
                            // If the new openId equals the one the current user already has, it is
                            // only assigned locally and no server call is made. A different openId
                            // is sent through updateQqOpenId, and the local field is left as it
                            // was.
                            getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
                        } else {
                            // 更新openId
                            getAppService().updateQqOpenId(TencentQQConnect.mOpenId, null);
                        }

                        // get qq icon url
                        UserInfo userInfo = new UserInfo(
                                getMainActivity(), getTencent().getQQToken());
                        // Requests the QQ profile asynchronously. Errors and cancellation are
                        // ignored, so a failed profile fetch leaves the avatar unchanged and shows
                        // nothing.
                        userInfo.getUserInfo(new IUiListener() {
                            @Override
                            public void onError(UiError e) {
                            }

                            @Override
                            public void onComplete(Object response) {
                                // sync user icon from qq
                                JSONObject json = (JSONObject) response;
                                // Reads figureurl_qq_2 with an empty default. A missing field
                                // gives an empty string, and uploadPhotoFromUrl treats that as
                                // nothing to do.
                                String photoUrl = JSONUtils.getString(json,
                                        "figureurl_qq_2", "").trim();
                                uploadPhotoFromUrl(photoUrl);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.printStackTrace(e);
                    }
                }

                @Override
                public void onError(UiError ex) {
                    getActivityHelper().hideLoading();
                    // show error.
                    Toast.makeText(getMainActivity(), ex.errorMessage,      Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    // ----------------------------------------------------------------------------------------------
    // 微博登录按钮
    // ----------------------------------------------------------------------------------------------
    final OnClickListener weiboLoginListener = new OnClickListener() {

        // Builds a new SsoHandler on each click and keeps it in mSsoHandler. Its authorize call
        // delivers the token bundle to the listener below, which drives the rest of the Weibo
        // flow.
        void loginWeibo() {
            // 创建授权认证信息
            mSsoHandler = new SsoHandler(MeEditorMyPhotoActivity.this, getWeiboAuth());

            // 单击登录按钮之后，SSO授权
            mSsoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete(Bundle values) {
                    // 从 Bundle 中解析 Token
                    String accessToken = values.containsKey("access_token") ? values.getString("access_token") : null;
                    String expiresIn = values.containsKey("expires_in") ? values.getString("expires_in") : null;
                    // A missing uid becomes 0, which the check further down treats as a failed
                    // authorization. A uid string that is not numeric makes Long.valueOf throw a
                    // NumberFormatException.
                    long weiboUid = values.containsKey("uid") ? Long.valueOf(values.getString("uid")) : 0;
                    WeiboConnect.mAccessToken = accessToken;
                    WeiboConnect.mWeiboUid = weiboUid;

                    // 设置过期时间
                    WeiboConnect.setExpiresIn(expiresIn);

                    // The token is saved and the profile fetched only when the token is non-empty
                    // and the uid is positive. Otherwise the callback ends quietly, after the
                    // static WeiboConnect fields have already been set.
                    if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken) && weiboUid > 0) {
                        // 保存授权者信息
                        WeiboConnect.keepAccessToken(getApplicationContext(), getCurrentUser().uid);
                        // The server is told the Weibo uid only when it differs from the one on
                        // the profile. For example, a stored 0 and a new 12345 triggers
                        // updateWeiboUid, while an equal uid skips the call.
                        if (user.weiboUid != weiboUid) {
                            user.weiboUid = weiboUid;
                            getAppService().updateWeiboUid(user.weiboUid, null);
                        }
                        getActivityHelper().showLoading();

                        // 获取新浪微博账号信息
                        WeiboConnect.getMyWeiboInfo(getMainActivity(), new RequestListener() {
                            @Override
                            public void onComplete(String response) {
                                getActivityHelper().hideLoading();
                                try {
                                    // sync user icon from sina
                                    JSONObject json = new JSONObject(response);
                                    // Reads avatar_hd with an empty default. An empty URL makes
                                    // uploadPhotoFromUrl return without doing anything.
                                    String photoUrl = JSONUtils.getString(json, "avatar_hd", "").trim();
                                    uploadPhotoFromUrl(photoUrl);
                                } catch (Exception e) {
                                    LogUtils.printStackTrace(e);
                                }
                            }

                            @Override
                            public void onWeiboException(WeiboException e) {
                                getActivityHelper().hideLoading();
                                LogUtils.printStackTrace(e);
                            }
                        });
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    // A failed authorization shows a toast and logs the exception. Cancelling
                    // shows nothing.
                    Toast.makeText(getMainActivity(), R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
                    LogUtils.printStackTrace(e);
                }
            });
        }

        @Override
        public void onClick(final View view) {
            loginWeibo();
        }
    };

    // ---------------------------------------------------------------
    // 微信登录
    // ---------------------------------------------------------------
    private final OnClickListener weixinLoginListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            // 微信注册登录调用
            final IWXAPI iwxapi = WeiXin.getInstance(getMainActivity()).iwxapi;
            // The WeChat result does not come back through a callback here. WXEntryActivity stores
            // the auth code, and onResume picks it up through handleWechatAuthCode. The
            // timestamped state is also kept in BIND_STATE, so it stays available after this
            // listener returns.
            final SendAuth.Req req = new SendAuth.Req();
            // 应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
            req.scope = "snsapi_userinfo";
            // 用于保持请求和回调的状态，授权请求后原样带回给第三方
            WeiXin.StateConstant.BIND_STATE = "bind_state_" + System.currentTimeMillis();
            req.state = WeiXin.StateConstant.BIND_STATE;
            boolean result = iwxapi.sendReq(req);
            // The install check runs after sendReq, so the request is always attempted. The toast
            // only adds an explanation, and the sendReq result is just logged.
            if (!iwxapi.isWXAppInstalled()) {
                // 未安装微信客户端
                Toast.makeText(getMainActivity(), "未安装该应用", Toast.LENGTH_SHORT).show();
            }
            LogUtils.v("rmt_weixin", "微信注册登录调用：sendReq = " + result);
        }
    };

    /**
     * Takes the cropped image from the result's "data" extra, which is the return-data path chosen
     * in startCropPhoto. If that is absent, it reads cameraPhotoUri, where startCropPhoto told the
     * crop to write. The bitmap is re-encoded as JPEG at quality 90, shown as a preview, and the
     * bytes are uploaded.
     */
    private void uploadBitmapFromIntent(Intent data) {
    	Bitmap bitmap = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
            	bitmap = (Bitmap) extras.getParcelable("data");
            }
        }
        // Falls back to the crop's output file. An exception is logged and an OutOfMemoryError is
        // swallowed; both leave bitmap null, which leads to the "no crop photo." toast.
        if (bitmap == null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraPhotoUri);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            } catch (OutOfMemoryError e) {
            }
        }
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            userIconView.setImageBitmap(bitmap);
            // do upload photo
            getAppService().uploadUserPhoto(bos.toByteArray(), new DelegatingCallback() {
                // handleResult writes this field and refreshRunnable reads it. It carries the
                // server's result code from the callback into the posted runnable.
                int backResult;
                @Override
                public void onStart() {
                    getActivityHelper().setStatusFromResId(R.string.text_saving);
                }

                @Override
                public void onComplete() {
                    // Once the upload completes, the current user is refreshed with a null
                    // callback, so nothing here waits on that reload.
                    getAppService().refreshCurrentUser((LoadCallback)null);
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleError(e);
                }

                @Override
                public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                    handleResult((JSONObject) result, loadState);
                }
                
                public void handleResult(JSONObject jsonObject,LoadCallback.LoadState loadState) throws Exception {
                    //结束取消
                    getActivityHelper().hideLoading();
                    //解析json
                    JSONObject jsonResulst = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    // A missing Result object becomes the empty object, and a missing back field
                    // becomes -1. So anything other than an explicit back of 0 is reported as a
                    // failure.
                    final int backResult = JSONUtils.getInt(jsonResulst,"back",-1);
                    this.backResult = backResult;
                    // Posts the cache work and the toast through mHandler. The runnable reads the
                    // backResult field assigned just above.
                    mHandler.post(refreshRunnable);
                }
                
                private Runnable refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        int resultTitle = R.string.text_update_user_photo_failure;
                        // On success the avatar is removed from memory and its cache is deleted,
                        // and the preview stays on screen. On failure the view is redrawn from the
                        // profile's avatarUrl, replacing the preview set before the upload.
                        if( backResult == 0 ){
                            resultTitle = R.string.text_update_user_photo_successful;
                             //数据本地化之覆盖
                            mUserIconImageLoader.removeAvatarFromMemory(getCurrentUser().uid, getCurrentUser().avatarUrl);
                            mUserIconImageLoader.deleteAvatarCache(getCurrentUser().uid);  
                        }else{
                            mUserIconImageLoader.showAvatarDefaultRefresh(userIconView, user.uid, user.avatarUrl, true);
                        }
                        //执行后显示信息
                        Toast.makeText(getMainActivity(),resultTitle,Toast.LENGTH_SHORT).show();
                    } 
                };
                
            });
        } else {
            Toast.makeText(this, "no crop photo.", Toast.LENGTH_SHORT).show();
        }
    }
    
	/**
	 * Must run after the content view is set, because every reference here comes from
	 * findViewById. The avatar, gallery and camera views route to this activity's onClick; the
	 * three social rows get their own listeners.
	 */
	public void initViews() {
	    //设置标题栏
	    getNavigationBarHelper().titleLabel.setText(R.string.text_me_activity_editor_profile_title);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navLeft.setOnClickListener(finishClickListener);
        getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRightLayout.setVisibility(View.GONE);
	    
		userIconView = (ImageView) findViewById(R.id.user_icon);
		useWechatLayout = (LinearLayout) findViewById(R.id.ln_profile_use_wechat);
		useQqLayout = (LinearLayout) findViewById(R.id.ln_profile_use_qq);
		useWeiboLayout = (LinearLayout) findViewById(R.id.ln_profile_use_weibo);
		useGalleryLayout = (LinearLayout) findViewById(R.id.ln_profile_use_gallery);
		usePhotoLayout = (LinearLayout) findViewById(R.id.ln_profile_use_photo);
		userIconView.setOnClickListener(this);
		useWechatLayout.setOnClickListener(weixinLoginListener);
		useQqLayout.setOnClickListener(qqLoginListener);
		useWeiboLayout.setOnClickListener(weiboLoginListener);
		useGalleryLayout.setOnClickListener(this);
		usePhotoLayout.setOnClickListener(this);
	}
	
    private static Uri cameraPhotoUri;
    
    private static File cameraPhotoFile;
    /**
     * Creates a cache file named after the current millisecond and stores it, with its file Uri,
     * in the static fields that onActivityResult checks for request 202. The camera gets a
     * provider Uri for the same file from CameraFileProvider.outputUri, while cameraPhotoUri keeps
     * the plain file Uri.
     */
    void startCameraCapture() {
        cameraPhotoFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
        cameraPhotoUri = Uri.fromFile(cameraPhotoFile);

        // 调用系统相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 拍照保存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.outputUri(cameraPhotoFile));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 202);
    }
    
    /**
     * Opens a picker over external images. The chosen Uri comes back in data.getData() under
     * request 204 and goes straight to cropping.
     */
    void startGalleryPick() {
        // 功能：从相册获取图标方法
        // 说明：调用系统相册
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 204);
    }

    /**
     * Asks the crop activity for a 1:1 crop scaled to 600 by 600 as JPEG, with face detection off.
     * The result arrives in onActivityResult under request 203.
     */
    public void startCropPhoto(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // For the brand and SDK level 13 matched here, the crop returns the bitmap inline in the
        // result's data extra. Every other device gets return-data false and writes to a new cache
        // file. That file's Uri replaces cameraPhotoUri, so uploadBitmapFromIntent reads the
        // cropped output rather than the camera shot.
        if (("samsung".equalsIgnoreCase(Build.BRAND) && 13 == Build.VERSION.SDK_INT)) {
            intent.putExtra("return-data", true);
        } else {
            intent.putExtra("return-data", false);
            cameraPhotoFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
            cameraPhotoUri = Uri.fromFile(cameraPhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
        }
        // FLAG_GRANT_READ_URI_PERMISSION lets the crop activity read the input Uri, such as the
        // provider Uri passed on from the camera flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 203);
    }

    /**
     * Returns quietly on an empty URL, a failed download or zero bytes. Otherwise it downloads the
     * whole image within this call and decodes a preview sized to userIconView's current width and
     * height. It then uploads the downloaded bytes as they are, unlike the crop path, which
     * re-encodes to JPEG first.
     */
    public void uploadPhotoFromUrl(final String photoUrl) {
        if (StringUtils.isNotEmpty(photoUrl)) {
            // download image file
            byte[] data = null;
            try {
                data = IOUtils.getByteArrayData(photoUrl);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }

            if (data != null && data.length > 0) {
                // refresh display after login
                Bitmap bitmap = IOUtils.decodeBitmap(data, userIconView.getWidth(), userIconView.getHeight());
                userIconView.setImageBitmap(bitmap);
                
                // 上传头像到服务器
                getAppService().uploadUserPhoto(data, new DelegatingCallback() {
                    // Handles the upload result the same way as in uploadBitmapFromIntent.
                    // backResult carries the server's code into refreshRunnable, and anything but
                    // back 0 counts as a failure.
                    int backResult;
                    @Override
                    public void onStart() {
                        getActivityHelper().setStatusFromResId(R.string.text_saving);
                    }

                    @Override
                    public void onComplete() {
                        getAppService().refreshCurrentUser((LoadCallback)null);
                    }

                    @Override
                    public void onError(Exception e) {
                        getActivityHelper().handleError(e);
                    }

                    @Override
                    public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                        handleResult((JSONObject) result, loadState);
                    }
                    
                    public void handleResult(JSONObject jsonObject,LoadCallback.LoadState loadState) throws Exception {
                        // 结束取消
                        getActivityHelper().hideLoading();
                        // 解析json
                        JSONObject jsonResulst = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                        final int backResult = JSONUtils.getInt(jsonResulst,"back",-1);
                        this.backResult = backResult;
                        mHandler.post(refreshRunnable);
                    }
                    
                    private Runnable refreshRunnable = new Runnable() {
                        @Override
                        public void run() {
                            int resultTitle = R.string.text_update_user_photo_failure;
                            // Success evicts the memory copy and deletes the avatar cache. Failure
                            // redraws the old avatarUrl over the downloaded preview.
                            if( backResult == 0 ){
                                resultTitle = R.string.text_update_user_photo_successful;
                                 //数据本地化之覆盖
                                mUserIconImageLoader.removeAvatarFromMemory(getCurrentUser().uid, getCurrentUser().avatarUrl);
                                mUserIconImageLoader.deleteAvatarCache(getCurrentUser().uid);  
                            }else{
                                mUserIconImageLoader.showAvatarDefaultRefresh(userIconView, user.uid, user.avatarUrl, true);
                            }
                            //执行后显示信息
                            Toast.makeText(getMainActivity(),resultTitle,Toast.LENGTH_SHORT).show();
                        } 
                    };
                    
                });
            }
        }
    }

    /**
     * Draws the avatar from the profile captured in onCreate. onCreate sets user before calling
     * this.
     */
    public void loadUserIcon() {
        mUserIconImageLoader.showAvatarDefaultRefresh(userIconView, this.user.uid, this.user.avatarUrl, true);
    }
    
    /**
     * 获取微信的个人用户头像
     * 
     * @param accessToken 微信授权得到的 access_token
     */
    public void fetchWechatProfileIcon(final String accessToken) {
        // Passes user.weixinOpenId along with the token. The headimgurl from the response goes to
        // uploadPhotoFromUrl, where an empty value ends the flow.
        WeiXin.getInstance(this).doGetUserProfileIcon(accessToken, user.weixinOpenId, new DelegatingCallback() {
            public void handleResult(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
                String photoUrl = JSONUtils.getString(jsonObject, "headimgurl", "").trim();
                uploadPhotoFromUrl(photoUrl);
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleError(e);
            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                handleResult((JSONObject) result, loadState);
            }
        });
    }
    
    /**
     * Runs on every resume but acts only when WXEntryActivity has left a non-empty lastAuthCode.
     * The code is cleared before the exchange, so a later resume cannot use it a second time.
     */
    public void handleWechatAuthCode() {
        // 微信登录后，需要用授权得到的auth_code换取access_token
        if (StringUtils.isNotEmpty(WXEntryActivity.lastAuthCode)) {
            String authCode = WXEntryActivity.lastAuthCode;
            WXEntryActivity.lastAuthCode = null;
            WeiXin.getInstance(this).doGetAccessToken(authCode, new DelegatingCallback() {
                public void handleResult(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
                    // openid为用户标识
                    String openId = JSONUtils.getString(jsonObject, "openid", "").trim();
                    String accessToken = JSONUtils.getString(jsonObject, "access_token", "").trim();
                    // Both branches assign the openId locally. Only an openId that is empty or
                    // differs from the stored one is also sent through updateWeixinOpenId.
                    if (StringUtils.isNotEmpty(openId) && openId.equals(getCurrentUser().weixinOpenId)) {
                        getCurrentUser().weixinOpenId = openId;
                    } else {
                        getCurrentUser().weixinOpenId = openId;
                        // 更新该openId到我在服务端的资料
                        getAppService().updateWeixinOpenId(openId,null);
                    }
                    // The access token from this exchange is the one used to read the WeChat head
                    // image URL.
                    fetchWechatProfileIcon(accessToken);
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleError(e);
                }

                @Override
                public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                    handleResult((JSONObject) result, loadState);
                }
            });
        }
    }
    
    @Override
    public void onClick(View view) {
		// Handles the three views that initViews wired to this activity. The avatar opens a
		// full-size viewer with the current avatar URL; the other two start the gallery or camera
		// flow.
		switch ( view.getId() ) {
            case R.id.user_icon:
                // 查看个人大图 
            	Intent intent = new Intent(getMainActivity(), LookImageActivity.class);
            	intent.putExtra("extra_imageUrl", getCurrentUser().avatarUrl);
            	startActivity(intent);
                break;
            case R.id.ln_profile_use_gallery:
            	startGalleryPick();
                break;
            case R.id.ln_profile_use_photo:
            	// 调用系统相机
            	startCameraCapture();
                break;
            default:
                break;
		}
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the content view before super.onCreate and before initViews, which looks up all its
		// views from this layout.
		super.setContentView(R.layout.me_editor_myprofile);
		super.onCreate(savedInstanceState);
		
		this.user = getCurrentUser();

		// 初始化控件
		initViews(); 

		// 加载用户头像
		loadUserIcon();
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		// Tells the base class to slide this screen out to the right when it finishes.
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Chains the photo flows: 202 (camera) and 204 (gallery) both lead to startCropPhoto, and
        // 203 (crop) leads to the upload. Any result other than RESULT_OK, such as the user
        // cancelling, ends the chain with no message.
        switch (requestCode) {
            // 拍照
            case 202:
                // The file is checked because an OK result alone does not show the image was
                // saved; a missing file gets a toast. cameraPhotoFile is static, so it is still
                // set here even if this activity instance was recreated while the process lived.
                if (RESULT_OK == resultCode && cameraPhotoFile != null) {
                    if (cameraPhotoFile.exists()) {
                    	startCropPhoto(CameraFileProvider.outputUri(cameraPhotoFile));
                    } else {
                        Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // 从相册选择
            case 204:
                if (RESULT_OK == resultCode) {
                    // The Uri the picker returns in data is handed to the crop unchanged.
                    startCropPhoto(data.getData());
                }
                break;
            // 裁剪完成
            case 203:
                if (RESULT_OK == resultCode) {
                    uploadBitmapFromIntent(data);
                }
                break;
            default:
                break;
        }
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down finishes with RESULT_OK and returns true to consume the event. Back on
        // key-up, and every other key, go to the superclass.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                	setResult(RESULT_OK);
                    finish();
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
	
	@Override
	protected void onResume() {
	    // WeChat authorization finishes in another activity, so returning to this screen is where
	    // any auth code it stored gets used.
	    super.onResume();
	    //执行用户选择微信登录后的操作
	    handleWechatAuthCode();
	}
	
}
