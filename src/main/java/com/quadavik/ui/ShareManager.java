/*
 * Wraps sharing from one activity to WeChat, Weibo, QQ Qzone, LinkedIn and email behind one object
 * that holds the activity, its handler and the WeChat API wrapper. Most share methods first call
 * ShareHelper.shareUrl with a content tag, a channel tag, an id and a category. They build and
 * send the platform message only inside the ShareCallback.geted callback, using the link it
 * supplies. Several Weibo shares go through checkWeiboSessionThen: they either send at once or
 * start single sign-on and run themselves again once authorization succeeds. Two render methods
 * draw an off-screen layout into a cached JPEG, record its path in cachedImagePath and post a
 * callback, after which loadSharedImage reads that file back.
 */
package com.quadavik.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.CacheLoader;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.image.AvatarLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享管理类，将所有的分享统一管理
 */
public final class ShareManager {

    /**
     * Handler taken from the activity at construction. It is passed to every ShareHelper.shareUrl
     * call and is used to post render callbacks and some Weibo result toasts, so whatever is
     * posted runs on that handler's thread.
     */
    private Handler handler;
    /**
     * Owning activity. It supplies strings, resources, the loading and status helper, the SSO
     * handler slot and the Tencent instance, and it is the context for every SDK call in this
     * class.
     */
    private AbstractBaseActivity activity;
    /**
     * WeChat wrapper from WeiXin.getInstance. Its iwxapi field serves both the install check and
     * every sendReq here.
     */
    private WeiXin weixin;
    /**
     * Path of the most recently rendered share card. renderSdrCardImage and
     * renderQrcodeCardAndShare write it from their background tasks, and loadSharedImage reads it.
     * It stays null until one render has run. Both renders write this one field, so whichever ran
     * last decides what loadSharedImage returns.
     */
    private String cachedImagePath;

    /**
     * Decorator for Weibo request listeners. It forwards both outcomes to the wrapped listener,
     * which may be null. On failure it may first clear the stored Weibo session. As an inner class
     * it uses the enclosing activity to find the current user.
     */
    public final class WeiboCallback implements RequestListener {
        /**
         * Wrapped listener. Null is allowed and only skips forwarding.
         */
        RequestListener callback;

        public WeiboCallback(RequestListener callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(String response) {
            if (callback != null) {
                callback.onComplete(response);
            }
        }

        /**
         * The exception message is parsed as a JSON body, and a missing error_code reads as 0,
         * which lies outside the range. Codes 21301 through 21327 inclusive clear the saved
         * session of the current app user, so the next WeboConnect.isSessionValid check fails and
         * authorization starts again. For example, 21315 clears the session, while 21300 and 21328
         * do not.
         */
        @Override
        public void onWeiboException(WeiboException e) {
            try {
                int errorCode = JSONUtils
                        .getInt(new JSONObject(e.getMessage()), "error_code", 0);
                if (errorCode >= 21301 && errorCode <= 21327) {
                    WeiboConnect.clear(activity, activity.getCurrentUser().uid);
                }
            } catch (JSONException ex) {
                LogUtils.printStackTrace(ex);
            }

            // Forwarding happens after any session clearing, so the caller's listener sees the
            // session already cleared.
            if (callback != null) {
                callback.onWeiboException(e);
            }
        }
    }

    /**
     * Everything later is taken from this activity: the handler, the WeChat instance and every
     * string and SDK context. Nothing is reloaded if the activity changes, so one manager belongs
     * to one live activity.
     */
    public ShareManager(AbstractBaseActivity activity) {
        this.activity = activity;
        this.handler = activity.mHandler;
        this.weixin = WeiXin.getInstance(activity);
    }

    /**
     * 对微信分享视图，在资源支持的情况下，尽量使用多张图，显示更加易懂直观
     * 
     * @param context
     * @param bundle
     * @param imageUrls
     */
    public static final void putImageUrls(Context context, Bundle bundle, String... imageUrls) {
        // Keeps only the non-empty URLs, in order; a null or empty varargs array leaves the list
        // empty.
        final ArrayList<String> finalImageUrls = new ArrayList<String>();
        if (imageUrls != null && imageUrls.length > 0) {
            for (String url : imageUrls) {
                if (StringUtils.isNotEmpty(url)) {
                    finalImageUrls.add(url);
                }
            }
        }

        // An empty list gets the fallback from the text_share_tencent_qq_qzone_images resource, so
        // the bundle always carries at least one entry. For example, ("", "u") gives [u], and
        // calling with no URLs gives [fallback].
        if (finalImageUrls.isEmpty()) {
            finalImageUrls.add(context.getString(R.string.text_share_tencent_qq_qzone_images));
        }

        // Stored as a string array list under imageUrl, replacing any earlier value under that
        // key. The Qzone methods here call this right before shareToQzone.
        bundle.putStringArrayList("imageUrl", finalImageUrls);
    }

