/*
 * Shows a swipeable guide of four images with a row of indicator dots, and offers registration,
 * password login and four third-party logins. Each third-party path takes an identifier from the
 * provider SDK, writes it into the current user's au, at, av and ax fields, and calls the matching
 * app-service login with a ThirdPartyLoginHandler tagged 0 for QQ, 1 for Weibo, 2 for LinkedIn or
 * 3 for Weixin. QQ and Weibo finish inside their SDK listeners. LinkedIn comes back through
 * onActivityResult under request code 207. A Weixin code arrives as an Intent extra that onCreate
 * exchanges for an openid. The pager adapter and the page listener share the pageViews and
 * indicatorViews lists that onCreate fills.
 */
package com.quadavik.app.reg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.ShareManager;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class Index2Activity extends AbstractBaseActivity {

    /**
     * Set to the newest instance in onCreate and cleared in onDestroy, so it is null once that
     * instance has been destroyed.
     */
    public static AbstractBaseActivity instance;

    /**
     * Key of the Intent extra that onCreate reads for a Weixin authorization code.
     */
    public static String extraWechatLoginCode = "extra_wechatLoginCode";

    /** 图片切换器 */
    private ViewPager viewPager;
    /** QQ登录 */
    private ImageView qqButton;
    /** 微信登录 */
    private ImageView weixinButton;
    /** 新浪微博登录 */
    private ImageView sinaButton;
    /** 领英登录 */
    private ImageView linkedinButton;
    /** 注册用户 */
    private Button registerButton;
    /** 登录 */
    private Button loginButton;
    /** 图片指示符组 */
    private ViewGroup indicatorGroup;
    /** 图片列表 */
    private final List<View> pageViews = new ArrayList<View>();
    /** 指示符列表 */
    private final List<ImageView> indicatorViews = new ArrayList<ImageView>();
    /** 指引图 */
    private int[] guideImages = {R.drawable.reg_guide_1, R.drawable.reg_guide_2,
                                                    R.drawable.reg_guide_3, R.drawable.reg_guide_4};

    /**
     * 第三方登录按钮的 点击监听
     * 
     */
    private final View.OnClickListener thirdPartyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A single listener serves all four provider buttons and dispatches on the clicked
            // view's id, so a new provider needs its id added both here and in onCreate.
            int id = v.getId();

            if (id == R.id.welcome_sina_btn) {

                loginWithSina();

            } else if (id == R.id.welcome_weixin_btn) {

                // When Weixin is not installed the click does nothing, with no message.
                if (new ShareManager(Index2Activity.this).isWeixinInstalled())
                    loginWithWeixin();

            } else if (id == R.id.welcome_qq_btn) {

                loginWithQq();

            } else if (id == R.id.welcome_linkin_btn) {

                loginWithLinkedIn();
            }



        }

        /**
         * 使用领英登录
         */
        void loginWithLinkedIn() {
            // The request code 207 must match the check in onActivityResult, which is where this
            // login continues.
            LinkedInConnect.startLinkedInLogin(getMainActivity(), 207);
        }

        /**
         * 使用QQ登录
         */
        void loginWithQq() {
            // The second argument is a comma-separated list of the permissions requested from QQ.
            getTencent().login(Index2Activity.this, "get_user_info,add_share,"
                            + "add_topic,add_one_blog,list_album,upload_pic,list_photo,add_album,"
                            + "check_page_fans", new IUiListener() {
                        @Override
                        public void onComplete(Object response) {

                            try {
                                // getString throws if access_token, openid or expires_in is
                                // missing; the catch below then only logs, so no login call is
                                // made and no message is shown.
                                JSONObject qqResultJSon = new JSONObject(response.toString());
                                TencentQQConnect.mAccessToken = qqResultJSon.getString("access_token");
                                TencentQQConnect.mOpenId = qqResultJSon.getString("openid");
                                TencentQQConnect.setExpiresIn(qqResultJSon.getString("expires_in"));
                                // All four of au, at, av and ax are written before the login call,
                                // here with the QQ openid in au and the others reset to 0 or
                                // empty.
                                getCurrentUser().au = TencentQQConnect.mOpenId;
                                getCurrentUser().at = 0;
                                getCurrentUser().av = "";
                                getCurrentUser().ax = "";
                                getAppService().loginByQQ(TencentQQConnect.mOpenId, new ThirdPartyLoginHandler(Index2Activity.this, 0));
                            } catch (Exception e) {
                                LogUtils.printStackTrace(e);
                            }

                        }

                        @Override
                        public void onError(UiError error) {
                            // Shows the SDK's own error text; cancelling does nothing.
                            Toast.makeText(Index2Activity.this, error.errorMessage, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

        }

        /**
         * 新浪微博登录
         */
        void loginWithSina() {
            // 清理授权页面留下的Cookie
            CookieSyncManager.createInstance(getMainActivity());
            // The CookieSyncManager is created first because older Android releases need it before
            // CookieManager is used.
            CookieManager.getInstance().removeAllCookie();
            mSsoHandler = new SsoHandler(Index2Activity.this, getWeiboAuth());
            // The authorization result arrives asynchronously in one of the three callbacks below.
            mSsoHandler.authorize(new WeiboAuthListener() {

                @Override
                public void onCancel() {
                }

                /**
                 * Sucess callback function
                 */
                @Override
                public void onComplete(Bundle values) {
                    // Sample is for obtaining UID, Token and expired time
                    // "uid" & "access_token" & "expires_in"
                    String token = values.containsKey("access_token") ? values
                            .getString("access_token") : null;
                    String expiresIn = values.containsKey("expires_in") ? values
                            .getString("expires_in") : null;
                    // A missing uid defaults to "0", which parses to 0 and so fails the uid > 0
                    // check below.
                    String weiboUid = values.containsKey("uid") ? values
                            .getString("uid") : "0";

                    long uid = Long.valueOf(weiboUid);
                    // The static WeiboConnect values are stored even when the check below then
                    // skips the login.
                    WeiboConnect.mAccessToken = token;
                    WeiboConnect.mWeiboUid = uid;
                    WeiboConnect.setExpiresIn(expiresIn);
                    // Login runs only with a non-empty token and a positive uid; for example a
                    // result with a token but no uid gives uid 0 and stops here without any
                    // message.
                    if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)
                            && uid > 0) {
                        // au, av and ax are cleared and at carries the Weibo uid.
                        getCurrentUser().au = "";
                        getCurrentUser().at = uid;
                        getCurrentUser().av = "";
                        getCurrentUser().ax = "";
                        getAppService().loginByWeibo(uid, new ThirdPartyLoginHandler(Index2Activity.this, 1));
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    // Shows a fixed retry message and logs the exception.
                    Toast.makeText(
                            getMainActivity(),
                            R.string.error_sina_weibo_login_fail_please_try_again,
                            Toast.LENGTH_SHORT).show();
                    LogUtils.printStackTrace(e);
                }

            });

        }

        /**
         * 微信登录
         */
        void loginWithWeixin() {
            WeiXin wxApi = WeiXin.getInstance(getMainActivity());

            IWXAPI iWXAPI = wxApi.iwxapi;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // A fresh state value per request, "login_state_" followed by the current millisecond
            // clock, kept in a static field so it can still be read after this method returns.
            WeiXin.StateConstant.LOGIN_STATE = "login_state_" + System.currentTimeMillis();
            req.state = WeiXin.StateConstant.LOGIN_STATE;
            // sendReq returns false when the request could not be handed to Weixin, which is
            // reported with a short toast.
            boolean success = iWXAPI.sendReq(req);
            if(!success){
                Toast.makeText(Index2Activity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
            }

            LogUtils.v("rmt_weixin", "微信注册登录调用：sendReq = " + success);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the LinkedIn request code is handled; cancelled results and
        // other request codes are ignored here.
        if (requestCode == 207 && resultCode == RESULT_OK) {
            // The logging-in status is shown before the network call starts.
            getActivityHelper().setStatusFromResId(R.string.text_logining);
            // 使用领英登录成功
            getCurrentUser().au = "";
            getCurrentUser().at = 0;
            getCurrentUser().ax = "";
            // av is neither set nor cleared here, so whatever value it already holds is the one
            // passed to the LinkedIn login.
            getAppService().loginByLinkedIn(getCurrentUser().av,
                    new ThirdPartyLoginHandler(this, 2));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.reg_index_guide);
        super.onCreate(savedInstanceState);

        instance = this;

        // All four provider buttons share one listener that tells them apart by view id.
        qqButton = (ImageView) findViewById(R.id.welcome_qq_btn);
        qqButton.setOnClickListener(thirdPartyClickListener);

        weixinButton = (ImageView) findViewById(R.id.welcome_weixin_btn);
        weixinButton.setOnClickListener(thirdPartyClickListener);

        sinaButton = (ImageView) findViewById(R.id.welcome_sina_btn);
        sinaButton.setOnClickListener(thirdPartyClickListener);

        linkedinButton = (ImageView) findViewById(R.id.welcome_linkin_btn);
        linkedinButton.setOnClickListener(thirdPartyClickListener);

        registerButton = (Button) findViewById(R.id.reg_register);
        registerButton.setOnClickListener(registerClickListener);

        loginButton = (Button) findViewById(R.id.reg_login);
        loginButton.setOnClickListener(loginClickListener);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicatorGroup = (ViewGroup) findViewById(R.id.indicatorGroup);

        LayoutInflater inflater = getLayoutInflater();
        // 加载图片列表
        pageViews.clear();
        // Each page is inflated with no parent so it stays unattached until instantiateItem adds
        // it to the pager.
        for (int i = 0; i < guideImages.length; i++) {
            View pageView = inflater.inflate(R.layout.viewpager_image, null);
            ImageView imageView = (ImageView)pageView.findViewById(R.id.viewpage_image);
            imageView.setImageResource(guideImages[i]);
            pageViews.add(pageView);
        }

        // 加载指示符列表
        indicatorGroup.removeAllViews();
        indicatorViews.clear();
        // The count comes from the adapter, which returns pageViews.size(), so this must run after
        // the page loop: four guide images give four indicators.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            View parentView = inflater.inflate(R.layout.image_pager_indicator, null);
            ImageView imageView = (ImageView)parentView.findViewById(R.id.image);
            imageView.setImageResource(R.drawable.reg_pager_indicator_focused);
            // The first indicator starts with reg_pager_indicator and the rest with
            // reg_pager_indicator_focused, matching the pattern onPageSelected sets for page 0.
            if (i == 0) {
                imageView.setImageResource(R.drawable.reg_pager_indicator);
            }
            indicatorViews.add(imageView);
            indicatorGroup.addView(parentView);
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(pageChangeListener);


        // 处理微信登录携带的code
        String wechatLoginCode = getIntent().getStringExtra(extraWechatLoginCode);
        // Runs only when the activity was started with a non-empty Weixin code, which is exchanged
        // for an access token before the login.
        if(StringUtils.isNotEmpty(wechatLoginCode)){
            LogUtils.v("rmt_weixin", "正在使用微信登陆，链接获取...");
            WeiXin.getInstance(this).doGetAccessToken(wechatLoginCode, new DelegatingCallback() {

                public void onResponse(JSONObject response, LoadCallback.LoadState state)
                    throws Exception {
                    // An absent openid becomes an empty string; surrounding whitespace is trimmed.
                    String openIdString = JSONUtils.getString(response, "openid", "").trim();

                    LogUtils.v("rmt_weixin", "正在使用微信登陆，openid = " + openIdString);

                    // au, at and av are cleared and ax carries the Weixin openid.
                    getCurrentUser().au = "";
                    getCurrentUser().at = 0;
                    getCurrentUser().av = "";
                    getCurrentUser().ax = openIdString;
                    getAppService().loginByWeixin(openIdString,
                            new ThirdPartyLoginHandler(Index2Activity.this, 3));
                }

                @Override
                public void onError(Exception error) {
                    // Errors during the token exchange go to the activity helper's common error
                    // handling.
                    getActivityHelper().handleError(error);
                }
                @Override
                public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
                    // A finished load is handled the same way as a response, with the result cast
                    // to JSONObject.
                    onResponse((JSONObject) result, state);
                }
            });
        }

    }

    /** 图片切换称器事件监听器 */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Keeps the indicator row in step with the pager: the selected page gets
            // reg_pager_indicator and every other page gets reg_pager_indicator_focused.
            for (int i = 0; i < indicatorViews.size(); i++) {
                // Whatever the loop order, afterwards only indicator position shows
                // reg_pager_indicator and all the others show reg_pager_indicator_focused.
                indicatorViews.get(position).setImageResource(R.drawable.reg_pager_indicator);
                if (position != i) {
                    indicatorViews.get(i).setImageResource(R.drawable.reg_pager_indicator_focused);
                }
            }
        }
    };

    /** viewpager 适配器 */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // The page count follows pageViews, which onCreate fills with one view per guide
            // image.
            return pageViews.size();
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works by identity because instantiateItem returns the page view itself as the key
            // object.
            return view == object;
        }


        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewPager pager = (ViewPager)container;
            // Only detaches the view; the same instance stays in pageViews and is added again when
            // the page comes back into range.
            pager.removeView(pageViews.get(position));
        }


        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pager = (ViewPager)container;
            // Adds the prebuilt view for this position rather than inflating a new one.
            pager.addView(pageViews.get(position));
            return pageViews.get(position);
        }


        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }


        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores whatever it is given.
            return null;
        }


        @Override
        public void startUpdate(View container) {
        }


        @Override
        public void finishUpdate(View container) {
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not keep pointing at this destroyed activity.
        instance = null;
    }

    /** loginButton click listener */
    View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the separate password login screen; this activity stays underneath.
            Intent intent = new Intent(Index2Activity.this,
                    LoginActivity.class);
            startActivity(intent);

        }
    };

    /** registerButton click listener */
    View.OnClickListener registerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the registration screen; this activity stays underneath.
            Intent intent = new Intent(Index2Activity.this,
                    RegisterActivity.class);
            startActivity(intent);
        }
    };

}
