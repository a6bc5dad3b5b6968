/*
 * Builds share links and reports share and button events to the current API client. shareUrl
 * registers the long link every time. When a callback is given, it also requests a short link and
 * posts either that short link or the long one on the caller's Handler. ShareTracker sends event
 * records tagged by a channel and a code, without a callback. Every request goes through
 * ApiClient.getCurrent() and the profile that client holds at call time.
 */
package com.quadavik.ui;

import android.os.Handler;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.api.UserProfile;
import com.quadavik.AbstractBaseActivity;

import org.json.JSONObject;

public class ShareHelper {

    /**
     * Receives the short link, or the long link when none came back, on the Handler passed to the
     * share method.
     */
    public static interface ShareCallback {
        void geted(String result);
    }

    /**
     * Appends "/product/" and the id to the client's base URL, so id 42 yields the base URL
     * followed by /product/42.
     */
    public static String getProductUrl(int productId) {
        return new StringBuilder(ApiClient.baseUrl).append("/product/").append(productId).toString();
    }

    /**
     * 生成下载地址并登记分享链接
     * 
     * @param platform 分享到的平台
     * @param uid 分享的人的uid
     * @return 下载地址
     */
    public static String buildDownloadUrl(String platform, String uid) {
        // platform and uid are joined as given, so platform "wx" and uid "7" give a path ending in
        // /down/wx/7/. The registration passes no callback, so the address is returned without
        // waiting on it.
        String url = "http://www.downloads.example/down/" + platform + "/" + uid + "/";
        getApiInstance().shareLink(platform, uid, url, null);
        return url;
    }

    /**
     * 分享url地址
     * 
     * @param platform 分享到的平台
     * @param uid 用户ID号
     * @param userUid 传入的用户ID，为0或-1时使用当前用户ID
     * @param callback 获取到短链接后回调，为空时不请求短链接
     * @param handler 用于执行回调的Handler
     */
    public static void shareUrl(DialogButtonListeners dialogLister, String platform, String uid, long userUid, String title,
            ShareCallback callback, Handler handler) {
        // Passes a null url, which makes the overload below fall back to the download address.
        shareUrl(dialogLister, platform, uid, userUid, null, title, callback, handler);
    }

