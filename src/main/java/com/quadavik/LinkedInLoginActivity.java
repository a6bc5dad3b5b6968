/*
 * Runs the LinkedIn sign-in inside the inherited web view and links the resulting account to the
 * current user. The web view client catches the redirect to the callback URL, extractAuthCode
 * pulls out the code, fetchAccessToken trades it for a token kept on the LinkedInConnect
 * singleton, and bindWeChatAccount then either marks the account bound or reads the profile id
 * into the current user. bindSuccess, set along those paths, decides in finish whether a
 * ClassEvent is posted for the class named in the start intent.
 */
package com.quadavik;

import android.os.Bundle;
import android.webkit.WebView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.ClassEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.connect.LinkedInConnect;

import java.net.URL;

import org.json.JSONObject;

/**
 * linkedin登陆界面
 */
public class LinkedInLoginActivity extends WebContentActivity {

    /**
     * Read from the intent in onCreate; true picks the slide-down finish animation and shows close
     * text in the navigation bar.
     */
    private boolean slideDownGone = false;

    /**
     * Fully qualified class name from the intent; finish resolves it and posts it only after a
     * successful bind.
     */
    private String startClassName;

    /**
     * Left unchanged when a callback URL carries no code parameter, so the next fetch uses
     * whatever value it already held.
     */
    String authCode;

    LinkedInConnect connect;

    private boolean bindSuccess = false;

    /**
     * Returns at once unless the singleton holds a non-empty access token, so a failed token fetch
     * ends here quietly.
     */
    private void bindWeChatAccount() {
        if (StringUtils.isNotEmpty(LinkedInConnect.getInstance().mAccessToken)) {
            getActivityHelper().setStatusFromResId(
                    getCurrentUser().isBindLinkedInAccount ? R.string.text_binding_linkedin : R.string.text_loading);
            getAppService().runOnBackstageThread(new Runnable() {

                @Override
                public void run() {
                    // An already-bound user has the token kept under remoteId and the screen
                    // closes with RESULT_OK without a profile request.
                    if (getCurrentUser().isBindLinkedInAccount) {
                        LinkedInConnect.keepAccessToken(getApplicationContext(), getCurrentUser().remoteId);
                        getActivityHelper().bindLinkedInAccount(true);
                        getActivityHelper().hideLoading();
                        setResult(RESULT_OK);
                        bindSuccess = true;
                        finish();
                    } else {
                        // The profile "id" becomes bindLinkedInId while the WeChat and QQ bind
                        // fields are cleared; RESULT_OK and bindSuccess follow only for a
                        // non-empty id, but the screen finishes either way.
                        connect.getProfileInfo(LinkedInLoginActivity.this, connect.mAccessToken, new DelegatingCallback<JSONObject>() {

                            @Override
                            public void onFinish(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
                                String userId = JSONUtils.getString(jsonObject, "id", "");
                                getCurrentUser().bindWeChatUnionId = "";
                                getCurrentUser().bindWeChatOpenId = 0L;
                                getCurrentUser().bindLinkedInId = userId;
                                getCurrentUser().bindQQOpenId = "";
                                if (StringUtils.isNotEmpty(getCurrentUser().bindLinkedInId)) {
                                    setResult(RESULT_OK);
                                    bindSuccess = true;
                                }

                                getActivityHelper().hideLoading();
                                finish();
                            }

                            @Override
                            public void onError(Exception error) {
                                getActivityHelper().handleError(error);
                            }

                        });
                    }
                }
            });
        }
    }

    public void extractAuthCode(String url) {
        // A URL without a query or a parameter lacking "=" throws, and the catch logs it and ends
        // the scan. Example: "...?code=abc&state=x" sets authCode to "abc"; a later "code"
        // parameter would overwrite an earlier one.
        try {
            URL urlResource = new URL(url);
            String query = urlResource.getQuery();
            String[] params = query.split("&");
            for (String param : params) {
                String[] splits = param.split("=");
                String name = splits[0];
                String value = splits[1];
                if ("code".equals(name)) {
                    authCode = value;
                }
            }
        } catch (Exception exception) {
            LogUtils.printStackTrace(exception);
        }
    }

    /**
     * A null or empty code skips the request, so no token fetch or bind happens.
     */
    public void fetchAccessToken(String code) {
        if (StringUtils.isNotEmpty(code)) {
            String tokenUrl = LinkedInConnect.getLinkedInTokenUrl(code);
            LinkedInConnect.getInstance().doGetLinkedInToken(
                this, 
                tokenUrl, 
                new DelegatingCallback<JSONObject>() {

                    @Override
                    public void onFinish(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
                        // Missing fields fall back to 0 and "", and the token is trimmed:
                        // {"access_token":" t1 ","expires_in":3600} stores "t1" and passes 3600 to
                        // setExpiresIn. An empty token leaves the singleton untouched, and
                        // bindWeChatAccount then returns at its own check.
                        long expires = JSONUtils.getLong(jsonObject, "expires_in", 0L);
                        String token = JSONUtils.getString(jsonObject, "access_token", "").trim();
                        if (StringUtils.isNotEmpty(token)) {
                            LinkedInConnect.getInstance().mAccessToken = token;
                            LinkedInConnect.getInstance().setExpiresIn(expires);
                        }
                        bindWeChatAccount();
                    }

                    @Override
                    public void onError(Exception error) {
                        getActivityHelper().handleError(error);
                    }
                });
        }
    }

    @Override
    public void finish() {
        // A class name that does not resolve is ignored and only the normal finish runs.
        if (bindSuccess && StringUtils.isNotEmpty(startClassName)) {
            Class<?> clazz = null;
            try {
                clazz = Class.forName(startClassName);
            } catch (ClassNotFoundException exception) {
                // ignore
            }
            if (clazz != null) {
                EventBus.getDefault().post(new ClassEvent(clazz));
            }
        }

        super.finish();
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return (slideDownGone ? ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT : ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written into the intent before super.onCreate so the default login URL is present when
        // the superclass runs, unless the caller supplied one.
        if (StringUtils.isEmpty(getIntent().getStringExtra("extra_url"))) {
            getIntent().putExtra("extra_url", LinkedInConnect.getLinkedInLoginUrl());
        }

        super.onCreate(savedInstanceState);

        startClassName = getIntent().getStringExtra("extra_stringClassNameForStart");
        connect = LinkedInConnect.getInstance();
        slideDownGone = getIntent().getBooleanExtra("extra_slideDownGone", false);
        webView.setWebViewClient(new CustomWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL means this client handles all navigation: the
                // callback URL is never loaded but starts the token exchange, and other URLs load
                // in the same view.
                if (url.startsWith(LinkedInConnect.Constants.OAUTH_CALLBACK_URL)) {
                    extractAuthCode(url);
                    fetchAccessToken(authCode);

                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        getNavigationBarHelper().titleLabel.setText(R.string.text_bind_linkedin);
        if (slideDownGone) {
            getNavigationBarHelper().showCloseText();
        }
    }
}
