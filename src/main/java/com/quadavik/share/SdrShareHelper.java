/*
 * Tracks whether a post made on a publishing screen should also be synced to Weibo, LinkedIn and
 * QQ, and shows each choice as an icon that toggles on tap. The constructor checks each platform's
 * stored token for the current user and marks the icon as synced when the token is usable. Tapping
 * an unsynced icon with no usable token starts that platform's login instead, and the Weibo and QQ
 * login callbacks then turn syncing on. When the activity publishes, it calls one of the share
 * methods, which sends the content through the inherited ShareManager to each platform whose flag
 * is set. setSdrMethod and setRecruitSubType choose the message template and analytics labels, so
 * call them before sharing.
 */
package com.quadavik.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.PublishDailyDynamicActivity;
import com.quadavik.PublishSDRInfoActivity;
import com.quadavik.R;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.SDRMethod;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public final class SdrShareHelper extends ShareHelperBase {

    /**
     * The three synced flags alone decide which platforms receive a share; they start false and
     * always change together with the matching icon drawable.
     */
    private boolean weiboSynced = false;

    private boolean linkedInSynced = false;

    private boolean qqSynced = false;
    private ImageView weiboIcon;
    private ImageView linkedInIcon;
    private ImageView qqIcon;

    /**
     * Null until setSdrMethod is called; if it is null or not SUPPLY, DEMAND or RECRUIT, the
     * branches below choose no template and log no method-specific event.
     */
    private SDRMethod sdrMethod;
    /**
     * Only the value 1 has an effect: under RECRUIT it swaps the recruit template for the
     * job-wanted one.
     */
    public int recruitSubType;

    /**
     * Must run after the activity's layout is set, because the three icons are looked up by id
     * through the activity.
     */
    public SdrShareHelper(AbstractBaseActivity activity) {
        super(activity);
        this.weiboIcon = (ImageView) findViewById(R.id.share_weibo);
        this.linkedInIcon = (ImageView) findViewById(R.id.share_linkedin);
        this.qqIcon = (ImageView) findViewById(R.id.share_qq);
        // Each platform starts as synced only when a usable token is already stored under the
        // current user's uid; otherwise the icon keeps its layout drawable and the flag stays
        // false.
        if (TencentQQConnect.hasAccessTokenCanUsed(activity, getCurrentUser().uid)) {
            qqIcon.setImageResource(R.drawable.dtfx_qq_01);
            qqSynced = true;
        } else {
            qqSynced = false;
        }
        if (LinkedInConnect.isTokenValidate(activity, getCurrentUser().uid)) {
            linkedInIcon.setImageResource(R.drawable.linkedin_fx01);
            linkedInSynced = true;
        } else {
            linkedInSynced = false;
        }
        if (WeiboConnect.isSessionValid(activity, getCurrentUser().uid)) {
            weiboIcon.setImageResource(R.drawable.weibo_fx01);
            weiboSynced = true;
        } else {
            weiboSynced = false;
        }

        // One shared listener serves all three icons and dispatches on the view id.
        weiboIcon.setOnClickListener(shareIconClickListener);
        linkedInIcon.setOnClickListener(shareIconClickListener);
        qqIcon.setOnClickListener(shareIconClickListener);
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when the constructor registers it.
     */
    private final View.OnClickListener shareIconClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            int id = v.getId();
            if (id == R.id.share_weibo) {
                toggleWeibo();

            } else if (id == R.id.share_linkedin) {
                toggleLinkedIn();

            } else if (id == R.id.share_qq) {
                toggleQq();

            }
        }

    };

    /**
     * @param sdrMethod the sdrMethod to set
     */
    public final void setSdrMethod(SDRMethod sdrMethod) {
        this.sdrMethod = sdrMethod;
    }

    /**
     * @param recruitSubType the recruitSubType to set
     */
    public final void setRecruitSubType(int recruitSubType) {
        this.recruitSubType = recruitSubType;
    }

    /**
     * toggleLinkedIn gives the LinkedIn login no callback, so after that login the flag stays
     * false unless this method is called; it sets the flag without checking the token.
     */
    public final void bindLinkedIn() {
        linkedInIcon.setImageResource(R.drawable.linkedin_fx01);
        linkedInSynced = true;
    }

    /**
     * When synced, this logs a cancel event and switches to the off drawable. When not synced, a
     * valid stored token turns syncing on at once; otherwise the LinkedIn login starts with the
     * argument 207 and the flag stays false.
     */
    final void toggleLinkedIn() {
        if (linkedInSynced) {
            // The daily-post screen logs under the SynchronousCancel event name, and the info
            // screen logs under Synchronous with a label chosen by sdrMethod; any other activity
            // logs nothing.
            if (activity instanceof PublishDailyDynamicActivity) {
                MobclickAgentUtils.onEvent(activity, "SynchronousCancel", "发布动态取消同步");
            } else if (activity instanceof PublishSDRInfoActivity) {
                if (SDRMethod.SUPPLY.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布供应取消同步");
                } else if (SDRMethod.DEMAND.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布需求取消同步");
                } else if (SDRMethod.RECRUIT.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布招聘取消同步");
                }
            }
            linkedInIcon.setImageResource(R.drawable.linkedin_fx1_background);
            linkedInSynced = false;
        } else {
            if (!LinkedInConnect.isTokenValidate(activity, getCurrentUser().uid)) {
                // linkedIn 初次登录
                MobclickAgentUtils.onEvent(activity, "BindingOtherAccount", "绑定LinkedIn");
                LinkedInConnect.startLinkedInLogin(activity, 207);
            } else {
                linkedInIcon.setImageResource(R.drawable.linkedin_fx01);
                linkedInSynced = true;
            }
        }
    }

    /**
     * Same shape as toggleLinkedIn, except that without a valid session Weibo SSO authorization
     * starts here and its listener turns syncing on when the result arrives.
     */
    final void toggleWeibo() {
        if (weiboSynced) {
            if (activity instanceof PublishDailyDynamicActivity) {
                MobclickAgentUtils.onEvent(activity, "SynchronousCancel", "发布动态取消同步");
            } else if (activity instanceof PublishSDRInfoActivity) {
                if (SDRMethod.SUPPLY.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布供应取消同步");
                } else if (SDRMethod.DEMAND.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布需求取消同步");
                } else if (SDRMethod.RECRUIT.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布招聘取消同步");
                }
            }
            weiboIcon.setImageResource(R.drawable.weibo_fx1_background);
            weiboSynced = false;
        } else {
            if (!WeiboConnect.isSessionValid(activity, getCurrentUser().uid)) {
                MobclickAgentUtils.onEvent(activity, "BindingOtherAccount", "绑定微博");
                // 会话无效时跳转到微博授权
                weiboSsoHandler = new SsoHandler(activity, getWeiboAuth());
                weiboSsoHandler.authorize(new WeiboAuthListener() {

                    @Override
                    public void onComplete(Bundle values) {
                        // Each value is read from the returned bundle and is null when absent; a
                        // missing uid becomes 0, which makes the weiboUid > 0 check below skip the
                        // profile update.
                        String accessToken = values.containsKey("access_token") ? values.getString("access_token") : null;
                        String expires_in = values.containsKey("expires_in") ? values.getString("expires_in") : null;
                        long weiboUid = Long.valueOf(values.containsKey("uid") ? values.getString("uid") : "0");
                        // Token, uid and expiry go into WeiboConnect's static fields, which
                        // keepAccessToken then saves for the current uid; if the token is empty,
                        // nothing is saved and the icon stays off with no message.
                        WeiboConnect.mAccessToken = accessToken;
                        WeiboConnect.mWeiboUid = weiboUid;
                        WeiboConnect.setExpiresIn(expires_in);
                        if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)) {
                            WeiboConnect.keepAccessToken(activity, getCurrentUser().uid);
                            weiboIcon.setImageResource(R.drawable.weibo_fx01);
                            weiboSynced = true;

                            // 当前用户尚未记录微博 uid 时，记录并提交到服务器
                            if (getCurrentUser().weiboUid == 0 && weiboUid > 0) {
                                getCurrentUser().weiboUid = weiboUid;
                                getAppService().loadUser(weiboUid, new DelegatingCallback() {
                                    public void onResult(final JSONObject jsonData, LoadCallback.LoadState loadState) throws Exception {
                                        // A missing Result object falls back to an empty one, so
                                        // back reads as -99 and no fetch follows; only back == 1
                                        // calls fetchWeiboInfo, with no follow-up Runnable.
                                        JSONObject _response = JSONUtils.getJSONObject(jsonData, "Result", JSONUtils.EMPTY_JSONOBJECT);

                                        if (JSONUtils.getInt(_response, "back", -99) == 1) {
                                            getActivityHelper().fetchWeiboInfo((Runnable) null);
                                        }
                                    }

                                    @Override
                                    public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
                                        // Routes the finished data to onResult as a JSONObject, so
                                        // both callbacks run the same check.
                                        onResult((JSONObject) data, loadState);
                                    }
                                });

                            }
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException exception) {
                        // On an SDK error, the stack trace is logged and a short toast asks the
                        // user to try again; the flag stays false, as it also does on cancel.
                        LogUtils.printStackTrace(exception);
                        Toast.makeText(activity, R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                weiboIcon.setImageResource(R.drawable.weibo_fx01);
                weiboSynced = true;
            }
        }
    }

    /**
     * Same shape as the other toggles, but the stored-token check comes first; without a usable
     * token, the Tencent login starts and its listener turns syncing on.
     */
    final void toggleQq() {
        if (qqSynced) {
            if (activity instanceof PublishDailyDynamicActivity) {
                MobclickAgentUtils.onEvent(activity, "SynchronousCancel", "发布动态取消同步");
            } else if (activity instanceof PublishSDRInfoActivity) {
                if (SDRMethod.SUPPLY.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布供应取消同步");
                } else if (SDRMethod.DEMAND.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布需求取消同步");
                } else if (SDRMethod.RECRUIT.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布招聘取消同步");
                }
            }
            qqIcon.setImageResource(R.drawable.dtfx_qq_background);
            qqSynced = false;
        } else {
            if (TencentQQConnect.hasAccessTokenCanUsed(activity, getCurrentUser().uid)) {
                qqIcon.setImageResource(R.drawable.dtfx_qq_01);
                qqSynced = true;
            } else {
                MobclickAgentUtils.onEvent(activity, "BindingOtherAccount", "绑定QQ");
                // The scope list is passed to the Tencent login unchanged; the outcome arrives in
                // one of the three listener methods below.
                getTencent().login(activity, "get_user_info,add_share,add_topic,add_one_blog,list_album,upload_pic,list_photo,add_album,check_page_fans", new IUiListener() {

                    @Override
                    public void onError(UiError error) {
                        // A null error shows nothing.
                        if (error != null) {
                            Toast.makeText(activity, error.errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete(Object obj) {
                        try {
                            // getString throws if access_token, openid or expires_in is missing;
                            // the catch only logs the exception, so the flag then stays false.
                            JSONObject jsonResponse = new JSONObject(obj.toString());
                            TencentQQConnect.mAccessToken = jsonResponse.getString("access_token");
                            TencentQQConnect.mOpenId = jsonResponse.getString("openid");
                            TencentQQConnect.setExpiresIn(jsonResponse.getString("expires_in"));
                            // Saves the static token fields for the current uid before the icon
                            // and flag switch on.
                            TencentQQConnect.commit(activity, getCurrentUser().uid);
                            qqIcon.setImageResource(R.drawable.dtfx_qq_01);
                            qqSynced = true;

                        } catch (Exception e) {
                            LogUtils.printStackTrace(e);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }

    /**
     * Formats one message from the template chosen by sdrMethod, with message as its argument. The
     * message then goes to each synced platform in the order LinkedIn, Weibo, QQ, with an
     * analytics event logged before each send. Example: RECRUIT with recruitSubType 1 sends the
     * job-wanted text.
     */
    public final void shareSdrUpdate(String message) {

        String sdrMessage = null;
        if (SDRMethod.SUPPLY.equals(this.sdrMethod)) {
            sdrMessage = activity.getString(R.string.text_share_to_linkedin_qq_weibo_with_update_supply, message);
        } else if (SDRMethod.DEMAND.equals(this.sdrMethod)) {
            sdrMessage = activity.getString(R.string.text_share_to_linkedin_qq_weibo_with_update_demand, message);
        } else if (SDRMethod.RECRUIT.equals(this.sdrMethod)) {
            sdrMessage = activity.getString(R.string.text_share_to_linkedin_qq_weibo_with_update_recruit, message);
            // The recruit template is formatted first and replaced only when recruitSubType is 1;
            // any other value keeps the recruit text.
            if (1 == recruitSubType) {
                sdrMessage = activity.getString(R.string.text_share_to_linkedin_qq_weibo_with_update_job_wanted, message);
            }
        }

        // The emptiness check is on the raw message, and an empty one skips all three platforms.
        if (StringUtils.isNotEmpty(message)) {

            if (this.linkedInSynced) {
                // LinkedIn
                if (SDRMethod.SUPPLY.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布供应同步到LinkedIn");
                } else if (SDRMethod.DEMAND.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布需求同步到LinkedIn");
                } else if (SDRMethod.RECRUIT.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布招聘同步到LinkedIn");
                }
                shareDialogHelper.shareSgqToLinkedIn("publish", sdrMessage);
            }

            // 同步到微博
            if (weiboSynced) {
                if (SDRMethod.SUPPLY.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布供应同步到微博");
                } else if (SDRMethod.DEMAND.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布需求同步到微博");
                } else if (SDRMethod.RECRUIT.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布招聘同步到微博");
                }

                shareDialogHelper.shareSdrToWeibo("publish", activity, sdrMessage, null);
            }

            // 同步到QQ
            if (qqSynced) {
                if (SDRMethod.SUPPLY.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布供应同步到QQ");
                } else if (SDRMethod.DEMAND.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布需求同步到QQ");
                } else if (SDRMethod.RECRUIT.equals(this.sdrMethod)) {
                    MobclickAgentUtils.onEvent(activity, "Synchronous", "发布招聘同步到QQ");
                }
                shareDialogHelper.shareSgqToQQ("publish", sdrMessage, (IUiListener) null);
            }
        }
    }

    /**
     * 同步分享文本，图片 webpage
     * 
     * @param sdrTitle
     * @param sdrMethod
     * @param sdrInfoUrl
     */
    public final void shareSdrInfo(final String sdrTitle, final int sdrMethod, final String sdrInfoUrl) {
        // LinkedIn
        if (this.linkedInSynced) {
            // LinkedIn and QQ Zone get only the "publish" tag here; the title and URL are used
            // only for the Weibo card.
            shareDialogHelper.shareSdrToLinkedIn("publish");
        }

        // Weibo
        if (this.weiboSynced) {
            // Weibo
            shareDialogHelper.renderQrcodeCardAndShare("publish", sdrTitle, sdrInfoUrl, getCurrentUser().chineseName, getCurrentUser().uid, sdrMethod, new Runnable() {

                @Override
                public void run() {
                    // Runs once renderQrcodeCardAndShare has built the QR code card from the
                    // title, URL, user name, uid and method; it then loads that rendered image and
                    // posts it to Weibo with the title.
                    Bitmap bitmap = shareDialogHelper.loadSharedImage();
                    shareDialogHelper.shareGroupToWeibo("publish", sdrTitle, bitmap, getCurrentUser().uid, null);
                }
            });
        }

        // QQ
        if (qqSynced) {
            shareDialogHelper.shareSdrToQQZone("publish", null);
        }

    }

    /**
     * 同步分享文本，图片 webpage
     * 
     * @param message
     * @param path
     * @param sharedImage
     */
    public final void shareDynamic(String message, String path, byte[] sharedImage) {
        // Only a non-empty message is shared; Weibo gets the message with an optional bitmap,
        // while LinkedIn and QQ get the message with path.
        if (!StringUtils.isEmpty(message)) {

            // 发布动态同步到微博
            if (weiboSynced) {
                MobclickAgentUtils.onEvent(activity, "Synchronous", "发布动态同步到微博");
                // Create the Bitmap for sharedImage
                Bitmap sharedBitmap = null;
                // A null or zero-length array leaves the bitmap null, so Weibo gets a text-only
                // status; decoding happens only when Weibo is synced.
                if (sharedImage != null && sharedImage.length > 0) {
                    sharedBitmap = IOUtils.decodeBitmap(sharedImage);
                }
                shareDialogHelper.shareStatusToWeibo("publish", activity, message, sharedBitmap, null);
            }

            // 发布动态同步到LinkedIn
            if (linkedInSynced) {
                MobclickAgentUtils.onEvent(activity, "Synchronous", "发布动态同步到LinkedIn");
                shareDialogHelper.shareStatusToLinkedIn("publish", message, path);
            }

            // 同步发表动态到QQ
            if (qqSynced) {
                MobclickAgentUtils.onEvent(activity, "Synchronous", "发布动态同步到QQ");
                shareDialogHelper.shareStatusToQQ("publish", message, path, null);
            }

        }
    }
}