    /**
     * 分享产品信息到微博
     * 
     * @param category
     * @param content
     * @param pictureV
     * @param picture
     * @param groupId
     * @param productId
     */
    private void shareProductToWeibo(final String category, final String content,
            final ImageView pictureV, final Bitmap picture, final int groupId, final long productId) {
        // Long product link built from the API base URL and groupId; for groupId 42 it ends in
        // /product/42. shareUrl receives productId as its id, not groupId.
        final String url = ApiClient.baseUrl + "/product/" + groupId;

        // Client-app share: once shareUrl supplies the short link, a message with text, image and
        // webpage parts goes to the Weibo app through getWeiboApi().sendRequest. If no bitmap can
        // be found, nothing is sent and nothing is reported.
        ShareHelper.shareUrl(getActivityHelper(), "product", "wb", productId, url, category,
                new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String shortUrl) {
                        // 如果是图片微博，需要构造bitmap
                        Bitmap realPicture = null;
                        // Prefers the bitmap currently shown in pictureV. A TransitionDrawable is
                        // first replaced by its getCurrent() result. Only a BitmapDrawable yields
                        // a bitmap; any other drawable leaves realPicture null.
                        if (pictureV != null) {
                            Drawable drawable = pictureV.getDrawable();
                            if (drawable instanceof TransitionDrawable) {
                                drawable = ((TransitionDrawable) drawable).getCurrent();
                            }

                            if (drawable instanceof BitmapDrawable) {
                                realPicture = ((BitmapDrawable) drawable).getBitmap();
                            }
                        }

                        // 如果上面的对象为空，那么试图取编码的分享对象
                        if (realPicture == null) {
                            // Falls back to the bitmap passed in. When both sources are null, the
                            // whole send is skipped silently.
                            realPicture = picture;
                        }
                        if (realPicture != null) {
                            // 1. 初始化微博的分享消息
                            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

                            TextObject textObject = new TextObject();
                            // The text part is content placed at {0} of a fixed template.
                            textObject.text = MessageFormat.format("推荐【{0}】  分享自 @示例应用 ",
                                    content);
                            weiboMessage.textObject = textObject;

                            ImageObject imageObject = new ImageObject();
                            imageObject.setImageObject(realPicture);
                            weiboMessage.imageObject = imageObject;

                            WebpageObject webpageObject = new WebpageObject();
                            // identify gets a fresh GUID on each send, so every webpage object
                            // carries its own identifier.
                            webpageObject.identify = Utility.generateGUID();
                            webpageObject.title = content;
                            webpageObject.description = MessageFormat.format("推荐【{0}】", content);
                            // The thumbnail comes from the same picture. IOUtils.getBitmapData
                            // encodes it, and IOUtils.decodeBitmap decodes it again with 100 and
                            // 100 as size arguments, so the full image and the thumbnail share one
                            // source.
                            webpageObject.setThumbImage(IOUtils.decodeBitmap(IOUtils.getBitmapData(realPicture),
                                    100, 100));
                            // The link target is the short URL from shareUrl, not the long product
                            // URL built above.
                            webpageObject.actionUrl = shortUrl;
                            webpageObject.defaultText = "网页链接";
                            weiboMessage.mediaObject = webpageObject;

                            // 3. 发送请求消息到微博，唤起微博分享界面
                            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                            request.transaction = String.valueOf(System.currentTimeMillis());
                            request.multiMessage = weiboMessage;

                            // The request goes out through the lazily created API instance. The
                            // app key is registered the first time that instance is created.
                            getWeiboApi().sendRequest(activity, request);
                        }
                    }

                }, handler);
    }

    /**
     * Created on first use by getWeiboApi; null until then.
     */
    private IWeiboShareAPI weiboApi = null;

    /**
     * Synchronized lazy initialisation: the first caller creates the Weibo share API with the app
     * key and registers the app, and later callers get the same instance. So registerApp runs at
     * most once per ShareManager.
     */
    public synchronized IWeiboShareAPI getWeiboApi() {
        if (weiboApi == null) {
            // 实例化分享的接口
            weiboApi = WeiboShareSDK.createWeiboAPI(activity, WeiboConnect.WEIBO_KEY);
            weiboApi.registerApp();
        }
        return weiboApi;
    }

    /**
     * With a valid stored Weibo session for the current user, the share happens at once. Otherwise
     * a new SsoHandler replaces any handler already on the activity and authorization starts. The
     * share runs only if authorization returns a non-empty token and a positive Weibo uid; cancel
     * and errors end the flow with nothing shared.
     */
    public final void shareProductToWeiboWithAuth(final String category, final String content,
            final ImageView pictureV, final Bitmap picture, final int groupId, final long productId) {
        if (WeiboConnect.isSessionValid(activity, getCurrentUser().uid)) {
            shareProductToWeibo(category, content, pictureV, picture, groupId, productId);
        } else {
            activity.mSsoHandler = new SsoHandler(activity, activity.getWeiboAuth());
            activity.mSsoHandler.authorize(new WeiboAuthListener() {

                @Override
                public void onComplete(Bundle values) {
                    // Missing keys become null. A missing uid becomes "0", which parses to 0 and
                    // fails the uid > 0 check below, so nothing is stored or shared. A non-numeric
                    // uid string throws from Long.valueOf.
                    String token = values.containsKey("access_token") ? values
                            .getString("access_token") : null;
                    String expiresIn = values.containsKey("expires_in") ? values
                            .getString("expires_in") : null;
                    long uid = Long.valueOf(values.containsKey("uid") ? values.getString("uid")
                            : "0");
                    // Token, Weibo uid and expiry are set on WeiboConnect's static fields first.
                    // keepAccessToken is called only after that, and it is keyed by the app user's
                    // uid, not the Weibo uid.
                    WeiboConnect.mAccessToken = token;
                    WeiboConnect.mWeiboUid = uid;
                    WeiboConnect.setExpiresIn(expiresIn);
                    if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken) && uid > 0) {
                        WeiboConnect.keepAccessToken(activity, getCurrentUser().uid);

                        shareProductToWeibo(category, content, pictureV, picture, groupId,
                                productId);
                        // 如果发现当前登录用户并未授权微博登录，那么将其授权id更新
                        if (getCurrentUser().weiboUid != uid) {
                            // The in-memory profile is updated before loadUser is called with the
                            // new Weibo uid and a null callback, so this code does not observe the
                            // result of that load.
                            getCurrentUser().weiboUid = uid;
                            getDataService().loadUser(getCurrentUser().weiboUid, null);
                        }
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onWeiboException(WeiboException e) {
                    LogUtils.printStackTrace(e);
                }
            });
        }
    }

    /**
     * Posts a status through the Weibo web API instead of the client app. Unlike
     * shareProductToWeibo, imageUrl is handed to shareUrl as the long link, and the optional
     * bitmap becomes the pic parameter.
     */
    public void shareProductToWeiboWithListener(final String category,
            final String content, String imageUrl, final Bitmap bitmap, final long productId,
            final RequestListener listener) {
        ShareHelper.shareUrl(getActivityHelper(), "product", "wb", productId, imageUrl, category,
                new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String url) {
                        // status is content followed by the text_share_to_linkedin_qq_weibo string
                        // formatted with the short URL.
                        WeiboParameters requestParams = new WeiboParameters(WeiboConnect.WEIBO_KEY);
                        requestParams
                                .put("status",
                                        content
                                                + activity
                                                        .getString(
                                                                R.string.text_share_to_linkedin_qq_weibo,
                                                                url));
                        if (bitmap != null) {
                            requestParams.put("pic", bitmap);
                        }

                        // readAccessToken loads the stored token for the current app user into
                        // WeiboConnect.mAccessToken. That static value, whatever it holds after
                        // the read, is copied into the request.
                        WeiboConnect.readAccessToken(activity, getCurrentUser().uid);
                        requestParams.put("access_token", WeiboConnect.mAccessToken);
                        // Results pass through WeiboCallback, so an error code in the auth range
                        // clears the session before listener, which may be null, is told.
                        WeiboConnect.shareStatusesUpdate(activity, requestParams, new WeiboCallback(
                                listener));
                    }
                }, handler);
    }

    /**
     * 渲染供需分享卡片
     * 
     * @param callback
     */
    public void renderSdrCardImage(final Runnable callback) {
        // Shows the loading indicator and inflates the card layout on the calling thread. Binding,
        // layout, drawing and the file write all happen in the task given to runOnBackstageThread.
        // That task hides loading at its end, then posts callback to handler, where
        // loadSharedImage can read the result.
        activity.getActivityHelper().showLoading();

        final View layout = activity.getLayoutInflater().inflate(R.layout.drawview_supply_layout,
                null);

        getDataService().runOnBackstageThread(new Runnable() {

            @Override
            public void run() {
                // Each value comes from a fresh getCurrentUser() call. supplyText, demandText and
                // recruitText are trimmed, so the profile must hold non-null values for them.
                String userProfileName = getCurrentUser().chineseName;
                String userProfileSide = getCurrentUser().city;
                String userProfileCompany = getCurrentUser().company;
                String userProfileJob = getCurrentUser().job;
                String userSupplyTxt = getCurrentUser().supplyText.trim();
                String userDemandTxt = getCurrentUser().demandText.trim();
                String userRecruitTxt = getCurrentUser().recruitText.trim();
                int userRecruitType = getCurrentUser().recruitType;
                String pictureUrl = getCurrentUser().avatar;
                DisplayUtil.dip2px(78.0F, activity.getResources().getDisplayMetrics().density);

                long userId = getCurrentUser().uid;
                String userPictrueUrl = getCurrentUser().avatar;

                // Fixed cache file name: each render deletes and rewrites the same file, so a new
                // card replaces the previous one.
                File imageFile = activity.getAppService().getCacheFile(
                        "/share/temp_share_my_sdr_image.jpg");
                if (imageFile.exists()) {
                    imageFile.delete();
                }

                // The path is recorded before the file is written. If opening the file below
                // fails, no file exists (an old one was deleted above), and loadSharedImage
                // returns null.
                cachedImagePath = imageFile.getPath();
                RelativeLayout shareLayout = (RelativeLayout) layout.findViewById(R.id.shareLayout);

                TextView userProfileNameV = (TextView) layout.findViewById(R.id.supply_user_name_txt);
                userProfileNameV.setText(userProfileName);

                TextView userProfileSideV = (TextView) layout.findViewById(R.id.supply_user_side_txt);
                userProfileSideV.setText(userProfileSide);

                TextView userProfileCompanyV = (TextView) layout.findViewById(R.id.supply_user_company_txt);
                userProfileCompanyV.setText(userProfileCompany);

                TextView userProfileJobV = (TextView) layout.findViewById(R.id.supply_user_job_txt);
                userProfileJobV.setText(userProfileJob);

                TextView userSupplyTxtTxt = (TextView) layout.findViewById(R.id.user_supply_txt);
                userSupplyTxtTxt.setText(userSupplyTxt);

                TextView userDemandTxtTxt = (TextView) layout.findViewById(R.id.user_demand_txt);
                userDemandTxtTxt.setText(userDemandTxt);

                TextView userRecruitTxtTxt = (TextView) layout.findViewById(R.id.user_recruit_txt);
                userRecruitTxtTxt.setText(userRecruitTxt);

                TextView lableRecruitTxt = (TextView) layout.findViewById(R.id.lable_recruit);
                // recruitType 1 labels the section with text_apply_for; any other value uses
                // text_recruit. The same value picks 求职 or 招聘 in the text shares further down.
                lableRecruitTxt
                        .setText(userRecruitType == 1 ? R.string.text_apply_for
                                : R.string.text_recruit);

                ImageView userSupplyImage = (ImageView) layout
                        .findViewById(R.id.user_supply_image);
                // The avatar is set by URI from AvatarLoader.toAvatarUrl(userId, avatar). The
                // bitmap drawn below holds whatever the ImageView has resolved by the time draw
                // runs.
                String avatarUrl = AvatarLoader.toAvatarUrl(userId, userPictrueUrl);
                userSupplyImage.setImageURI(Uri.parse(avatarUrl));

                // The layout is given a fixed 440-pixel width, the same width as the bitmap
                // created below.
                layout.setLayoutParams(new RelativeLayout.LayoutParams(440,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                // measure(0, 0) passes MeasureSpec.UNSPECIFIED on both axes, so the view reports
                // its content size. layout then places it at the origin with that size, which
                // gives draw real bounds; without these two calls the views would have zero size.
                layout.measure(0, 0);
                layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

                // Height is read from shareLayout after layout, so the card grows with its text.
                // ARGB_4444 uses two bytes per pixel; a 440 by 800 card, for example, needs
                // 704,000 bytes.
                Bitmap drawViewBmp = Bitmap.createBitmap(440, shareLayout.getHeight(),
                        Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(drawViewBmp);
                layout.draw(canvas);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();

                // Creates the share cache directory if it is missing, before the stream is opened.
                imageFile.getParentFile().mkdirs();

                try {
                    // JPEG at quality 90. The stream is closed only when compress returns
                    // normally, and failures are only printed, so callback still runs when no
                    // usable file was written.
                    FileOutputStream out = new FileOutputStream(imageFile);
                    drawViewBmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The bitmap is recycled once written, since only the file is used afterwards.
                // System.gc only requests a collection.
                drawViewBmp.recycle();

                System.gc();

                activity.getActivityHelper().hideLoading();

                // callback is posted only after loading is hidden; a null callback simply ends the
                // task.
                if (callback != null) {
                    handler.post(callback);
                }
            }
        });
    }

    /**
     * Sets a sharing status, then builds a LinkedIn update from the user's supply, demand and
     * recruit texts plus a short link. No token check is made here, unlike shareStatusToLinkedIn
     * and shareSgqToLinkedIn. Both the success and error callbacks clear the indicator and show a
     * toast.
     */
    public void shareSdrToLinkedIn(final String category) {
        activity.getActivityHelper().setStatusFromResId(R.string.text_shareing);
        ShareHelper.shareUrl(getActivityHelper(), "sgq", "lin", getCurrentUser().uid,
                category, new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String url) {
                        // Text order: the prefix string, the short URL, then one line each for
                        // non-empty supply (卖:), demand (买:) and recruit text. Recruit is labelled
                        // 求职: for recruitType 1 and 招聘: otherwise. An empty section adds no line;
                        // for example, only supply text gives prefix, URL and one 卖: line.
                        StringBuilder shareToLinedInText = new StringBuilder(
                                activity.getString(R.string.text_share_sdr_to_tencent_qq_qzone));

                        shareToLinedInText.append(url);
                        if (StringUtils.isNotEmpty(getCurrentUser().supplyText)) {
                            shareToLinedInText.append("\n").append("卖:")
                                    .append(getCurrentUser().supplyText);
                        }
                        if (StringUtils.isNotEmpty(getCurrentUser().demandText)) {
                            shareToLinedInText.append("\n").append("买:")
                                    .append(getCurrentUser().demandText);
                        }
                        if (StringUtils.isNotEmpty(getCurrentUser().recruitText)) {
                            shareToLinedInText
                                    .append("\n")
                                    .append(getCurrentUser().recruitType == 1 ? "求职:" : "招聘:")
                                    .append(getCurrentUser().recruitText);
                        }

                        String shareTitle = shareToLinedInText.toString();

                        String appName = activity.getString(R.string.app_name).trim();
                        LinkedInConnect.getInstance().shareContentToLinkedIn(activity, appName, "",
                                shareTitle, url, "", new DelegatingCallback() {

                                    // onFinish forwards here after casting the result to
                                    // JSONObject. Success hides loading and shows the success
                                    // toast.
                                    public void onShareFinished(JSONObject jso,
                                            LoadCallback.LoadState loadState) throws Exception {
                                        getActivityHelper().hideLoading();
                                        Toast.makeText(activity, R.string.text_share_successfully, Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        getActivityHelper().hideLoading();
                                        Toast.makeText(activity, R.string.text_share_failure, Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                    // Bridge from the generic LoadCallback result to
                                    // onShareFinished. A non-null result of another type throws
                                    // ClassCastException at this cast.
                                    @Override
                                    public void onFinish(Object result,
                                            LoadCallback.LoadState loadState) throws Exception {
                                        onShareFinished((JSONObject) result, loadState);
                                    }
                                });
                    }
                }, handler);
    }

    /**
     * 供需分享到QQ空间
     * 
     * @param category
     * @param listener
     */
    public void shareSdrToQQZone(final String category,
            final IUiListener listener) {
        // Builds the same sdr text as the LinkedIn share, but sends it as a Qzone bundle with the
        // default image list. The caller's IUiListener receives the SDK result.
        ShareHelper.shareUrl(getActivityHelper(), "sgq", "qq", getCurrentUser().uid,
                category, new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String shortUrl) {
                        String appName = activity.getString(R.string.app_name);
                        String shareTitle = activity
                                .getString(R.string.text_share_sdr_to_qqzone_title);

                        StringBuilder content = new StringBuilder();
                        content.append(activity.getString(R.string.text_share_sdr_to_tencent_qq_qzone));
                        content.append(shortUrl);

                        if (StringUtils.isNotEmpty(getCurrentUser().supplyText)) {
                            content.append("\n").append("卖:").append(getCurrentUser().supplyText);
                        }

                        if (StringUtils.isNotEmpty(getCurrentUser().demandText)) {
                            content.append("\n").append("买:").append(getCurrentUser().demandText);
                        }

                        if (StringUtils.isNotEmpty(getCurrentUser().recruitText)) {
                            content.append("\n")
                                    .append(getCurrentUser().recruitType == 1 ? "求职:" : "招聘:")
                                    .append(getCurrentUser().recruitText);
                        }

                        final Bundle params = new Bundle();
                        // req_type 1 and cflag 1 go into every Qzone bundle in this class; title,
                        // summary, targetUrl and appName change per method.
                        params.putInt("req_type", 1);
                        params.putString("title", shareTitle);
                        params.putString("summary", content.toString());
                        params.putString("targetUrl", shortUrl);
                        params.putString("appName", appName);
                        params.putInt("cflag", 1);

                        // No URLs are passed, so the image list holds only the resource fallback.
                        putImageUrls(activity, params);

                        getTencent().shareToQzone(activity, params, listener);
                    }
                }, handler);
    }

    /**
     * Shares a status message plus short link to LinkedIn, with imageUrl or a fixed default image.
     * Without a valid LinkedIn token for the current user, it returns silently once the short link
     * arrives. Both result callbacks are empty, so the user sees no outcome.
     */
    public void shareStatusToLinkedIn(final String category, final String statusMessage,
            final String imageUrl) {
        ShareHelper.shareUrl(getActivityHelper(), "status", "lin", getCurrentUser().uid,
                category, new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String url) {
                        String shareTitleC = activity.getString(
                                R.string.text_share_to_linkedin_with_update_signature,
                                statusMessage);

                        // An empty or null imageUrl falls back to a fixed static image address.
                        String imageTitle = imageUrl;
                        if (StringUtils.isEmpty(imageTitle)) {
                            imageTitle = "http://static.example/images/rmt_small.png";
                        }

                        String appName = activity.getString(R.string.app_name).trim();
                        // The short URL is appended after the formatted status text.
                        String shareTitle = shareTitleC + url;
                        // 如果token无效或者未授权登录，就不做分享
                        if (!isLinkedInTokenValid()) {
                            return;
                        }
                        LinkedInConnect.getInstance().shareContentToLinkedIn(activity, appName, "",
                                shareTitle, url, imageTitle, new DelegatingCallback() {

                                    public void onShareFinished(JSONObject jso,
                                            LoadCallback.LoadState loadState) throws Exception {

                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }

                                    @Override
                                    public void onFinish(Object result,
                                            LoadCallback.LoadState loadState) throws Exception {
                                        onShareFinished((JSONObject) result, loadState);
                                    }
                                });
                    }
                }, handler);
    }

    /**
     * 分享应用信息到微信
     * 
     * @param scene
     *            true 发送给朋友，false 分享到朋友圈
     */
    public boolean shareAppInfoToWeixin(boolean scene) {
        // The message is text_share_app_info_to_wechat formatted with the current uid times three;
        // uid 1205, for example, gives 3615.
        String message = activity.getString(R.string.text_share_app_info_to_wechat,
                getCurrentUser().uid * 3);
        boolean result = false;
        // Returns false without sending when WeChat is missing, and isWeixinInstalled shows a
        // toast in that case. Otherwise it returns the result of sendReq.
        if (isWeixinInstalled()) {
            WXTextObject textObj = new WXTextObject(message);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // true maps to 0 and false to 1. These are the values of the WeChat SDK's
            // WXSceneSession and WXSceneTimeline, so true sends to a chat and false to the
            // timeline; the other WeChat methods here use the same mapping.
            req.scene = scene ? 0 : 1;

            // 调用api接口发送数据到微信
            result = weixin.iwxapi.sendReq(req);
        }
        return result;
    }

    /**
     * 分享产品信息到LinkedIn
     * 
     * @param category
     * @param content
     * @param sgqType
     * @param productInfo
     * @param imageUrl
     * @param productId
     * @param listener
     */
    public void shareProductToLinkedIn(String category, final String content,
            final String sgqType, String productInfo, final String imageUrl,
            long productId, final LoadCallback<JSONObject> listener) {

        // productInfo is the long link for shareUrl. The short link then goes to
        // shareContentToLinkedIn together with content, sgqType and imageUrl, and the caller's
        // listener receives the LinkedIn result directly. No token check is made here.
        ShareHelper.shareUrl(getActivityHelper(), "product", "lin", productId, productInfo,
                category, new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String shortUrl) {
                        LinkedInConnect.getInstance().shareContentToLinkedIn(activity, content, "",
                                sgqType, shortUrl, imageUrl, listener);

                    }
                }, handler);
    }

    /**
     * 分享供需信息到微信
     * 
     * @param category
     * @param scene
     *            true 发送给朋友，false 分享到朋友圈
     */
    public final void shareSdrToWeixin(final String category, final boolean scene) {
        // Nothing happens when WeChat is missing. The channel tag is wx for a chat and wxq for the
        // timeline, and the same flag picks the request scene below.
        if (isWeixinInstalled()) {
            String shareType = scene ? "wx" : "wxq";
            // The uid string is encoded with Base64 flag 0 (DEFAULT), whose output ends with a
            // line break, and trim removes it before it goes into the path. For uid 123 the bytes
            // "123" encode to "MTIz", giving a link ending /sdr/MTIz/.
            String enCodeUid = Base64.encodeToString(
                    String.valueOf(getCurrentUser().uid).trim().getBytes(), 0).trim();
            final String productInfo = ApiClient.baseUrl + "/sdr/" + enCodeUid + "/";

            ShareHelper.shareUrl(getActivityHelper(), "sgq", shareType,
                    getCurrentUser().uid, productInfo, category,
                    new ShareHelper.ShareCallback() {

                        @Override
                        public void geted(String productUrl) {

                            // The profile's chineseName is trimmed, so it must be non-null. The
                            // formatted text serves as both title and description.
                            String content = activity.getString(
                                    R.string.text_share_my_sdr_to_weixin_content,
                                    getCurrentUser().chineseName.trim());
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.title = content;
                            msg.description = content;

                            // The thumbnail bytes are read directly from a raw drawable resource,
                            // with no scaling here.
                            msg.thumbData = IOUtils.readStream(activity.getResources()
                                    .openRawResource(R.drawable.group_weibo_share_icon));

                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = productUrl;
                            msg.mediaObject = webpage;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = scene ? 0 : 1;

                            // 调用api接口发送数据到微信
                            weixin.iwxapi.sendReq(req);

                        }
                    }, handler);

        }
    }

    /**
     * 分享产品信息到微信
     * 
     * @param enterpriseName
     * @param productName
     *            产品名称
     * @param productSummary
     *            产品摘要
     * @param productCompressedPictureFile
     * @param groupId
     * @param productId
     * @param scene
     *            true 发送给朋友，false 分享到朋友圈
     */
    public final void shareProductToWeixinCard(final String enterpriseName, final String productName,
            final String productSummary, final String productCompressedPictureFile,
            final int groupId, final long productId, final boolean scene) {

        if (isWeixinInstalled()) {
            String shareType = scene ? "wx" : "wxq";
            // The long link uses groupId, while productId is the id given to shareUrl. The
            // callback's productUrl parameter hides this local, so the message links to the short
            // URL.
            String productUrl = ApiClient.baseUrl + "/product/" + groupId;
            ShareHelper.shareUrl(getActivityHelper(), "product", shareType, productId, productUrl,
                    enterpriseName, new ShareHelper.ShareCallback() {

                        @Override
                        public void geted(String productUrl) {

                            WXMediaMessage msg = new WXMediaMessage();
                            msg.title = productName;
                            msg.description = productSummary;
                            // The compressed picture file is read and decoded. If that yields no
                            // bitmap, the cpp_bg2 drawable is decoded instead.
                            final byte[] bitmapData = IOUtils
                                    .getByteArrayData(productCompressedPictureFile);
                            Bitmap temp = IOUtils.decodeBitmap(bitmapData);
                            if (temp == null) {
                                temp = BitmapFactory.decodeResource(activity.getResources(),
                                        R.drawable.cpp_bg2);
                            }
                            // Thumbnail bytes come from BitmapUtils.getWxThumbData. The temporary
                            // bitmap is recycled right after, because nothing else refers to it.
                            // If even the fallback decodes to null, the message goes out without a
                            // thumbnail.
                            if (temp != null) {
                                msg.thumbData = BitmapUtils.getWxThumbData(temp);
                                temp.recycle();
                            }
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = productUrl;
                            msg.mediaObject = webpage;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = scene ? 0 : 1;

                            // 调用api接口发送数据到微信
                            weixin.iwxapi.sendReq(req);

                        }
                    }, handler);

        }

    }

    /**
     * 分享产品信息到微信朋友圈
     * 
     * @param enterpriseName
     * @param productName
     * @param productSummary
     * @param bitmap
     * @param productId
     */
    public void shareProductToWeixinImage(final String enterpriseName, final String productName,
            final String productSummary, final Bitmap bitmap, final long productId) {

        // Always targets the timeline: the channel tag is fixed to wx and the scene below to 1.
        // productName is the long-link argument for shareUrl and productSummary becomes the title.
        // A false result from sendReq shows error_do_not_open_wx.
        if (isWeixinInstalled()) {
            ShareHelper.shareUrl(getActivityHelper(), "product", "wx", productId, productName,
                    enterpriseName, new ShareHelper.ShareCallback() {

                        @Override
                        public void geted(String productUrl) {
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.title = productSummary;
                            msg.description = "";
                            if (bitmap != null) {
                                // The supplied bitmap is turned into thumbnail bytes; without one,
                                // the snspanelrmt raw resource is used. The bitmap is not recycled
                                // here, so it stays the caller's to manage.
                                msg.thumbData = BitmapUtils.getWxThumbData(bitmap);
                            } else {
                                msg.thumbData = IOUtils.readStream(activity.getResources()
                                        .openRawResource(R.drawable.snspanelrmt));
                            }

                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = productUrl;
                            msg.mediaObject = webpage;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = 1;

                            // 调用api接口发送数据到微信
                            if (!weixin.iwxapi.sendReq(req)) {
                                Toast.makeText(activity, R.string.error_do_not_open_wx,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, handler);

        }

    }

    /**
     * 分享产品信息到QQ
     * 
     * @param category
     * @param content
     * @param sgqType
     * @param productInfo
     * @param productUUID
     * @param productId
     */
    public final void shareProductToQQ(String category, final String content,
            final String sgqType, final String productInfo, String productUUID, final long productId) {

        // productUUID is the long-link argument for shareUrl. content becomes the title, sgqType
        // the summary, and productInfo the single candidate image URL; an empty productInfo falls
        // back to the default image. No listener receives the SDK result.
        ShareHelper.shareUrl(getActivityHelper(), "product", "qq", productId, productUUID, category,
                new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String shortUrl) {
                        final Bundle params = new Bundle();
                        // 此分享类型为应用界面
                        params.putInt("req_type", 1);
                        // 标题
                        params.putString("title", content);
                        // 评论
                        params.putString("summary", sgqType);
                        // 原文地址
                        params.putString("targetUrl", shortUrl);
                        // 应用名称
                        params.putString("appName", activity.getString(R.string.app_name));
                        // 是否显示发表到QQ微博
                        params.putInt("cflag", 1);

                        putImageUrls(activity, params, productInfo);

                        getTencent().shareToQzone(activity, params, null);
                    }
                }, handler);
    }

    /**
     * 分享群组到腾讯QQ
     * 
     * @param category
     * @param groupName
     * @param topicTitle
     * @param userName
     * @param topicId
     * @param listener
     */
    public final void shareGroupToQQ(String category, final String groupName,
            final String topicTitle, final String userName, final long topicId,
            final IUiListener listener) {

        // Uses the current user's uid as the share id. The title is the group-name string followed
        // by the released-from string for userName, and the topic title is the summary. The
        // caller's listener receives the Qzone result.
        ShareHelper.shareUrl(getActivityHelper(), "group", "qq", getCurrentUser().uid,
                category, new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String shortUrl) {
                        String title = activity
                                .getString(R.string.text_share_group_topic_released_from, userName);
                        String shareTitle = activity.getString(
                                R.string.text_share_group_topic_to_qq_title, groupName) + title;

                        String content = topicTitle;

                        final Bundle params = new Bundle();
                        // 此分享类型为应用界面
                        params.putInt("req_type", 1);
                        // 标题
                        params.putString("title", shareTitle);
                        // 评论
                        params.putString("summary", content);
                        // 原文地址
                        params.putString("targetUrl", shortUrl);
                        // 应用名称
                        params.putString("appName", activity.getString(R.string.app_name));
                        // 是否显示发表到QQ微博
                        params.putInt("cflag", 1);

                        putImageUrls(activity, params);

                        getTencent().shareToQzone(activity, params, listener);
                    }
                }, handler);
    }

    /**
     * 分享词条、话题信息到WX好友或朋友圈
     * 
     * @param category
     * @param groupName
     * @param topicTitle
     * @param userName
     * @param groupId
     * @param topicId
     * @param image
     * @param id
     * @param scene
     */
    public final void shareGroupToWeixinCard(final String category, final String groupName,
            final String topicTitle, final String userName, final long groupId,
            final long topicId, final int image, final long id, final boolean scene) {

        if (isWeixinInstalled()) {
            // The title is the trimmed app name directly followed by groupName.
            final String content = activity.getString(R.string.app_name_trim) + groupName;
            String topic = topicTitle;
            // Topics longer than 10 characters are cut to their first 10 plus an ellipsis; a
            // 12-character topic keeps characters 0 to 9, and one of exactly 10 stays as is. A
            // null topic is passed to the format string unchanged.
            if (topic != null && topic.length() > 10) {
                topic = topic.substring(0, 10) + "…";
            }
            final String description = activity.getString(
                    R.string.text_share_group_topic_info_to_weixin_content, topic, userName);

            String cs = scene ? "wx" : "wxq";
            // Both ids are Base64 encoded as in shareSdrToWeixin, with the trailing line break
            // trimmed, producing a link of the form baseUrl/st/<group>/<topic>/.
            String enCodeGroupId = Base64.encodeToString(String.valueOf(groupId).trim().getBytes(),
                    0).trim();
            String enCodeTopicId = Base64.encodeToString(String.valueOf(topicId).trim().getBytes(),
                    0).trim();

            final String productInfo = ApiClient.baseUrl + "/st/" + enCodeGroupId + "/"
                    + enCodeTopicId + "/";

            // The id sent to shareUrl is id, separate from the groupId and topicId used in the
            // long link.
            ShareHelper.shareUrl(getActivityHelper(), "group", cs, id, productInfo, category,
                    new ShareHelper.ShareCallback() {

                        @Override
                        public void geted(String productUrl) {

                            WXMediaMessage msg = new WXMediaMessage();
                            msg.title = content;
                            msg.description = description;

                            // image is a raw resource id; its bytes become the thumbnail
                            // unchanged.
                            msg.thumbData = IOUtils.readStream(activity.getResources()
                                    .openRawResource(image));

                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = productUrl;
                            msg.mediaObject = webpage;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = scene ? 0 : 1;

                            // 调用api接口发送数据到微信
                            weixin.iwxapi.sendReq(req);

                        }
                    }, handler);
        }
    }

    /**
     * 分享群组到微博，未授权时先授权再分享
     * 
     * @param category
     * @param groupName
     * @param bitmap
     * @param groupId
     * @param listener
     */
    public final void shareGroupToWeibo(final String category, final String groupName,
            final Bitmap bitmap, final long groupId, final RequestListener listener) {
        // checkWeiboSessionThen returns true only when a session already exists, and then the
        // share runs now. Otherwise it starts authorization and returns false. The Runnable, which
        // calls this method again with listener wrapped in a WeiboCallback, runs only after a
        // successful authorization.
        if (checkWeiboSessionThen(new Runnable[] { new Runnable() {
            public void run() {
                shareGroupToWeibo(category, groupName, bitmap, groupId, new WeiboCallback(listener));
            }
        } })) {

            ShareHelper.shareUrl(getActivityHelper(), "group", "sina", groupId, category,
                    new ShareHelper.ShareCallback() {

                        @Override
                        public void geted(String shortUrl) {
                            // Status text: text_share_weibo_txt formatted with groupName, a space,
                            // a line break, then the short URL.
                            String content = activity
                                    .getString(R.string.text_share_weibo_txt, groupName)
                                    + " " + "\n" + shortUrl;

                            WeiboParameters requestParams = new WeiboParameters(WeiboConnect.WEIBO_KEY);

                            // The picture is attached only when present and not recycled, since a
                            // recycled bitmap cannot be uploaded; otherwise a text-only status is
                            // posted.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                requestParams.put("pic", bitmap);
                            }
                            requestParams.put("status", content);

                            // Sets the sharing status; both result branches below clear it.
                            getActivityHelper().setStatusFromResId(R.string.text_shareing);
                            WeiboConnect.shareStatusesUpdate(activity, requestParams,
                                    new WeiboCallback(new RequestListener() {

                                        @Override
                                        public void onComplete(final String response) {
                                            LogUtils.println("onComplete=" + response);
                                            // UI work, hiding loading and the toast, is posted to
                                            // handler. listener is called directly on the thread
                                            // that delivered the response.
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    getActivityHelper().hideLoading();
                                                    long id = 0;
                                                    try {
                                                        // The post counts as a success when the JSON
                                                        // response has an id above 0. A missing id gives -1
                                                        // and unparsable text leaves 0, and both show the
                                                        // failure toast.
                                                        id = JSONUtils.getLong(
                                                                new JSONObject(response), "id", -1);
                                                    } catch (JSONException e) {
                                                        LogUtils.printStackTrace(e);
                                                    }
                                                    Toast.makeText(
                                                            activity,
                                                            id > 0 ? R.string.text_share_successfully
                                                                    : R.string.text_share_failure,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                            if (listener != null) {
                                                listener.onComplete(response);
                                            }
                                        }

                                        @Override
                                        public void onWeiboException(WeiboException e) {
                                            LogUtils.printStackTrace(e);
                                            getActivityHelper().hideLoading();
                                            if (listener != null) {
                                                listener.onWeiboException(e);
                                            }
                                        }

                                    }));
                        }
                    }, handler);
        }
    }

    /**
     * 渲染二维码名片并分享
     * 
     * @param category
     * @param topicTitle
     * @param topicContent
     * @param topicSource
     * @param groupId
     * @param imageResId
     * @param listener
     */
    public void renderQrcodeCardAndShare(String category, final String topicTitle,
            final String topicContent, final String topicSource, final long groupId,
            final int imageResId, final Runnable listener) {
        // Works like renderSdrCardImage, but the short link is fetched first, and the card carries
        // a title, body text, an image resource and a QR code of the link. Loading is shown before
        // shareUrl is called and hidden at the end of the background task; listener is then posted
        // to handler.
        activity.getActivityHelper().showLoading();

        final View layout = activity.getLayoutInflater().inflate(R.layout.drawview_layout, null);

        ShareHelper.shareUrl(getActivityHelper(), "qrcode", "sina", groupId, category,
                new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(final String shortUrl) {
                        getDataService().runOnBackstageThread(new Runnable() {

                            @Override
                            public void run() {
                                File imageFile = activity.getAppService().getCacheFile(
                                        "/share/temp_share_group_subject_image.jpg");
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }

                                cachedImagePath = imageFile.getPath();

                                RelativeLayout shareLayout = (RelativeLayout) layout
                                        .findViewById(R.id.shareLayout);

                                TextView titel = (TextView) layout.findViewById(R.id.draw_titel_txt);
                                // The title is topicTitle, a line break, and the released-from
                                // string formatted with topicSource.
                                String teamName = topicTitle
                                        + "\n"
                                        + activity.getString(
                                                R.string.text_share_group_topic_released_from,
                                                topicSource);
                                titel.setText(teamName);

                                TextView about = (TextView) layout.findViewById(R.id.draw_about_txt);
                                about.setText(topicContent);

                                ImageView titleImage = (ImageView) layout.findViewById(R.id.draw_title_image);
                                titleImage.setImageResource(imageResId);

                                ImageView system = (ImageView) layout.findViewById(R.id.system_image);

                                layout.setLayoutParams(new RelativeLayout.LayoutParams(640,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                                // The QR code encodes getCurrentUser().withAppId(shortUrl), with
                                // 150 as the size argument to BitmapUtils.createQRCode. It is set
                                // before measuring, so the image takes part in the layout size.
                                system.setImageBitmap(BitmapUtils.createQRCode(getCurrentUser()
                                        .withAppId(shortUrl), 150));

                                layout.measure(0, 0);
                                layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

                                // Same 440-pixel-wide ARGB_4444 drawing and JPEG write as
                                // renderSdrCardImage, but with this card's own cache file name.
                                // The two renders keep separate files and share only
                                // cachedImagePath.
                                Bitmap drawViewBmp = Bitmap.createBitmap(440, shareLayout.getHeight(),
                                        Bitmap.Config.ARGB_4444);
                                Canvas canvas = new Canvas(drawViewBmp);

                                layout.draw(canvas);

                                canvas.save(Canvas.ALL_SAVE_FLAG);
                                canvas.restore();

                                imageFile.getParentFile().mkdirs();

                                try {
                                    FileOutputStream out = new FileOutputStream(imageFile);
                                    drawViewBmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    out.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                drawViewBmp.recycle();

                                System.gc();

                                activity.getActivityHelper().hideLoading();

                                if (listener != null) {
                                    handler.post(listener);
                                }
                            }
                        });
                    }
                }, handler);
    }

    /**
     * 分享群组话题到LinkedIn
     * 
     * @param category
     * @param topicTitle
     * @param groupName
     * @param groupId
     */
    public final void shareGroupTopicToLinkedIn(String category, final String topicTitle,
            final String groupName, final long groupId) {
        // Does nothing unless topicTitle or groupName is non-empty; either one is enough.
        if (StringUtils.isNotEmpty(topicTitle) || StringUtils.isNotEmpty(groupName)) {

            ShareHelper.shareUrl(getActivityHelper(), "group", "lin", groupId, category,
                    new ShareHelper.ShareCallback() {

                        @Override
                        public void geted(final String url) {
                            // The status is set when the short link arrives. The LinkedIn call
                            // then runs on a background thread, and both callbacks clear the
                            // indicator and show a toast.
                            getActivityHelper().setStatusFromResId(R.string.text_shareing);
                            getDataService().runOnBackstageThread(new Runnable() {

                                @Override
                                public void run() {
                                    String shortShareUrl = url;
                                    String topic = topicTitle;

                                    // Same 10-character cut with an ellipsis as in
                                    // shareGroupToWeixinCard.
                                    if (topic != null && topic.length() > 10) {
                                        topic = topic.substring(0, 10) + "…";
                                    }

                                    // topic, groupName and the short link are all placed into the
                                    // title format string. The same short link is also passed as
                                    // the link argument.
                                    String shareTitle = activity
                                            .getString(
                                                    R.string.text_share_group_topic_info_to_linked_title,
                                                    topic, groupName, shortShareUrl);

                                    LinkedInConnect.getInstance().shareContentToLinkedIn(activity,
                                            shareTitle, "", "", shortShareUrl, "",
                                            new DelegatingCallback() {

                                                public void onShareFinished(JSONObject jso,
                                                        LoadCallback.LoadState loadState)
                                                        throws Exception {
                                                    getActivityHelper().hideLoading();
                                                    Toast.makeText(activity,
                                                            R.string.text_share_successfully,
                                                            Toast.LENGTH_SHORT).show();

                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    getActivityHelper().hideLoading();
                                                    Toast.makeText(activity,
                                                            R.string.text_share_failure,
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onFinish(Object result,
                                                        LoadCallback.LoadState loadState)
                                                        throws Exception {
                                                    onShareFinished((JSONObject) result, loadState);
                                                }
                                            });
                                }
                            });
                        }
                    }, handler);

        }
    }

    /**
     * 群组话题通过邮件的方式发送
     * 
     * @param category
     * @param topicTitle
     * @param topicContent
     * @param topicSource
     * @param groupId
     */
    public void shareGroupTopicByEmail(String category, final String topicTitle,
            final String topicContent, final String topicSource, final long groupId) {

        // Content longer than 10 characters is cut to 10 plus an ellipsis, for the subject only;
        // the body below uses the full topicContent.
        final String shortContent = topicContent != null && topicContent.length() > 10
                ? topicContent.substring(0, 10) + "…" : topicContent;

        ShareHelper.shareUrl(getActivityHelper(), "group", "mail", groupId, category,
                new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String url) {
                        String subject = activity.getString(
                                R.string.text_share_group_topic_info_to_email_title, topicTitle,
                                shortContent);

                        String launcher = activity.getString(R.string.app_name_trim);
                        String fromWhere = activity.getString(
                                R.string.text_share_group_topic_released_from, topicSource);
                        // topicFullContent is the trimmed app name directly followed by
                        // topicTitle, with no separator.
                        String topicFullContent = launcher + topicTitle;

                        String emailText = activity
                                .getString(R.string.text_share_email_txt, topicFullContent)
                                + "\n----" + fromWhere;

                        // Body layout: the formatted txt string, a ---- line with the source, a
                        // blank line, the full content, the txt3 line, then the short link on its
                        // own line.
                        emailText = emailText + "\n\n"
                                + activity.getString(R.string.text_share_email_txt2, topicContent)
                                + "\n" + activity.getString(R.string.text_share_email_txt3) + "\n"
                                + url;

                        // Sent as text/html with empty recipient and CC lists, so the user fills
                        // them in. createChooser shows a picker, and when no app can handle the
                        // intent a toast is shown in place of an exception.
                        Intent it = new Intent(Intent.ACTION_SEND);

                        it.setType("text/html");
                        it.putExtra(Intent.EXTRA_EMAIL, new String[] {});
                        it.putExtra(Intent.EXTRA_CC, new String[] {});
                        it.putExtra(Intent.EXTRA_SUBJECT, subject);
                        it.putExtra(Intent.EXTRA_TEXT, emailText);
                        try {
                            activity.startActivity(Intent.createChooser(it,
                                    activity.getString(R.string.share_to_email)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(activity, activity.getString(R.string.can_not_open_email),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                }, handler);
    }

    /**
     * 分享状态到QQ空间
     * 
     * @param category
     * @param accountName
     * @param accountUuid
     * @param listener
     */
    public void shareStatusToQQ(String category, final String accountName,
            final String accountUuid, final IUiListener listener) {
        // accountName is formatted into the signature text, and accountUuid is used as the
        // candidate image URL; an empty accountUuid gives the default image. The summary is that
        // text followed by the short link.
        ShareHelper.shareUrl(getActivityHelper(), "status", "qq", getCurrentUser().uid, category,
                new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String shortUrl) {
                        String appName = activity.getString(R.string.app_name);
                        String shareTitle = activity
                                .getString(R.string.text_share_tencent_qq_qzone_title);
                        String shareTitleC = activity.getString(
                                R.string.text_share_to_weibo_qq_with_update_signature,
                                accountName);
                        String content = shareTitleC + shortUrl;

                        final Bundle params = new Bundle();
                        // 此分享类型为应用界面
                        params.putInt("req_type", 1);
                        // 标题
                        params.putString("title", shareTitle);
                        // 评论
                        params.putString("summary", content);
                        // 原文地址
                        params.putString("targetUrl", shortUrl);
                        // 应用名称
                        params.putString("appName", appName);
                        // 是否显示发表到QQ微博
                        params.putInt("cflag", 1);

                        putImageUrls(activity, params, accountUuid);

                        getTencent().shareToQzone(activity, params, listener);
                    }
                }, handler);
    }

    /**
     * 分享用户信息到QQ空间
     * 
     * @param category
     * @param listener
     */
    public void shareUserToQQ(String category, final IUiListener listener) {
        // Fixed title and comment strings with the default image list. The caller's listener
        // receives the Qzone result.
        ShareHelper.shareUrl(getActivityHelper(), "user", "qq", getCurrentUser().uid, category,
                new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String shortUrl) {
                        String shareTitle = activity
                                .getString(R.string.text_share_tencent_qq_qzone_title);
                        String comment = activity
                                .getString(R.string.text_share_tencent_qq_qzone_comment);

                        final Bundle params = new Bundle();
                        params.putInt("req_type", 1);
                        params.putString("title", shareTitle);
                        params.putString("summary", comment);
                        params.putString("targetUrl", shortUrl);
                        params.putString("appName", activity.getString(R.string.app_name));
                        params.putInt("cflag", 1);

                        putImageUrls(activity, params);

                        getTencent().shareToQzone(activity, params, listener);
                    }
                }, handler);
    }

    /**
     * SGQ内容分享到QQ空间，内容末尾未带短链接时补上
     * 
     * @param category
     * @param content
     * @param listener
     */
    public void shareSgqToQQ(String category, final String content, final IUiListener listener) {
        // The short link is appended only when content does not already end with it, so the link
        // is never doubled. For example, "abc" with link "u" gives "abcu", while "abcu" stays as
        // is. content must be non-null.
        ShareHelper.shareUrl(getActivityHelper(), "sgq", "qq", getCurrentUser().uid, category,
                new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String shortUrl) {
                        String shareTitle = activity
                                .getString(R.string.text_share_tencent_qq_qzone_title);
                        String shareContent = content;
                        if (!shareContent.endsWith(shortUrl)) {
                            shareContent += shortUrl;
                        }

                        final Bundle params = new Bundle();
                        params.putInt("req_type", 1);
                        params.putString("title", shareTitle);
                        params.putString("summary", shareContent);
                        params.putString("targetUrl", shortUrl);
                        params.putString("appName", activity.getString(R.string.app_name));
                        params.putInt("cflag", 1);

                        putImageUrls(activity, params);

                        getTencent().shareToQzone(activity, params, listener);
                    }
                }, handler);
    }

    /**
     * SGQ分享到QQ
     * 
     * @param category
     * @param content
     * @param sourceUrl
     * @param accountUuid
     * @param sourceId
     */
    public final void shareSgqLinkToQQ(String category, final String content,
            final String sourceUrl, final String accountUuid, final long sourceId) {
        // sourceId is the share id. content becomes the title and sourceUrl the summary, with the
        // short link as the target and accountUuid as the candidate image. No listener receives
        // the SDK result.
        ShareHelper.shareUrl(getActivityHelper(), "sgq", "qq", sourceId, category,
                new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String shortUrl) {
                        final Bundle params = new Bundle();
                        // 此分享类型为应用界面
                        params.putInt("req_type", 1);
                        // 标题
                        params.putString("title", content);
                        // 评论
                        params.putString("summary", sourceUrl);
                        // 原文地址
                        params.putString("targetUrl", shortUrl);
                        // 应用名称
                        params.putString("appName", activity.getString(R.string.app_name));
                        // 是否显示发表到QQ微博
                        params.putInt("cflag", 1);

                        putImageUrls(activity, params, accountUuid);

                        getTencent().shareToQzone(activity, params, null);
                    }
                }, handler);

    }

    /**
     * 分享SGQ信息到LinkedIn
     * 
     * @param category
     * @param content
     */
    public void shareSgqToLinkedIn(String category, final String content) {

        // Appends the short link to content the same way as shareSgqToQQ. It sends only if the
        // LinkedIn token check passes, using a fixed default image and empty callbacks, so the
        // outcome is never shown.
        ShareHelper.shareUrl(getActivityHelper(), "sgq", "lin", getCurrentUser().uid, category,
                new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(final String shortUrl) {
                        String appName = activity.getString(R.string.app_name_trim).trim();

                        String shareTitleC = content;
                        if (!shareTitleC.endsWith(shortUrl)) {
                            shareTitleC += shortUrl;
                        }

                        // 如果token无效或者未授权登录，就不做分享
                        if (!isLinkedInTokenValid()) {
                            return;
                        }
                        LinkedInConnect.getInstance().shareContentToLinkedIn(activity, appName, "",
                                shareTitleC, shortUrl, "http://static.example/images/rmt_small.png",
                                new DelegatingCallback() {

                                    public void onShareFinished(JSONObject jso,
                                            LoadCallback.LoadState loadState) throws Exception {

                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }

                                    @Override
                                    public void onFinish(Object result,
                                            LoadCallback.LoadState loadState) throws Exception {
                                        onShareFinished((JSONObject) result, loadState);
                                    }
                                });
                    }
                }, handler);
    }

    /**
     * 带签名的状态分享到微博，超过 139 个字符时截断状态内容
     * 
     * @param category
     * @param context
     * @param statusMessage
     * @param bitmap
     * @param listener
     */
    public void shareStatusToWeibo(String category, final Context context,
            final String statusMessage, final Bitmap bitmap, final RequestListener listener) {

        ShareHelper.shareUrl(getActivityHelper(), "status", "sina", getCurrentUser().uid, category,
                new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String shortUrl) {
                        // The full text is the signature template with statusMessage, followed by
                        // the short URL. When that is longer than 139 characters, the text is
                        // rebuilt from a shortened message.
                        String shareContent = activity.getString(
                                R.string.text_share_to_weibo_qq_with_update_signature,
                                statusMessage) + shortUrl;
                        if (shareContent.length() > 139) {
                            // templateLength is the raw template length minus 2, treating two
                            // characters as the placeholder. The message keeps at most 139 -
                            // templateLength - 1 characters, plus an ellipsis. For a 20-character
                            // raw template, templateLength is 18, so a 200-character message
                            // becomes 120 characters and an ellipsis. The rebuilt text is the
                            // template with that shortened message only.
                            int templateLength = activity.getString(
                                    R.string.text_share_to_weibo_qq_with_update_signature).length() - 2;
                            String shortMessage = statusMessage.substring(0,
                                    Math.min(139 - templateLength - 1, statusMessage.length()))
                                    + "…";
                            shareContent = activity.getString(
                                    R.string.text_share_to_weibo_qq_with_update_signature,
                                    shortMessage);
                        }

                        WeiboParameters requestParams = new WeiboParameters(WeiboConnect.WEIBO_KEY);
                        requestParams.put("status", shareContent);
                        if (bitmap != null) {
                            requestParams.put("pic", bitmap);
                        }
                        // Sent with the caller's context and a WeiboCallback around listener; no
                        // session check is made first.
                        WeiboConnect
                                .shareStatusesUpdate(context, requestParams, new WeiboCallback(
                                        listener));
                    }
                }, handler);
    }

    /**
     * 供需分享到微博
     * 
     * @param category
     * @param context
     * @param content
     * @param listener
     */
    public void shareSdrToWeibo(String category, final Context context,
            final String content, final RequestListener listener) {

        ShareHelper.shareUrl(getActivityHelper(), "sgq", "sina", getCurrentUser().uid, category,
                new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(String shortUrl) {
                        // Appends the short link only when content does not already end with it,
                        // as in shareSgqToQQ. No picture is attached.
                        String shareContent = content;
                        if (!shareContent.endsWith(shortUrl)) {
                            shareContent += shortUrl;
                        }

                        WeiboParameters requestParams = new WeiboParameters(WeiboConnect.WEIBO_KEY);
                        requestParams.put("status", shareContent);
                        WeiboConnect
                                .shareStatusesUpdate(context, requestParams, new WeiboCallback(
                                        listener));
                    }
                }, handler);
    }

    /**
     * 供需详情页-->分享业务逻辑
     * 
     * @param category
     * @param bitmap
     */
    public void shareSdrImageToWeibo(final String category, final Bitmap bitmap) {
        // Runs itself again after authorization, like shareGroupToWeibo. It takes no listener, so
        // the result is reported only through toasts.
        if (checkWeiboSessionThen(new Runnable[] { new Runnable() {
            public void run() {
                shareSdrImageToWeibo(category, bitmap);
            }
        } })) {
            ShareHelper.shareUrl(getActivityHelper(), "sgq", "sina", getCurrentUser().uid,
                    category, new ShareHelper.ShareCallback() {

                        @Override
                        public void geted(String shortUrl) {
                            final String shareContent = activity
                                    .getString(R.string.text_share_sdr_info_2_weibo) + shortUrl;

                            WeiboParameters requestParams = new WeiboParameters(
                                    WeiboConnect.WEIBO_KEY);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                requestParams.put("pic", bitmap);
                            }
                            requestParams.put("status", shareContent);
                            activity.getActivityHelper().setStatusFromResId(R.string.text_shareing);
                            WeiboConnect.shareStatusesUpdate(activity, requestParams,
                                    new WeiboCallback(new RequestListener() {

                                        @Override
                                        public void onComplete(final String response) {
                                            // Toast and loading changes go through runOnUiThread.
                                            // A parse failure leaves id at 0 and shows the failure
                                            // text.
                                            activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    activity.getActivityHelper().hideLoading();
                                                    long id = 0;
                                                    try {
                                                        id = JSONUtils.getLong(
                                                                new JSONObject(response), "id", -1);
                                                    } catch (JSONException e) {
                                                        // 解析失败按分享失败提示
                                                    }
                                                    Toast.makeText(
                                                            activity,
                                                            id > 0 ? R.string.text_share_successfully
                                                                    : R.string.text_share_failure,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onWeiboException(WeiboException e) {
                                            LogUtils.printStackTrace(e);
                                            activity.getActivityHelper().hideLoading();
                                        }

                                    }));
                        }
                    }, handler);
        }
    }

    /**
     * 分享我的二维码名片到微博
     * 
     * @param bitmap
     * @param listener
     */
    public void shareQrcodeNamecardToWeibo(final Bitmap bitmap, final RequestListener listener) {
        // No short link is used. When a session exists, bitmap is posted at once with the fixed
        // name-card text; otherwise the method runs again after authorization with listener
        // wrapped in a WeiboCallback. The pic parameter is set even when bitmap is null.
        if (checkWeiboSessionThen(new Runnable[] { new Runnable() {
            public void run() {
                shareQrcodeNamecardToWeibo(bitmap, new WeiboCallback(listener));
            }
        } })) {
            WeiboParameters requestParams = new WeiboParameters(WeiboConnect.WEIBO_KEY);
            requestParams.put("pic", bitmap);
            requestParams.put("status",
                    activity.getString(R.string.text_me_qrcode_this_is_my_qrcode_namecard));
            activity.getActivityHelper().setStatusFromResId(R.string.text_shareing);
            WeiboConnect.shareStatusesUpdate(activity, requestParams,
                    new WeiboCallback(new RequestListener() {

                        @Override
                        public void onComplete(final String response) {
                            LogUtils.println("onComplete=" + response);
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    activity.getActivityHelper().hideLoading();
                                    long id = 0;
                                    try {
                                        id = JSONUtils.getLong(new JSONObject(response), "id", -1);
                                    } catch (JSONException e) {
                                        // 解析失败按分享失败提示
                                    }
                                    Toast.makeText(activity,
                                            id > 0 ? R.string.text_share_successfully
                                                    : R.string.text_share_failure,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            // listener is told after the UI update has been queued, on the thread
                            // that delivered the response.
                            if (listener != null) {
                                listener.onComplete(response);
                            }
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            LogUtils.printStackTrace(e);
                            activity.getActivityHelper().hideLoading();
                            if (listener != null) {
                                listener.onWeiboException(e);
                            }
                        }
                    }));
        }
    }

    /**
     * Sends bitmap itself as the image object, plus a thumbnail derived from it. isSession picks
     * the SDK's session scene, and false picks the timeline. Returns false when WeChat is missing
     * or sendReq fails.
     */
    public boolean shareBitmapToWeixin(Bitmap bitmap, boolean isSession) {
        boolean result = false;
        if (isWeixinInstalled()) {
            WXImageObject imageObject = new WXImageObject(bitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            msg.thumbData = BitmapUtils.getWxThumbData(bitmap);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = isSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

            // 调用api接口发送数据到微信
            result = weixin.iwxapi.sendReq(req);
        }
        return result;
    }

    /**
     * 分享文字消息到微信
     * 
     * @param content
     * @param isSession
     */
    public final boolean shareTextToWeixin(String content, boolean isSession) {
        // content is set both as the message description and as the text object's text.
        boolean result = false;
        if (isWeixinInstalled()) {
            WXMediaMessage msg = new WXMediaMessage();
            msg.description = content;

            WXTextObject textObj = new WXTextObject();
            textObj.text = content;
            msg.mediaObject = textObj;

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = isSession ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;

            // 调用api接口发送数据到微信
            result = weixin.iwxapi.sendReq(req);
        }
        return result;
    }

    /**
     * 分享应用到LinkedIn
     * 
     * @param category
     * @param shareType
     * @param platform
     */
    public final void shareBizbookToLinkedIn(String category, String shareType, String platform) {
        // shareType and platform are passed straight through as shareUrl's tags. After the short
        // link arrives, the work runs on a background thread: an analytics event is logged, then
        // the share stops silently if the LinkedIn token is not valid.
        ShareHelper.shareUrl(getActivityHelper(), shareType, platform, getCurrentUser().uid, category,
                new ShareHelper.ShareCallback() {

                    @Override
                    public void geted(final String url) {
                        getDataService().runOnBackstageThread(new Runnable() {

                            @Override
                            public void run() {

                                String eventName = "分享人脉通到LinkedIn";
                                MobclickAgentUtils.onEvent(activity, "ShareBizbook", eventName);

                                // The share text is text_share_to_sina_weibo_text_v2 followed by
                                // the short URL, which also goes in as the link argument.
                                final String shareContent = activity
                                        .getString(R.string.text_share_to_sina_weibo_text_v2) + url;
                                String appName = activity.getString(R.string.app_name).trim();

                                String productInfo = url;
                                // 如果token无效或者未授权登录，就不做分享
                                if (!LinkedInConnect.isTokenValidate(activity,
                                        getCurrentUser().uid)) {
                                    return;
                                }

                                activity.getActivityHelper().setStatusFromResId(R.string.text_shareing);
                                LinkedInConnect.getInstance().shareContentToLinkedIn(activity,
                                        appName, "", shareContent, productInfo, "",
                                        new DelegatingCallback() {

                                            public void onShareFinished(JSONObject jso,
                                                    LoadCallback.LoadState loadState)
                                                    throws Exception {
                                                activity.getActivityHelper().hideLoading();
                                                activity.showToast(
                                                        activity.getString(R.string.text_share_successfully),
                                                        Toast.LENGTH_SHORT);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                activity.showToast(
                                                        activity.getString(R.string.text_share_failure),
                                                        Toast.LENGTH_SHORT);
                                                activity.getActivityHelper().hideLoading();
                                            }

                                            @Override
                                            public void onFinish(Object result,
                                                    LoadCallback.LoadState loadState)
                                                    throws Exception {
                                                onShareFinished((JSONObject) result, loadState);
                                            }
                                        });
                            }
                        });
                    }
                }, handler);
    }

    /**
     * 检查微博授权，失败则授权，回调作为授权后的回调函数，该回调一般用于调用微博授权回来的分享，只立即分享
     * 
     * @param callbacks
     */
    public final boolean checkWeiboSessionThen(final Runnable... callbacks) {
        // Returns the session state as it was before any authorization. true means the caller
        // should share now. false means the callbacks run later, and only after authorization
        // returns a non-empty token and a positive uid; cancel or an error drops them.
        boolean isValid = WeiboConnect.isSessionValid(activity, getCurrentUser().uid);
        if (!isValid) {
            String eventName = "绑定微博";
            // Every call without a valid session logs a binding event before authorization starts.
            MobclickAgentUtils.onEvent(activity, "BindingOtherAccount", eventName);

            // An SsoHandler already on the activity is reused; a new one is created only when none
            // exists.
            if (activity.mSsoHandler == null) {
                activity.mSsoHandler = new SsoHandler(activity, activity.getWeiboAuth());
            }

            activity.mSsoHandler.authorize(new WeiboAuthListener() {

                @Override
                public void onComplete(Bundle values) {
                    String token = values.containsKey("access_token") ? values
                            .getString("access_token") : null;
                    String expiresIn = values.containsKey("expires_in") ? values
                            .getString("expires_in") : null;
                    long uid = Long.valueOf(values.containsKey("uid") ? values.getString("uid")
                            : "0");
                    WeiboConnect.mAccessToken = token;
                    WeiboConnect.mWeiboUid = uid;
                    WeiboConnect.setExpiresIn(expiresIn);
                    if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken) && uid > 0) {
                        WeiboConnect.keepAccessToken(activity, getCurrentUser().uid);

                        // Callbacks run in array order, only after keepAccessToken has been
                        // called, and before the profile's weiboUid is updated.
                        for (Runnable runnable : callbacks) {
                            runnable.run();
                        }

                        // 如果发现当前登录用户并未授权微博登录，那么将其授权id更新
                        if (getCurrentUser().weiboUid != uid) {
                            getCurrentUser().weiboUid = uid;
                            getDataService().loadUser(getCurrentUser().weiboUid, null);
                        }
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onWeiboException(WeiboException e) {
                    LogUtils.printStackTrace(e);
                }
            });
        }
        return isValid;
    }

    /**
     * Reads the file at cachedImagePath and decodes it. Any failure, such as a null path before
     * any render or a missing or unreadable file, is logged and yields null, so callers must check
     * the result.
     */
    public final Bitmap loadSharedImage() {
        Bitmap bmp = null;
        try {
            byte[] bitmapData = IOUtils.toByteArray(new File(cachedImagePath));
            bmp = IOUtils.decodeBitmap(bitmapData);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return bmp;
    }

    /**
     * 通过eamil分享内容
     * 
     * @param content
     */
    public final void sendEmail(String content) {
        // Same chooser-based email intent as shareGroupTopicByEmail, with the name-card subject
        // and content as the body.
        Intent it = new Intent(Intent.ACTION_SEND);

        it.setType("text/html");
        it.putExtra(Intent.EXTRA_EMAIL, new String[] {});
        it.putExtra(Intent.EXTRA_CC, new String[] {});
        it.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.text_share_name_card));
        it.putExtra(Intent.EXTRA_TEXT, content);
        try {
            activity.startActivity(Intent.createChooser(it,
                    activity.getString(R.string.share_to_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getString(R.string.can_not_open_email),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call goes through getDataService to the API client's current profile; nothing is cached
     * in this class.
     */
    public UserProfile getCurrentUser() {
        return getDataService().getProfile();
    }

    // 异步加载器
    public CacheLoader getDataService() {
        // ApiClient.getInstance is called with the activity on every use.
        return ApiClient.getInstance(activity);
    }

    /**
     * Loading, status and hide calls all go through this helper from the activity.
     */
    public DialogButtonListeners getActivityHelper() {
        return activity.getActivityHelper();
    }

    public final Tencent getTencent() {
        return activity.getTencent();
    }

    /**
     * 手机上是否安装了微信
     */
    public final boolean isWeixinInstalled() {
        // Has side effects besides the check: each call logs a binding analytics event and, when
        // WeChat is not installed, shows a toast. Every WeChat share method here calls it first.
        String eventName = "绑定微信";
        MobclickAgentUtils.onEvent(activity, "BindingOtherAccount", eventName);
        boolean isWxAppInstalled = weixin.iwxapi.isWXAppInstalled();
        if (!isWxAppInstalled) {
            Toast.makeText(activity, "您还没有安装微信！", Toast.LENGTH_SHORT).show();
        }
        return isWxAppInstalled;
    }

    /**
     * When the token is invalid, it starts the LinkedIn login and returns false. Nothing here runs
     * a share again after login, so the caller has to react to the login result itself.
     */
    public final boolean ensureLinkedInLogin() {
        long currentUserId = getCurrentUser().uid;
        boolean isValid = LinkedInConnect.isTokenValidate(activity, currentUserId);
        if (!isValid) {
            LinkedInConnect.startLinkedInLogin(activity, 207);
        }
        return isValid;
    }

    /**
     * Same token check as ensureLinkedInLogin, without starting a login. The LinkedIn shares that
     * must stop silently on an invalid token use it.
     */
    public final boolean isLinkedInTokenValid() {
        long currentUserId = getCurrentUser().uid;
        boolean isValid = LinkedInConnect.isTokenValidate(activity, currentUserId);
        if (!isValid) {
            return false;
        }
        return true;
    }
}