    /**
     * 分享url地址
     * 
     * @param platform 分享到的平台
     * @param uid 用户ID号
     * @param srcUserUid 传入的用户ID，为0或-1时使用当前用户ID
     * @param url 分享的链接地址，为空时使用下载地址
     * @param callback 获取到短链接后回调，为空时不请求短链接
     * @param handler 用于执行回调的Handler
     */
    public static void shareUrl(DialogButtonListeners dialogLister, final String platform, final String uid, long srcUserUid, String url, String title,
            final ShareCallback callback, final Handler handler) {
        // An empty url is replaced by the same download address that buildDownloadUrl builds.
        String _url = StringUtils.isNotEmpty(url) ? url : "http://www.downloads.example/down/" + platform + "/" + uid + "/";

        // The link is registered even when no callback is given and no short link is requested.
        getApiInstance().shareLink(platform, uid, _url, null);

        // Final copy so the anonymous callback can fall back to it.
        final String fallbackUrl = _url;

        if (callback != null) {
            // 0 and -1 both stand for the current user, whose uid is sent as the link's source.
            if (srcUserUid == 0 || srcUserUid == -1) {
                srcUserUid = getUserInfo().uid;
            }

            getApiInstance().shareLinkDetail(platform, uid, getUserInfo().uid, srcUserUid, _url, title, new DelegatingCallback() {

                // Set by parseResult and read by onComplete; it stays null until parseResult runs.
                String shortUrl;

                public void parseResult(JSONObject jsonResponse, LoadState loadState) throws Exception {
                    // A missing Result gives an empty object and a missing shortUrl gives "".
                    // Trimming makes a value of only whitespace count as empty.
                    JSONObject jsonResult = JSONUtils.getJSONObject(jsonResponse, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    shortUrl = JSONUtils.getString(jsonResult, "shortUrl", "").trim();
                }

                @Override
                public void onComplete() {
                    if (StringUtils.isEmpty(shortUrl)) {
                        shortUrl = fallbackUrl;
                    }
                    // Without a handler the result is dropped, because the callback is only run
                    // through handler.post.
                    if (callback != null && handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.geted(shortUrl);
                            }
                        });
                    }
                }

                @Override
                public void onFinish(Object result, LoadState loadState) throws Exception {
                    // The response is cast to JSONObject before parsing.
                    parseResult((JSONObject) result, loadState);
                }
            });
        }
    }

    public static final class ShareTracker {

        public static void logButton2() {
            // The event names the current user as both the actor and the source.
            getApiInstance().shareLinkDetail("button", "2", getUserInfo().uid, getUserInfo().uid, null, null, null);
        }

        public static void logButton1(long shareFromUid) {
            getApiInstance().shareLinkDetail("button", "1", getUserInfo().uid, shareFromUid, null, null, null);
        }

        /**
         * 资讯分享
         * 
         * @param activity 加载窗口管理
         * @param url 分享链接地址
         * @param callback 获取到短链接后回调，为空时不请求短链接
         * @param handler 用于执行回调的Handler
         */
        public static void shareNews(final AbstractBaseActivity activity, final String url, final ShareCallback callback, final Handler handler) {
            // When callback is null, nothing at all is sent, not even the event.
            long srcUserUid = getUserInfo().uid;
            if (callback != null) {
                if (srcUserUid == 0 || srcUserUid == -1) {
                    srcUserUid = getUserInfo().uid;
                }
                // The loading indicator is hidden in onComplete before the result is posted.
                activity.getActivityHelper().showLoading();
                getApiInstance().shareLinkDetail("rmtSqt", "newsShare", getUserInfo().uid, srcUserUid, url, null, new DelegatingCallback() {

                    String shortUrl;

                    public void parseResult(JSONObject jsonResponse, LoadState loadState) throws Exception {
                        JSONObject jsonResult = JSONUtils.getJSONObject(jsonResponse, "Result", JSONUtils.EMPTY_JSONOBJECT);
                        shortUrl = JSONUtils.getString(jsonResult, "shortUrl", "").trim();
                    }

                    @Override
                    public void onComplete() {
                        if (StringUtils.isEmpty(shortUrl)) {
                            // The original news url is used when no short link came back.
                            shortUrl = url;
                        }
                        activity.getActivityHelper().hideLoading();
                        if (callback != null && handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    callback.geted(shortUrl);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinish(Object result, LoadState loadState) throws Exception {
                        parseResult((JSONObject) result, loadState);
                    }
                });
            }
        }

        /**
         * 资讯-阅讀.
         */
        public static void logNewsRead() {
            getApiInstance().shareLinkDetail("rmtSqt", "newsRead", getUserInfo().uid, getUserInfo().uid, null, null, null);
        }

        /**
         * Records button code 3 with the current user as actor and the given uid as source, in the
         * same way as codes 4 to 6 below.
         */
        public static void logButton3(long uid) {
            getApiInstance().shareLinkDetail("button", "3", getUserInfo().uid, uid, null, null, null);
        }

        public static void logButton4(long uid) {
            getApiInstance().shareLinkDetail("button", "4", getUserInfo().uid, uid, null, null, null);
        }

        public static void logButton5(long uid) {
            getApiInstance().shareLinkDetail("button", "5", getUserInfo().uid, uid, null, null, null);
        }

        public static void logButton6(long uid) {
            getApiInstance().shareLinkDetail("button", "6", getUserInfo().uid, uid, null, null, null);
        }

    }

    /**
     * Looks the client up again on each call instead of keeping a reference.
     */
    private static ApiClient getApiInstance() {
        return ApiClient.getCurrent();
    }

    /**
     * Reads the profile from the current client on each call, so uids reflect whoever is signed in
     * at that moment.
     */
    private static UserProfile getUserInfo() {
        return getApiInstance().getProfile();
    }
}
