/*
 * Shows one news article inside a WebView and lets the reader step through a list of article ids,
 * mark the article as a favourite, praise it, report it and share it to several services. onCreate
 * reads the ids from the Intent and calls loadNewsContent, which passes NewsDataCallback to the
 * news service. The callback's parse fills the single shared mCurrentNewsContent, and its run
 * renders that content through NewsContent.mixHtmlContent and then refreshes the bottom-bar icons.
 * Every share path and bottom-bar action reads mCurrentNewsContent, so these actions only make
 * sense after a load has completed. Static lists hold the praise, report and like state across all
 * instances for the life of the process.
 */
package com.bellatro.client.android.news;

import com.quadavik.R;
import com.quadavik.AbstractBaseActivity;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.quadavik.ui.ShareHelper;
import com.bellatro.android.http.HttpStatusException;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.dialog.ShareGridDialog;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.news.entity.SqtConstant;
import com.bellatro.client.android.news.service.CollectionBean;
import com.bellatro.client.android.news.service.CollectionService;
import com.bellatro.client.android.widget.GuideGallery;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.safety.Whitelist;

/**
 * 新闻正文页
 */
public class WebNewsActivity extends AbstractBaseActivity {

  /**
   * Indexes into mADs, which is a two-element array. A gallery position modulo its length is
   * compared against them to choose which store page the ad opens.
   */
  private static final int CURRENT_AD_SOCIALNET = 0;
  private static final int CURRENT_AD_BNOTE = 1;

  /** 用于加载内容正文的WebView接口名称 */
  private static final String ADD_JAVASCRIPT_INTERFACE_NAME = "sqt";

  /**
   * Set in onCreate to whether the device runs API 14 or higher. The content callbacks use it to
   * choose between an immediate post and a post delayed by 125 ms.
   */
  private boolean M_SDK_INT_THAN_4_0 = false;

  /** 赞 */
  public static final int EXTRA_NEWS_YES_PRAISE = 1;
  /** 取消赞 */
  public static final int EXTRA_NEWS_NO_PRAISE = 0;
  /** 赞的记录 */
  private SharedPreferences mSharedPreferences;
  /**
   * Static, so it is shared by every instance of this activity. It holds article mId values that
   * the server has accepted a like for, which keeps switchShareLike from sending the same like
   * twice in one process.
   */
  public static final ArrayList<Integer> mShareLikeNewsIdArray = new ArrayList<Integer>();

  /** 收藏 */
  public static final int EXTRA_NEWS_YES_FAVOURITE = 1;
  /** 取消收藏 */
  public static final int EXTRA_NEWS_NO_FAVOURITE = 0;

  /** intent传递的newsid **/
  public static final String EXTRA_NEWS_ID = "extra_newsId";
  /** intent传递的newsid队列 **/
  public static final String EXTRA_NEWS_ARRAY_IDS = "extra_newsArrayIds";
  /** intent传递的contentid **/
  public static final String EXTRA_CONTENT_ID = "extra_contentId";
  /** intent传递的当前新闻在新闻列表中的位置 **/
  public static final String EXTRA_POSITION_AT_NEWS_ARRAY = "extra_newsPositionAtArray";
  /** intent传递行业ID **/
  public static final String EXTRA_INDUSTRY_ID = "extra_industyId";
  /** intent传递站点ID **/
  public static final String EXTRA_SITE_ID = "extra_siteId";
  /** intent传递的板块ID **/
  public static final String EXTRA_PLATE_ID = "extra_plateId";

  /** 顶部广告 */
  private GuideGallery mGallery;
  private ScrollView mScrollView;
  /**
   * While this flag is true, the auto-scroll thread keeps resetting its 3 second countdown, so no
   * automatic scroll happens during a drag.
   */
  private boolean mTopAticleGalleryOnTouch = false; // 控制是否广告栏上面正在被拖动或自动滑动
  private boolean mTopAticleGalleryAutoScroll = true; // 是否广告栏可以开启自动滑动操作
  /**
   * Banner images, cycled in order. Positions map onto them by modulo, so adding an entry also
   * changes the mapping used in mAdOnClickListener.
   */
  private int[] mADs = new int[] { R.drawable.sqt_ad_rmt_gg_2x, R.drawable.sqt_ad_yebj_gg_2x };
  private int mCurrentAd;

  /**
   * Cache path of the JPEG screenshot that both Weibo share paths write. It is rebuilt from the
   * article mId before each capture.
   */
  private String mShareWebContentImagePath;

  /** 行业id */
  private int mIndustryId;
  /** 站点id */
  private int mSiteId;
  /** 板块ID */
  private int mPlateId;
  /** 新闻id */
  private int mNewsId;
  /** 收藏需要的参数ContentId */
  private int mContentId;
  /**
   * Holds EXTRA_NEWS_YES_FAVOURITE or EXTRA_NEWS_NO_FAVOURITE. checkColAndpra sets it from the
   * collection store, and the favourite click toggles it.
   */
  private int mFav;// 保存是否是收藏
  /**
   * Holds EXTRA_NEWS_YES_PRAISE or EXTRA_NEWS_NO_PRAISE, taken from the "praise_record"
   * preferences. praise() only sends a request while it holds the NO value.
   */
  private int mPra;// 保存是否是赞过
  /** 新闻id队列 */
  private int[] mNewsIdArrays;
  /** 当前新闻对象 */
  private NewsContent mCurrentNewsContent;
  /** 当前新闻在新闻列表中的位置 **/
  private int mPositionAtNewsArray;
  /** 屏幕宽度 */
  private int mScreenWidth;

  /** 新闻正文页面动画 **/
  private Animation mWebViewAnim = null;
  /**
   * Slide-in animations loaded once in onCreate. Next/prev assign one of them to mWebViewAnim, and
   * NewsDataCallback.run plays it once and then clears it.
   */
  private Animation mWebViewAnimInFromRight;
  private Animation mWebViewAnimInFromLeft;

  /** 底部栏 */
  private ViewGroup mBottomContainer;
  /** 前一条新闻 */
  private ImageButton mPrevButton;
  /** 下一条新闻 */
  private ImageButton mNextButton;
  private View mFavouriteView, mPraiseView, mShareView, mReportErrorView;
  private ImageView mImageWxTimeline, mImageWxFriends;
  private ImageView mImageRMT, mImageWeibo, mImageQQZone, mImageQQFriend;
  /**
   * Charset and MIME type passed to every loadDataWithBaseURL call that renders the generated
   * article HTML.
   */
  static final String ENCODING = "utf-8";
  static final String MIMETYPE = "text/html";
  /** 新闻正文页所需的WebView对象 */
  private WebView mWebView;

  /** 广告点击事件监听器 */
  private final android.widget.AdapterView.OnItemClickListener mAdOnClickListener = new android.widget.AdapterView.OnItemClickListener() {

    // The gallery reports ever-growing positions, so the position is reduced modulo mADs.length
    // before it is matched to an ad. Any exception, including a missing store app, is swallowed.
    public void onItemClick(AdapterView<?> parent, View targetView, int position, long id) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (position % mADs.length == CURRENT_AD_SOCIALNET) {
          intent.setData(Uri.parse("market://details?id=com.quadavik"));
        } else if (position % mADs.length == CURRENT_AD_BNOTE) {
          intent.setData(Uri.parse("market://details?id=com.bellatro.bnote"));
        }
        // If the remainder matches neither constant, the Intent has no data. startActivity then
        // fails, the catch swallows the failure, and the analytics event is skipped.
        WebNewsActivity.this.startActivity(intent);
        MobclickAgent.onEvent(getApplicationContext(), "AdRMTClick");
      } catch (final Exception e) {
      }
    }
  };

  /**
   * 适配器
   * 
   */
  private class MyADSimpleAdapter extends BaseAdapter {

    /**
     * Returning Integer.MAX_VALUE makes the banner look endless. All position-based lookups below
     * wrap with modulo.
     */
    public int getCount() {
      return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
      // For example, with two ads, position 5 gives 5 % 2 = 1, which is the second drawable.
      return mADs[position % mADs.length];
    }

    @Override
    public long getItemId(int position) {
      return position % mADs.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A new row is inflated only when the gallery has no recycled view. The holder stored in the
      // tag lets recycled rows skip findViewById.
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.sqt_ad, null);
        holder = new ViewHolder();

        ImageView ivAd = (ImageView) convertView.findViewById(R.id.iv_ad);
        ViewGroup.LayoutParams param = ivAd.getLayoutParams();
        // Keeps the banner at a 640:100 aspect ratio of screen width. A 1080 px wide screen gives
        // 1080 / 640 * 100 = 168.75, which is truncated to 168 px.
        param.height = (int) (getResources().getDisplayMetrics().widthPixels * 1.0 / 640 * 100);
        ivAd.setLayoutParams(param);

        holder.iv_ad = ivAd;

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      mCurrentAd = position % mADs.length;
      holder.iv_ad.setImageResource(mADs[mCurrentAd]);
      return convertView;
    }

  }

  static class ViewHolder {
    ImageView iv_ad;
  }

  /**
   * 组装分享到QQ的图片地址参数
   * 
   * @param imageUrls
   *          以";"分隔的图片url
   * @param isShareToQZone
   *          为true时以列表传入
   */
  public static final void assemblyShareToQQZoneImageUrlParam(Context context, Bundle params, String imageUrls,
      boolean isShareToQZone) {
    // Builds the "imageUrl" entry for a QQ share from a semicolon-separated string. Only non-empty
    // pieces that start with "http" are kept, which also admits https.
    ArrayList<String> imageUrlArray = new ArrayList<String>();
    if (StringUtils.isNotEmpty(imageUrls)) {
      String[] urlArray = imageUrls.split(";");
      for (int i = 0; i < urlArray.length; i++) {
        // For example, a string holding a relative path, an empty piece and two absolute
        // http/https addresses yields a list of just the two absolute ones, in their original
        // order.
        if (StringUtils.isNotEmpty(urlArray[i]) && urlArray[i].startsWith("http")) {
          imageUrlArray.add(urlArray[i]);
        }
      }
    }
    // If no piece qualifies, including when imageUrls is null or empty, a fallback address from
    // string resources is used so the list is never empty.
    if (imageUrlArray.isEmpty()) {
      imageUrlArray.add(context.getString(R.string.text_share_tencent_qq_qzone_images));
    }
    // A QZone share takes the whole list. A friend share takes only the first entry as a single
    // string.
    if (isShareToQZone) {
      params.putStringArrayList("imageUrl", imageUrlArray);
    } else {
      params.putString("imageUrl", imageUrlArray.get(0));
    }
  }

  /**
   * 查找是否已经收藏和赞此文章
   */
  private void checkColAndpra() {
    // 先查找收藏表查看这篇文章的ID,如果返回不为空,那么就显示是 已收藏,
    if (CollectionService.getServiceInstance(getApplicationContext()).queryOne(
        mCurrentNewsContent == null ? mContentId : mCurrentNewsContent.mContentId) != null) {
      ((ImageView) mFavouriteView.findViewById(R.id.iv_favourite)).setImageResource(R.drawable.sqt_contentview_bottom_yes_fav);
      // The lookup uses the content id of the loaded article. Before any article has loaded it
      // uses the content id from the Intent, which is why onCreate can call this before the first
      // response arrives.
      mFav = EXTRA_NEWS_YES_FAVOURITE;
    } else {
      mFav = EXTRA_NEWS_NO_FAVOURITE;
      ((ImageView) mFavouriteView.findViewById(R.id.iv_favourite)).setImageResource(R.drawable.sqt_contentview_bottom_no_fav);
    }

    // 否则显示还未收藏 或赞
    mSharedPreferences = getSharedPreferences("praise_record", Context.MODE_PRIVATE);
    // Praise state is stored as a preference whose key is the content id written as a decimal
    // string. Only the key's presence is checked, not its value. This line also assigns
    // mSharedPreferences, which firstOpen and praise depend on.
    if (mSharedPreferences.contains(new StringBuilder().append(mCurrentNewsContent == null ? mContentId : mCurrentNewsContent.mContentId)
        .toString())) {// 文章赞过了
      ((ImageView) mPraiseView.findViewById(R.id.iv_praise)).setImageResource(R.drawable.sqt_contentview_bottom_yes_praise);
      mPra = EXTRA_NEWS_YES_PRAISE;
    } else {
      mPra = EXTRA_NEWS_NO_PRAISE;
      ((ImageView) mPraiseView.findViewById(R.id.iv_praise)).setImageResource(R.drawable.sqt_contentview_bottom_no_praise);
    }

    // 判断是否需要显示"已经报错"
    ((ImageView) mReportErrorView.findViewById(R.id.iv_report)).setImageResource(mReportCaches.contains(mNewsId) ? R.drawable.sqt_contentview_bottom_yes_warn
        : R.drawable.sqt_contentview_bottom_warn);
  }

  /** 引导页 点击屏幕消失 */
  private void guideDialog() {
    // A transparent full-screen dialog that closes on any tap on its layout, or on back because it
    // is cancelable.
    final Dialog dialog = new Dialog(this, R.style.Transparent);
    dialog.setContentView(R.layout.sqt_guide);
    ((LinearLayout) dialog.findViewById(R.id.guide_layout)).setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.setCancelable(true);
    dialog.show();
  }

  /** 首次打开时显示引导页 */
  public void firstOpen() {
    // Shows the guide only while the "firstOpen" value is 0, then stores 1 so it never shows
    // again. mSharedPreferences must already be assigned by checkColAndpra.
    if (mSharedPreferences.getInt("firstOpen", 0) == 0) {
      guideDialog();
      mSharedPreferences.edit().putInt("firstOpen", 1).commit();
    }
  }

  /** 新闻页的内容 */
  static final class NewsContent implements Serializable {
    /**
     * Holds one parsed article. The activity reuses a single instance, overwriting its fields on
     * each load, and turns it into HTML, plain text or a short summary.
     */
    private static final long serialVersionUID = 573801302744071893L;
    /**
     * Publish times arrive as yyyyMMdd or, as a fallback, yyMMdd. Both are re-formatted as
     * year/month/day followed by the weekday name, and these formatters are shared by every parse.
     */
    private static final SimpleDateFormat TIME_FORMAT_1 = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat TIME_FORMAT_1_2 = new SimpleDateFormat("yyMMdd");
    private static final SimpleDateFormat TIME_FORMAT_2 = new SimpleDateFormat("yyyy/MM/dd EEE");
    public int mId;
    /** 唯一标识新闻的id */
    public int mContentId;
    public String mArticleName;
    public String mUrl;
    public String mPic;
    public int mIsTop;
    public String mPublishTime;
    public String mContent;
    public int mSiteId;
    public String mSiteName;

    /**
     * Matches inline image markers written as bracketed "img src=" text. The reluctant .*? stops
     * each match at the first closing bracket.
     */
    static final Pattern IMG_PATTERN = Pattern.compile("\\[img src=.*?\\]");

    /**
     * HTML snippet read from assets in onCreate. It is appended only when mixHtmlContent is asked
     * for the share-screenshot version.
     */
    static String mShareAdHtml;

    /**
     * Backslashes are escaped first so the backslashes added for quotes and line breaks are not
     * doubled. For example, a'b becomes a\'b inside the single-quoted JavaScript argument.
     */
    private static String escapeJsString(String value) {
      return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // 混合HTML内容，并显示。在显示之时就进行图片的处理，这样通过源布局的处理就可以简单了。
    String mixHtmlContent(boolean withShareImageAd) {
      // Builds a complete XHTML page with an escaped title, a publish-time/source line and the
      // cleaned body. Image markers are turned into clickable, width-limited img tags that call
      // the "sqt" JavaScript interface.
      final StringBuilder stringBuilder = new StringBuilder();

      // <head>信息。
      stringBuilder
          .append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
      stringBuilder.append("<html>");
      stringBuilder.append("<head>");
      stringBuilder.append("<title>").append(TextUtils.htmlEncode(mArticleName)).append("</title>");
      stringBuilder
          .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no\"/>");
      stringBuilder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
      stringBuilder.append("</head>");
      stringBuilder.append("<body>");

      // 标题等内容信息。
      stringBuilder.append("<div style=\"font-family: '微软雅黑', Arial, 'Courier New';\">");

      stringBuilder.append("<div>");
      stringBuilder.append("<p style=\"font-size: 18px; text-align: left;\">").append(TextUtils.htmlEncode(mArticleName)).append("</p>");
      stringBuilder.append("</div>");

      stringBuilder.append("<div>");
      stringBuilder.append("<p style=\"font-size: 14px; color: #666; text-align: left;\">").append(TextUtils.htmlEncode(mPublishTime))
          .append("&nbsp;&nbsp;&nbsp;来源:&nbsp;").append(TextUtils.htmlEncode(mSiteName)).append("</p>");
      stringBuilder.append("</div>");

      // 正文主体内容。
      if (SqtConstant.mEnglishSiteIds.contains(mSiteId)) {
        // Sites listed as English get left-aligned text. All others get justified text with
        // distributed lines.
        stringBuilder
            .append("<div style=\"text-align: left; line-height:25px; font-size: 16px; word-wrap: break-word; white-space: pre-line;\">");
      } else {
        stringBuilder
            .append("<div style=\"text-align: justify; text-justify: Distribute-all-lines; line-height:25px; font-size: 16px; word-wrap: break-word; white-space: pre-line;\">");
      }

      // Jsoup.clean keeps only the relaxed whitelist's tags. The bracketed image markers are plain
      // text, so they survive, and turning off pretty-printing keeps the original whitespace that
      // pre-line relies on.
      String htmlBody = Jsoup.clean(mContent, "", Whitelist.relaxed(), new Document.OutputSettings().prettyPrint(false));
      // Normalises line breaks to the self-closing form expected by the XHTML doctype.
      htmlBody = htmlBody.replaceAll("<br>", "<br/>");
      String matchedText, imageHtml, imageSource;
      // The matcher scans the string as it was at this point. Reassigning htmlBody in the loop
      // does not disturb the scan, and repeated identical markers are all replaced on the first
      // String.replace, so later matches of the same text find nothing left to replace.
      Matcher matchImages = IMG_PATTERN.matcher(htmlBody);
      while (matchImages.find()) {
        matchedText = matchImages.group();

        // Turns a marker into a real tag so Jsoup can read its src attribute. If no img element
        // results, the source falls back to an empty string.
        Element imageElement = Jsoup.parseBodyFragment(matchedText.trim().replace("[img", "<img ").replace("]", "/>")).select("img").first();
        if (imageElement != null) {
          imageSource = imageElement.attr("src");
        } else {
          imageSource = "";
        }
        Element image = new Element(Tag.valueOf("img"), "");
        // Tapping the image calls _j_inner_viewsource on NewsJavascriptEventsObject with the
        // escaped source address.
        image.attr("onclick", "sqt._j_inner_viewsource('" + escapeJsString(imageSource) + "');");
        image.attr("style", "max-width: 100%;");
        image.attr("src", imageSource);
        imageHtml = image.outerHtml();
        // Each marker is replaced with its rebuilt img wrapped in a centred paragraph.
        htmlBody = htmlBody.replace(matchedText, String.format("<p style=\"text-align: center;\">%s</p>", imageHtml));
      }
      stringBuilder.append(htmlBody);

      // The share ad is appended only for the screenshot render, and only when the asset loaded
      // into a non-empty string.
      if (withShareImageAd && StringUtils.isNotEmpty(mShareAdHtml)) {
        stringBuilder.append(mShareAdHtml);
      }
      stringBuilder.append("</div>");

      stringBuilder.append("</div>");

      stringBuilder.append("</body></html>");

      return stringBuilder.toString();
    }

    // 混合纯文内容，不带分享出去的入口。
    String mixShareToRMTGroupText() {
      // Produces plain text: title, publish time and source on separate lines, then the body
      // without markup.
      final StringBuilder stringBuilder = new StringBuilder();

      // 标题等内容信息。
      stringBuilder.append(mArticleName).append("\n");
      stringBuilder.append(mPublishTime).append("\n");
      stringBuilder.append("来源: ").append(mSiteName).append("\n");

      String htmlBody = mContent;
      // Each of the four common br spellings becomes a newline.
      htmlBody = htmlBody.replaceAll("<br>|<br/>|<br >|<br />", "\n");
      // Removes image markers and tags made only of letters, spaces and slashes. Tags with
      // attributes contain '=' or quotes, so they stay. Because .* is greedy, a marker match runs
      // to the last ']' on the same line.
      htmlBody = htmlBody.replaceAll("\\[img.*\\]|<[a-zA-Z /]*>", "");
      stringBuilder.append(htmlBody);
      return stringBuilder.toString();
    }

    // 文章简介，截取时不是直接截取，要去新闻的图片，已经和标签等。
    String simpleContent() {
      String simpleContent = mContent;

      String imageHtml;
      Matcher matchImages = IMG_PATTERN.matcher(simpleContent);
      while (matchImages.find()) {
        imageHtml = matchImages.group();
        simpleContent = simpleContent.replace(imageHtml,
            "<p style='text-align: center;'>" + imageHtml.trim().replace("[img", "<img style='max-width: 100%;' ").replace("]", "/>") + "</p>");
      }
      // Markers are first turned into img tags so that Jsoup's text() drops them along with all
      // other markup, leaving only readable text.
      simpleContent = Jsoup.parse(simpleContent).text().trim();
      // Keeps at most the first 100 characters. Shorter or empty text is returned whole.
      return simpleContent.substring(0, Math.min(100, simpleContent.length()));
    }
  }

  /** 已报错的新闻集合 */
  public static final ArrayList<Integer> mReportCaches = new ArrayList<Integer>();
  /**
   * One Handler shared by all instances. The callbacks and share flows post their UI work and
   * delayed steps through it.
   */
  static final Handler mHandler = new Handler();
  /** 新闻数据加载回调函数 */
  private final NewsDataCallback callback = new NewsDataCallback();

  /**
   * Receives the article JSON for both cached and fresh responses, fills mCurrentNewsContent, and
   * then runs itself through mHandler to render.
   */
  final class NewsDataCallback implements LoadCallback<JSONObject>, Runnable {

    /** 打开原文 */
    final View.OnClickListener openViewSourceOnClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        try {
          Intent intent = new Intent();
          intent.putExtra("extra_url", mCurrentNewsContent.mUrl);
          intent.putExtra("extra_support_zoom", true);
          intent.setClass(WebNewsActivity.this, WebContentActivity.class);
          startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };

    @Override
    public void onCache(JSONObject data, LoadCallback.LoadState loadState) throws Exception {
      // 解析新闻内容。
      parse(data);

      // On API 14 and above, rendering is posted right away. Older devices get a 125 ms delay.
      if (M_SDK_INT_THAN_4_0) {
        mHandler.post(this);
      } else {
        mHandler.postDelayed(this, 125);
      }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Exception e) {
      // Only an HTTP status failure is shown to the user: a toast, then the activity closes 250 ms
      // later. Any other error is just logged, and the loading page stays on screen.
      if (e instanceof HttpStatusException) {
        mHandler.post(new Runnable() {

          @Override
          public void run() {
            Toast.makeText(WebNewsActivity.this, R.string.error_can_not_read_news_detail, Toast.LENGTH_SHORT).show();

            mHandler.postDelayed(new Runnable() {

              @Override
              public void run() {
                WebNewsActivity.this.finish();
              }
            }, 250);
          }
        });
      } else {
        LogUtils.printStackTrace(e);
      }
    }

    @Override
    public void onFinish(JSONObject data, LoadCallback.LoadState loadState) throws Exception {
      // 解析新闻内容。
      parse(data);

      if (M_SDK_INT_THAN_4_0) {
        mHandler.post(this);
      } else {
        mHandler.postDelayed(this, 125);
      }
    }

    @Override
    public void onProgress(int done, int total) {
    }

    @Override
    public void onStart() {
    }

    NewsContent parse(JSONObject data) throws JSONException {
      // The same NewsContent object is reused for each article, so every field below is
      // overwritten on each call.
      if (mCurrentNewsContent == null) {
        mCurrentNewsContent = new NewsContent();
      }
      // A missing "Result" object becomes an empty one, so every field falls back to its default:
      // -1 for numbers and "" for strings.
      final JSONObject newsObject = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
      mCurrentNewsContent.mId = JSONUtils.getInt(newsObject, "id", -1);
      mCurrentNewsContent.mSiteId = JSONUtils.getInt(newsObject, "websitId", -1);
      if (mCurrentNewsContent.mSiteId <= 0) {
        mCurrentNewsContent.mSiteId = mSiteId;
      }
      mCurrentNewsContent.mContentId = JSONUtils.getInt(newsObject, "contentId", -1);

      mCurrentNewsContent.mArticleName = JSONUtils.getString(newsObject, "articleName", "").trim();
      // Html.fromHtml decodes entities in the title. The regex then trims whitespace at both ends,
      // including any that the conversion introduced.
      mCurrentNewsContent.mArticleName = Html.fromHtml(mCurrentNewsContent.mArticleName).toString().replaceAll("^(\\s)*|(\\s)*$", "");

      mCurrentNewsContent.mUrl = JSONUtils.getString(newsObject, "url", "").trim();
      mCurrentNewsContent.mPic = JSONUtils.getString(newsObject, "pic", "").trim();
      mCurrentNewsContent.mIsTop = JSONUtils.getInt(newsObject, "isTop", -1);
      mCurrentNewsContent.mPublishTime = JSONUtils.getString(newsObject, "publishTime", "").trim();
      // An eight-digit yyyyMMdd value is tried first, and then yyMMdd. If both fail to parse, the
      // raw string is kept unchanged.
      if (StringUtils.isNotEmpty(mCurrentNewsContent.mPublishTime)) {
        try {
          mCurrentNewsContent.mPublishTime = NewsContent.TIME_FORMAT_2.format(NewsContent.TIME_FORMAT_1.parse(mCurrentNewsContent.mPublishTime));
        } catch (ParseException e1) {
          try {
            mCurrentNewsContent.mPublishTime = NewsContent.TIME_FORMAT_2.format(NewsContent.TIME_FORMAT_1_2.parse(mCurrentNewsContent.mPublishTime));
          } catch (ParseException e2) {
          }
        }
      }
      mCurrentNewsContent.mContent = JSONUtils.getString(newsObject, "content", "");
      mCurrentNewsContent.mSiteName = JSONUtils.getString(newsObject, "websitName", "").trim();
      mSiteId = mCurrentNewsContent.mSiteId;

      // parse can run off the UI thread, so updating the navigation bar is posted through
      // mHandler.
      mHandler.post(new Runnable() {

        @Override
        public void run() {
          // 加载头部的控制。
          loadNavControl();
        }
      });

      // Records the article with state value 1 in the news service, using the resolved site id.
      getNewsAppService().storeNewsState(mIndustryId, mCurrentNewsContent.mSiteId, mPlateId, mNewsId, 1);

      String content = mCurrentNewsContent.mixHtmlContent(false);
      if (StringUtils.isNotEmpty(content)) {
        // 获取内容中的第一张图片，在后台线程中压缩后作为分享到微信的缩略图。
        try {
          // Reads the first img src from the generated HTML. When there is no image, first()
          // returns null and the resulting exception is caught below, so no thumbnail download
          // starts.
          final String firstImageUrl = Jsoup.parse(content).select("img").first().attr("src").trim();
          if (StringUtils.isNotEmpty(firstImageUrl)) {
            getNewsAppService().runOnBackstageThread(new Runnable() {

              @Override
              public void run() {
                try {
                  // The download runs on the service's background thread. The shared field is then
                  // replaced with a smaller JPEG for use as the WeChat thumbnail.
                  mShareWeiXinOneImageData = IOUtils.getByteArrayData(firstImageUrl);
                  if (mShareWeiXinOneImageData != null && mShareWeiXinOneImageData.length > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(mShareWeiXinOneImageData, 0, mShareWeiXinOneImageData.length, options);
                    options.inJustDecodeBounds = false;
                    // The first decode reads only the size. The sample size is then width / 100,
                    // so an 800 px image uses 8 and decodes about 100 px wide. Images under 100 px
                    // give 0, which BitmapFactory treats as 1.
                    options.inSampleSize = options.outWidth / 100;
                    Bitmap smallBitmap = BitmapFactory.decodeByteArray(mShareWeiXinOneImageData, 0, mShareWeiXinOneImageData.length, options);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Re-encoding as JPEG at quality 90 shrinks the data. shareThisCommentToWeixin
                    // only uses the result if it is under 32768 bytes.
                    smallBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    baos.close();
                    mShareWeiXinOneImageData = baos.toByteArray();
                  }
                } catch (Exception e) {
                  // On any failure the thumbnail is cleared, and sharing falls back to the
                  // launcher icon.
                  mShareWeiXinOneImageData = null;
                }
              }
            });
          }
        } catch (Exception e) {
        }
      }

      return mCurrentNewsContent;
    }

    @Override
    public void run() {
      // Renders the page without the share ad. A null base URL and an empty history URL are
      // passed, since the images use absolute addresses.
      String content = mCurrentNewsContent.mixHtmlContent(false);
      mWebView.loadDataWithBaseURL(null, content, MIMETYPE, ENCODING, "");

      // A slide animation set by next/prev plays once. Clearing it means a later
      // cache-then-network double callback does not animate twice.
      if (mWebViewAnim != null) {
        mWebView.startAnimation(mWebViewAnim);
        mWebViewAnim = null;
      }
      // 重要：滚到头部
      mScrollView.scrollTo(0, 0);
      // 统计新闻阅读量
      ShareHelper.ShareTracker.logNewsRead();
      // 检查新闻是否已经被收藏和赞过
      checkColAndpra();
    }
  }

  /**
   * Runs on the UI thread after each parse. It shows the back button and sets the title to the
   * site name, leaving the previous title when the name is empty.
   */
  protected void loadNavControl() {
    getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
    getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
    getNavigationBarHelper().navLeft.setOnClickListener(getNavigationBarHelper().backListener);

    if (StringUtils.isNotEmpty(mCurrentNewsContent.mSiteName)) {
      getNavigationBarHelper().titleLabel.setText(mCurrentNewsContent.mSiteName);
    }
  }

  /**
   * 根据新闻id加载新闻
   * 
   * @param newsId
   *          请求新闻id
   */
  void loadNewsContent(int newsId) {
    // Storing the id first matters, because the callback, the report action and the praise request
    // all read mNewsId.
    mNewsId = newsId;
    getNewsAppService().doGetNewsContent(mIndustryId, mSiteId, mPlateId, mNewsId, callback);

    HashMap<String, String> eventParams = new HashMap<String, String>();
    eventParams.put("IndustryId", String.valueOf(mIndustryId));
    eventParams.put("SiteId", String.valueOf(mSiteId));
    eventParams.put("PlateId", String.valueOf(mPlateId));
    MobclickAgent.onEvent(this, "ViewNewsContent", eventParams);

    // The industry id text is read from its last two characters. For example, text ending in "12"
    // gives 12. A parse failure or a non-positive result falls back to the profile's numeric
    // industry id.
    int userIndustryId = -1;
    String initIndustryId = ApiClient.getCurrent().getProfile().getIndustryIdText;
    try {
      userIndustryId = Integer.valueOf(initIndustryId.substring(initIndustryId.length() - 2));
    } catch (Exception e) {
    }
    if (userIndustryId <= 0) {
      userIndustryId = ApiClient.getCurrent().getProfile().getIndustryId();
    }
    // The event fires only when both ids are known and positive and they differ, meaning the
    // reader opened an article outside their own industry.
    if (userIndustryId > 0 && mIndustryId > 0 && userIndustryId != mIndustryId) {
      MobclickAgentUtils.onEvent(this, "CrossReading");
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before super.onCreate, so the base class runs with the views already in
    // place.
    super.setContentView(R.layout.sqt_news_detail);

    super.onCreate(savedInstanceState);

    M_SDK_INT_THAN_4_0 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    // 顶部广告
    mScrollView = (ScrollView) findViewById(R.id.scrollView);
    mGallery = (GuideGallery) findViewById(R.id.gallery);
    mGallery.setAdapter(new MyADSimpleAdapter());
    mGallery.setOnItemClickListener(mAdOnClickListener);

    // AD_IS_SHOW decides whether the banner is visible. The adapter and click listener are
    // attached either way.
    if (AD_IS_SHOW) {
      mGallery.setVisibility(View.VISIBLE);
    } else {
      mGallery.setVisibility(View.GONE);
    }

    mIndustryId = getIntent().getIntExtra(EXTRA_INDUSTRY_ID, -1);
    mSiteId = getIntent().getIntExtra(EXTRA_SITE_ID, -1);
    mPlateId = getIntent().getIntExtra(EXTRA_PLATE_ID, -1);

    // The plate id is forced to 0 after reading the extra, so the -1 check below never rejects on
    // plate id.
    mPlateId = 0;// 板块ID固定为0

    mNewsId = getIntent().getIntExtra(EXTRA_NEWS_ID, -1);
    mNewsIdArrays = getIntent().getIntArrayExtra(EXTRA_NEWS_ARRAY_IDS);
    mContentId = getIntent().getIntExtra(EXTRA_CONTENT_ID, -1);
    mPositionAtNewsArray = getIntent().getIntExtra(EXTRA_POSITION_AT_NEWS_ARRAY, -1);

    mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    mWebViewAnimInFromRight = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
    mWebViewAnimInFromLeft = AnimationUtils.loadAnimation(this, R.anim.in_from_left);

    // When no single id was passed, the id is taken from the array at the given position. A
    // position past the array's end would throw here.
    if (mNewsId == -1 && mNewsIdArrays != null && mPositionAtNewsArray >= 0) {
      mNewsId = mNewsIdArrays[mPositionAtNewsArray];
    }

    // Without a valid industry, site and news id, nothing can be requested, so the activity closes
    // immediately.
    if (mIndustryId == -1 || mSiteId == -1 || mPlateId == -1 || mNewsId == -1) {
      finish();
      return;
    }

    try {
      // Loads the HTML ad appended to share screenshots. On failure it is logged and mShareAdHtml
      // keeps its previous value.
      NewsContent.mShareAdHtml = new String(IOUtils.readStream(getAssets().open("share_weibo_bottom_ad.html")), "utf-8");
    } catch (Exception e) {
      LogUtils.printStackTrace(e);
    }

    mBottomContainer = (ViewGroup) findViewById(R.id.bottom_layout);
    mWebView = (WebView) findViewById(R.id.web);
    mPrevButton = (ImageButton) findViewById(R.id.prev);
    mNextButton = (ImageButton) findViewById(R.id.next);

    mFavouriteView = findViewById(R.id.rl_favourite);
    mPraiseView = findViewById(R.id.rl_praise);
    mShareView = findViewById(R.id.rl_share);
    mReportErrorView = findViewById(R.id.rl_report);

    mImageWxTimeline = (ImageView) findViewById(R.id.image_sns_wx_timeline);
    mImageWxFriends = (ImageView) findViewById(R.id.image_sns_wx_friends);
    mImageRMT = (ImageView) findViewById(R.id.image_sns_rmt);
    mImageWeibo = (ImageView) findViewById(R.id.image_sns_weibo);
    mImageQQZone = (ImageView) findViewById(R.id.image_sns_qq_zone);
    mImageQQFriend = (ImageView) findViewById(R.id.image_sns_qq_friends);

    mImageWxTimeline.setOnClickListener(mBottomItemOnClickListener);
    mImageWxFriends.setOnClickListener(mBottomItemOnClickListener);
    mImageRMT.setOnClickListener(mBottomItemOnClickListener);
    mImageWeibo.setOnClickListener(mBottomItemOnClickListener);
    mImageQQZone.setOnClickListener(mBottomItemOnClickListener);
    mImageQQFriend.setOnClickListener(mBottomItemOnClickListener);

    mFavouriteView.setOnClickListener(mBottomItemOnClickListener);
    mPraiseView.setOnClickListener(mBottomItemOnClickListener);
    mShareView.setOnClickListener(mBottomItemOnClickListener);
    mReportErrorView.setOnClickListener(mBottomItemOnClickListener);

    // Without an id list there is nothing to step through, so both arrows are hidden.
    if (mNewsIdArrays == null || mNewsIdArrays.length == 0) {
      // 隐藏前一条和后一条的按钮.
      mPrevButton.setVisibility(View.GONE);
      mNextButton.setVisibility(View.GONE);
    } else {
      mPrevButton.setVisibility(View.VISIBLE);
      mNextButton.setVisibility(View.VISIBLE);

      // 先将前一条和后一条的图标设置为透明.
      mPrevButton.setAlpha(0);
      mNextButton.setAlpha(0);

      mPrevButton.setOnTouchListener(mNextAndPrevButtonOnTouchListener);
      mNextButton.setOnTouchListener(mNextAndPrevButtonOnTouchListener);

      mNextButton.setOnClickListener(mNextNewsOnClickListener);
      mPrevButton.setOnClickListener(mPrevNewsOnClickListener);

      // At position 0, only the previous arrow is hidden. The next arrow is hidden only at the
      // last index of a longer list, so a one-element list still shows next, and tapping it ends
      // in the bounds-check toast.
      if (mPositionAtNewsArray != -1) {
        if (mPositionAtNewsArray == 0) {
          mPrevButton.setVisibility(View.GONE);
        } else {
          if (mPositionAtNewsArray == mNewsIdArrays.length - 1) {
            mNextButton.setVisibility(View.GONE);
          }
        }
      }
    }

    final WebSettings setting = mWebView.getSettings();
    setting.setLoadsImagesAutomatically(true);
    // JavaScript must be on for the inline onclick handlers that call the "sqt" interface.
    setting.setJavaScriptEnabled(true);
    setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    setting.setAllowFileAccess(true);
    setting.setUseWideViewPort(true);
    setting.setPluginsEnabled(true);
    setting.setSavePassword(false);
    setting.setSaveFormData(false);
    setting.setSupportZoom(false);
    setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
    setting.setBuiltInZoomControls(false);

    // Exposes NewsJavascriptEventsObject to page scripts as "sqt". Only methods marked
    // @JavascriptInterface are reachable on newer platform versions.
    mWebView.addJavascriptInterface(NewsJavascriptEventsObject, ADD_JAVASCRIPT_INTERFACE_NAME);

    // 先加载一个短暂的过渡画面，再加载新闻的内容信息。
    mWebView.loadUrl("file:///android_asset/news_loading.html");

    // A bundled loading page is shown first. The rendered article replaces it when the callback
    // runs.
    loadNewsContent(mNewsId);

    // Runs before the article arrives, so it uses the Intent's content id to set the favourite and
    // praise icons.
    checkColAndpra();

    // Starts the banner's auto-scroll thread. onDestroy stops it by clearing
    // mTopAticleGalleryAutoScroll.
    startAutoScroll();

    ShareHelper.buildDownloadUrl("rmtSqt", "newsRead");
  }

  private final View.OnTouchListener mNextAndPrevButtonOnTouchListener = new View.OnTouchListener() {

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
      // The arrows are invisible until pressed: full alpha while the finger is down, transparent
      // again on release.
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        ((ImageView) v).setAlpha(255);
      } else if (ev.getAction() == MotionEvent.ACTION_UP) {
        ((ImageView) v).setAlpha(0);
      }
      // Returning false leaves the event unconsumed, so the click listeners still fire.
      return false;
    }
  };

  View.OnClickListener mNextNewsOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // At the last index it shows a toast and stays put. Otherwise it advances one, re-shows
      // previous, hides next at the end and loads the new id.
      if (mPositionAtNewsArray >= mNewsIdArrays.length - 1) {
        Toast.makeText(WebNewsActivity.this, R.string.no_prev_news, Toast.LENGTH_SHORT).show();
      } else {
        mPositionAtNewsArray++;
        if (mPositionAtNewsArray > mNewsIdArrays.length - 1) {
          mPositionAtNewsArray = mNewsIdArrays.length - 1;
        }
        mPrevButton.setVisibility(View.VISIBLE);
        if (mPositionAtNewsArray == mNewsIdArrays.length - 1) {
          mNextButton.setVisibility(View.GONE);
        }
        int newsId = mNewsIdArrays[mPositionAtNewsArray];
        // The new article slides in from the right. NewsDataCallback.run plays this once the
        // content arrives.
        mWebViewAnim = mWebViewAnimInFromRight;
        loadNewsContent(newsId);
      }
    }
  };

  View.OnClickListener mPrevNewsOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // The mirror of the next action: it stops at index 0, moves back one, re-shows next and
      // hides previous on reaching the start.
      if (mPositionAtNewsArray <= 0) {
        Toast.makeText(WebNewsActivity.this, R.string.no_prev_news, Toast.LENGTH_SHORT).show();
      } else {
        mPositionAtNewsArray--;
        if (mPositionAtNewsArray < 0) {
          mPositionAtNewsArray = 0;
        }
        mNextButton.setVisibility(View.VISIBLE);
        if (mPositionAtNewsArray == 0) {
          mPrevButton.setVisibility(View.GONE);
        }
        int newsId = mNewsIdArrays[mPositionAtNewsArray];
        // The new article slides in from the left.
        mWebViewAnim = mWebViewAnimInFromLeft;
        loadNewsContent(newsId);
      }
    }

  };

  /** 左右滑动切换前一条和后一条新闻 */
  GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // A fling counts only when its horizontal travel is at least a third of the screen width,
      // for example 360 px on a 1080 px screen.
      if (Math.abs((int) (e2.getX() - e1.getX())) >= mScreenWidth / 3) {
        // A leftward fling (negative velocity) goes to the next article. A rightward one goes to
        // the previous. Zero velocity does nothing but is still consumed.
        if (velocityX < 0) {
          mNextNewsOnClickListener.onClick(mNextButton);
        } else if (velocityX > 0) {
          mPrevNewsOnClickListener.onClick(mPrevButton);
        }
        return true;
      }
      return false;
    }
  });

  /**
   * 底部栏的点击监听器
   */
  private final View.OnClickListener mBottomItemOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // All bottom-bar actions need a parsed article, so taps before the first load are ignored.
      if (mCurrentNewsContent == null) {
        return;
      }

      // The first chain handles the favourite, praise, share and report buttons. The switch below
      // handles the inline share icons. A given id matches only one of the two.
      final int id = v.getId();
      if (id == R.id.rl_favourite) {
        // 判断是否收藏
        if (mFav == EXTRA_NEWS_NO_FAVOURITE) {
          collection();
        } else if (EXTRA_NEWS_YES_FAVOURITE == mFav) {
          unCollection();
        }
      } else if (id == R.id.rl_praise) {
        praise();
      } else if (id == R.id.rl_share) {
        share();
      } else if (id == R.id.rl_report) {
        reportError();
      }

      // Maps each inline share icon to its flow. For WeChat, true means a chat session and false
      // means the timeline. For QQ, true means QZone and false means friends.
      switch (id) {
      case R.id.image_sns_wx_timeline:
        shareThisCommentToWeixin(true);
        break;
      case R.id.image_sns_wx_friends:
        shareThisCommentToWeixin(false);
        break;
      case R.id.image_sns_rmt:
        switchShareToRMT();
        break;
      case R.id.image_sns_weibo:
        shareWeibo();
        break;
      case R.id.image_sns_qq_zone:
        shareQQSpace(true);
        break;
      case R.id.image_sns_qq_friends:
        shareQQSpace(false);
        break;
      }
    }

    /**
     * 底部栏赞的方法.
     */
    void praise() {
      // The server request and the stored preference happen only the first time. The key is the
      // content id, matching what checkColAndpra looks up.
      if (mPra == EXTRA_NEWS_NO_PRAISE) {// 如果还未赞，进行赞这篇文章的操作
        ((ImageView) mPraiseView.findViewById(R.id.iv_praise)).setImageResource(R.drawable.sqt_contentview_bottom_yes_praise);
        getNewsAppService().doPraiseNew(mIndustryId, mNewsId, null);
        // 将赞过这篇文章存储到共享首选项
        final SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putInt(new StringBuilder().append(mCurrentNewsContent.mContentId).toString(), EXTRA_NEWS_YES_PRAISE);
        edit.commit();
        mPra = EXTRA_NEWS_YES_PRAISE;
      }
      // Runs on every praise tap. switchShareLike itself skips articles already recorded in
      // mShareLikeNewsIdArray.
      switchShareLike();
    }

    /**
     * 底部栏收藏按钮.
     */
    void collection() {
      ((ImageView) mFavouriteView.findViewById(R.id.iv_favourite)).setImageResource(R.drawable.sqt_contentview_bottom_yes_fav);
      // 再将这篇文章存储到收藏数据库中
      if (mCurrentNewsContent != null) {
        // Stores a full copy of the article fields in the local collection, keyed so that
        // checkColAndpra and unCollection can find it by content id.
        final CollectionBean bean = new CollectionBean(mIndustryId, mSiteId, mCurrentNewsContent.mContentId, mCurrentNewsContent.mArticleName,
            mCurrentNewsContent.mUrl, mCurrentNewsContent.mPic, mCurrentNewsContent.mIsTop, mCurrentNewsContent.mPublishTime, mCurrentNewsContent.mContent,
            mCurrentNewsContent.mSiteName, mNewsId);
        CollectionService.getServiceInstance(getApplicationContext()).addFav(bean);
      }
      mFav = EXTRA_NEWS_YES_FAVOURITE;
    }

    void unCollection() {
      ((ImageView) mFavouriteView.findViewById(R.id.iv_favourite)).setImageResource(R.drawable.sqt_contentview_bottom_no_fav);
      // Removes the collection entry by content id and resets the icon and state, so the next tap
      // adds it again.
      if (mCurrentNewsContent != null) {
        CollectionService.getServiceInstance(getApplicationContext()).delFav(mCurrentNewsContent.mContentId);
      }
      mFav = EXTRA_NEWS_NO_FAVOURITE;
    }

    /**
     * 报错的方法.
     */
    void reportError() {
      // Each news id can be reported only once per process. The static mReportCaches also sets the
      // icon shown by checkColAndpra.
      if (!mReportCaches.contains(mNewsId)) {
        ((ImageView) mReportErrorView.findViewById(R.id.iv_report)).setImageResource(R.drawable.sqt_contentview_bottom_yes_warn);
        Toast.makeText(getMainActivity(), R.string.sqt_tips_report_error_ok, Toast.LENGTH_SHORT).show();
        getNewsAppService().doReportNewsErrorInfo(mIndustryId, mSiteId, mNewsId, mCurrentNewsContent.mArticleName, null);
        mReportCaches.add(mNewsId);
      }
    }

    /**
     * 底部栏里的分享按钮.
     */
    private ShareGridDialog mShareDialog;

    void share() {
      // The dialog is built once and reused. The order of the items added here decides the "which"
      // index handled below.
      if (mShareDialog == null) {
        ShareGridDialog.ShareItem itemWeibo = new ShareGridDialog.ShareItem(com.quadavik.R.drawable.snspanelweibo, R.string.text_sinaweibo);
        ShareGridDialog.ShareItem itemQQ = new ShareGridDialog.ShareItem(com.quadavik.R.drawable.snspanelqq, R.string.text_tencent_qq);
        ShareGridDialog.ShareItem itemWxSession = new ShareGridDialog.ShareItem(com.quadavik.R.drawable.snspanelwechatsession, R.string.text_wechat_friend);
        ShareGridDialog.ShareItem itemWxTimeline = new ShareGridDialog.ShareItem(com.quadavik.R.drawable.snspanelwechattimeline, R.string.text_wechat_ground);
        ShareGridDialog.ShareItem itemLinkedIn = new ShareGridDialog.ShareItem(com.quadavik.R.drawable.snspanellinkedin, R.string.text_linkedin);
        ShareGridDialog.ShareItem itemEmail = new ShareGridDialog.ShareItem(com.quadavik.R.drawable.snspanelemail, R.string.text_email);

        mShareDialog = new ShareGridDialog(WebNewsActivity.this.getMainActivity());
        mShareDialog.addItems(itemWeibo, itemQQ, itemWxSession, itemWxTimeline, itemLinkedIn, itemEmail);
        mShareDialog.setItemListener(new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Indexes follow the addItems order: 0 Weibo, 1 QQ, 2 WeChat session, 3 WeChat
            // timeline, 4 LinkedIn, 5 email.
            switch (which) {
            case 0:
              switchShareToWeibo();
              break;
            case 1:
              switchShareToQQ(true);
              break;
            case 2:
              switchShareToWx(true);
              break;
            case 3:
              switchShareToWx(false);
              break;
            case 4:
              switchShareToLinkedIn();
              break;
            case 5:
              switchShareToEmail();
              MobclickAgentUtils.onEvent(WebNewsActivity.this, "ShareNews", "分享文章到邮件");
              break;
            }
            ShareHelper.buildDownloadUrl("rmtSqt", "newsShare");
          }
        });
      }
      mShareDialog.show();
    }

    /**
     * 点赞成功后的回调。
     */
    final Runnable mShareLikeRunnable = new Runnable() {

      // Runs after a like succeeds and also for an article already liked. It currently does
      // nothing.
      @Override
      public void run() {
      }
    };

    /**
     * 提示推广成功。
     */
    final Runnable mShareSpreadRunnable = new Runnable() {

      @Override
      public void run() {
        Toast.makeText(getMainActivity(), com.quadavik.R.string.tips_spread_successfully, Toast.LENGTH_SHORT).show();
      }
    };

    /**
     * 给所分享的新闻来个点赞。
     */
    void switchShareLike() {
      // A like is sent only for an article mId not yet in the static list. The id is added only
      // when the server answers messageCode 1.
      if (!mShareLikeNewsIdArray.contains(mCurrentNewsContent.mId)) {
        ApiClient.getInstance(getMainActivity()).likeArticle(mCurrentNewsContent.mArticleName, mCurrentNewsContent.mId, mIndustryId, 0,
            new DelegatingCallback<JSONObject>() {
              public void onFinish(JSONObject data, LoadCallback.LoadState loadPage) throws Exception {
                JSONObject resultObject = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
                final int messageCode = JSONUtils.getInt(resultObject, "messageCode", -1);
                if (messageCode == 1) {
                  mShareLikeNewsIdArray.add(mCurrentNewsContent.mId);

                  runOnUiThread(mShareLikeRunnable);
                }
              }
            });
      } else {
        mShareLikeRunnable.run();
      }
    }

    void switchShareToEmail() {
      final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
      // An ACTION_SEND of type text/html with no recipients. The subject comes from the title, and
      // the body is the title, the source URL and a closing download line.
      intent.setType("text/html");
      intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {});// 设置电子邮件的接收者的邮箱地址
      intent.putExtra(android.content.Intent.EXTRA_CC, new String[] {});// 设置电子邮件的抄送者的邮箱地址
      intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_email_title, mCurrentNewsContent.mArticleName));// 设置电子邮件的主题
      intent.putExtra(android.content.Intent.EXTRA_TEXT, mCurrentNewsContent.mArticleName + "\n" + mCurrentNewsContent.mUrl + "\n\n\n"
          + getString(R.string.share_email_end_last_text) + " " + getString(R.string.link_9tong_down));
      try {
        // The chooser lets the user pick a mail app. Analytics and the save-article call run only
        // after it starts. If no app can handle it, a toast is shown.
        startActivity(Intent.createChooser(intent, getString(R.string.share_to_email)));
        MobclickAgent.onEvent(WebNewsActivity.this, "ShareEmail");
        getNewsAppService().doSaveArticle(mIndustryId, mCurrentNewsContent.mContentId, null);
      } catch (final ActivityNotFoundException e) {
        Toast.makeText(WebNewsActivity.this, getString(R.string.can_not_open_email), Toast.LENGTH_SHORT).show();
      }
    }

    void switchShareToMore() {
      final Intent intent = new Intent(Intent.ACTION_SEND);
      // The same share text as the email path, as plain text for any app that accepts ACTION_SEND.
      intent.setType("text/plain");
      intent.putExtra(android.content.Intent.EXTRA_TEXT, mCurrentNewsContent.mArticleName + "\n" + mCurrentNewsContent.mUrl + "\n\n\n"
          + getString(R.string.share_email_end_last_text) + " " + getString(R.string.link_9tong_down));
      try {
        startActivity(Intent.createChooser(intent, getString(R.string.share_to_more)));
        MobclickAgent.onEvent(WebNewsActivity.this, "ShareViaMore");
      } catch (final ActivityNotFoundException e) {
        Toast.makeText(WebNewsActivity.this, getString(R.string.can_not_open_email), Toast.LENGTH_SHORT).show();
      }
    }

    void switchShareToWeibo() {
      // Both Weibo paths share one screenshot file per article mId under the service cache's share
      // folder.
      mShareWebContentImagePath = getNewsAppService().getCacheFile("/share/" + mCurrentNewsContent.mId + ".jpg").getPath();
      // Reloads the page with the share ad and without a scrollbar, so the ad and a clean edge
      // appear in the capture.
      mWebView.loadDataWithBaseURL("", mCurrentNewsContent.mixHtmlContent(true), MIMETYPE, ENCODING, "");
      mWebView.setVerticalScrollBarEnabled(false);
      getActivityHelper().setStatusFromResId(R.string.text_loading);
      // The capture runs 250 ms later on mHandler, giving the reloaded page time to lay out before
      // it is drawn.
      mHandler.postDelayed(new Runnable() {
        public void run() {
          // 把正文截图保存为图片
          Bitmap image = null;
          try {
            final File imageFile = new File(mShareWebContentImagePath);
            imageFile.getParentFile().mkdirs();
            final int width = mWebView.getMeasuredWidth();
            // The bitmap covers the whole scaled page, not just the visible part. For example, a
            // content height of 2000 at scale 1.5 gives 3000 px.
            final int height = (int) (mWebView.getContentHeight() * mWebView.getScale());

            LogUtils.println(" Create Canvas to Save Current News Content: width=" + width + ", height=" + height);
            // ARGB_4444 uses half the memory of ARGB_8888 for this tall image. OutOfMemoryError is
            // caught below as well as exceptions.
            image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            final Canvas canvas = new Canvas(image);
            mWebView.draw(canvas);
            canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.restore();
            final FileOutputStream fos = new FileOutputStream(imageFile);
            image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
          } catch (final Exception e) {
            LogUtils.printStackTrace(e);
          } catch (final OutOfMemoryError e) {
            LogUtils.printStackTrace(e);
          } finally {
            // The bitmap is recycled whether or not the write succeeded. The JPEG file is what
            // gets passed on.
            if (image != null && !image.isRecycled()) {
              image.recycle();
            }
          }

          getActivityHelper().hideLoading();

          // Share type 1 hands the screenshot path to ShareWithCommentActivity. The normal page
          // without the ad is then restored.
          Intent intent = new Intent(WebNewsActivity.this, ShareWithCommentActivity.class);
          intent.putExtra("extra_newsArticleId", mCurrentNewsContent.mId);
          intent.putExtra("extra_newsIndustryId", mIndustryId);
          intent.putExtra("extra_news_content_id", mCurrentNewsContent.mContentId);
          intent.putExtra("extra_newsTitle", mCurrentNewsContent.mArticleName);
          intent.putExtra("extra_newsOriginalUrl", mCurrentNewsContent.mUrl);
          intent.putExtra("extra_shareType", 1);
          intent.putExtra("extra_shareContentImage", mShareWebContentImagePath);
          startSlideActivity(intent);

          // 恢复正文的显示
          mWebView.loadDataWithBaseURL(null, mCurrentNewsContent.mixHtmlContent(false), MIMETYPE, ENCODING, "");
          mWebView.setVerticalScrollBarEnabled(true);
        }
      }, 250);
    }

    void switchShareToWx(boolean sentMessageToSession) {
      Intent intent = new Intent(WebNewsActivity.this, ShareWithCommentActivity.class);
      intent.putExtra("extra_newsIndustryId", mIndustryId);
      intent.putExtra("extra_newsArticleId", mCurrentNewsContent.mId);
      intent.putExtra("extra_news_content_id", mCurrentNewsContent.mContentId);
      intent.putExtra("extra_newsTitle", mCurrentNewsContent.mArticleName);
      intent.putExtra("extra_newsDescription", mCurrentNewsContent.simpleContent());
      intent.putExtra("extra_newsOriginalUrl", mCurrentNewsContent.mUrl);
      intent.putExtra("extra_shareType", 2);
      intent.putExtra("extra_share_wechat_session", sentMessageToSession);

      // Passes the first image address as the WeChat thumbnail source. If there is no image, the
      // exception is swallowed and null is passed.
      String imageUrl = null;
      try {
        imageUrl = Jsoup.parse(mCurrentNewsContent.mixHtmlContent(false)).select("img").first().attr("src").trim();
      } catch (Exception e) {
      }
      intent.putExtra("extra_shareToWeixinOneImageUrl", imageUrl);

      startSlideActivity(intent);
    }

    void switchShareToLinkedIn() {
      Intent intent = new Intent(WebNewsActivity.this, ShareWithCommentActivity.class);
      intent.putExtra("extra_newsArticleId", mCurrentNewsContent.mId);
      intent.putExtra("extra_newsIndustryId", mIndustryId);
      intent.putExtra("extra_news_content_id", mCurrentNewsContent.mContentId);
      intent.putExtra("extra_newsTitle", mCurrentNewsContent.mArticleName);
      intent.putExtra("extra_newsOriginalUrl", mCurrentNewsContent.mUrl);
      // Share type 0 carries only the ids, title and source URL. The other share types set here
      // are 1, 2 and 3.
      intent.putExtra("extra_shareType", 0);
      startSlideActivity(intent);
    }

    void switchShareToQQ(boolean isQQZone) {
      Intent intent = new Intent(WebNewsActivity.this, ShareWithCommentActivity.class);
      intent.putExtra("extra_newsArticleId", mCurrentNewsContent.mId);
      intent.putExtra("extra_newsDescription", mCurrentNewsContent.simpleContent());
      intent.putExtra("extra_newsIndustryId", mIndustryId);
      intent.putExtra("extra_news_image_path", mCurrentNewsContent.mPic);
      intent.putExtra("extra_newsTitle", mCurrentNewsContent.mArticleName);
      intent.putExtra("extra_newsOriginalUrl", mCurrentNewsContent.mUrl);
      intent.putExtra("extra_news_content_id", mCurrentNewsContent.mContentId);
      // Share type 3, with the article's pic field as the image and a flag for QZone versus
      // friends.
      intent.putExtra("extra_shareType", 3);
      intent.putExtra("extra_share_qq_zone", isQQZone);
      startSlideActivity(intent);
    }

    /**
     * 分享到RMT
     */
    void switchShareToRMT() {
      // Sends the article summary, title and site name to the RMT spread request, using mNewsId
      // rather than the parsed mId.
      ApiClient.getInstance(getMainActivity()).spreadNews(mNewsId, mIndustryId, mSiteId, mCurrentNewsContent.simpleContent(), mCurrentNewsContent.mArticleName,
          mCurrentNewsContent.mSiteName, new DelegatingCallback<JSONObject>() {
            public void onFinish(JSONObject data, LoadCallback.LoadState loadState) throws Exception {
              JSONObject resultObject = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
              final int messageCode = JSONUtils.getInt(resultObject, "messageCode", -1);
              // The result toast is posted through mHandler. messageCode 1 means success, and
              // anything else, including a missing code (-1), shows failure.
              mHandler.post(new Runnable() {

                @Override
                public void run() {
                  if (messageCode == 1) {
                    // 分享成功。
                    Toast.makeText(getMainActivity(), R.string.text_share_successfully, Toast.LENGTH_SHORT).show();
                  } else {
                    // 分享失败。
                    Toast.makeText(getMainActivity(), R.string.text_share_failure, Toast.LENGTH_SHORT).show();
                  }
                }
              });
            }
          });
    }
  };

  private boolean flagStartAutoScrollThreadIsRunning = false;

  /**
   * 顶部Gallery自动滑动操作。
   */
  private void startAutoScroll() {
    // The flag keeps a second thread from starting. The running thread clears it on exit.
    if (!flagStartAutoScrollThreadIsRunning) {
      flagStartAutoScrollThreadIsRunning = true;
      // One synthetic ACTION_DOWN event is created once and reused for every scroll call.
      final MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
      new Thread() {

        public void run() {
          int second = 0;
          // The loop runs until onDestroy clears the flag. It only notices after the current
          // countdown finishes.
          while (mTopAticleGalleryAutoScroll) {
            second = 0;
            // 休眠3秒钟，若这段时间内没有点击，就自动滚动。
            while (second < 30) {
              // Thirty 100 ms sleeps add up to about 3 seconds. A touch in progress restarts the
              // count from zero.
              second++;
              try {
                Thread.sleep(100);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              if (mTopAticleGalleryOnTouch) {
                second = 0; // 正在拖动时重新计时。
              }
            }

            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                // Four 10 px scroll steps followed by a zero-velocity fling are applied to the
                // gallery on the UI thread.
                mGallery.onScroll(event, event, 10, 0);
                mGallery.onScroll(event, event, 10, 0);
                mGallery.onScroll(event, event, 10, 0);
                mGallery.onScroll(event, event, 10, 0);
                mGallery.onFling(null, null, 0, 0);
              }
            });
          }

          flagStartAutoScrollThreadIsRunning = false;
        }
      }.start();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handle = false;
    // The menu key is always consumed. Each press toggles the bottom bar on ACTION_DOWN, and other
    // keys go to the base class.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      handle = true;
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        if (mBottomContainer.getVisibility() == View.VISIBLE) {
          mBottomContainer.setVisibility(View.GONE);
        } else {
          mBottomContainer.setVisibility(View.VISIBLE);
        }
      }
    } else {
      handle = super.onKeyDown(keyCode, event);
    }
    return handle;
  }

  @Override
  protected void onDestroy() {
    // Ends the auto-scroll thread's outer loop so it stops posting to the gallery.
    mTopAticleGalleryAutoScroll = false;
    super.onDestroy();
  }

  // ============================用于分享的qq========================================//
  private Tencent mTencent;

  /**
   * 用于qq回调
   */
  IUiListener mIUiListener = new IUiListener() {
    // After a QQ share completes, it logs analytics, saves the article, records a like with type
    // 4, and leaves through the back listener.
    @Override
    public void onComplete(Object response) {
      MobclickAgent.onEvent(WebNewsActivity.this, "ShareViaQQ");
      MobclickAgentUtils.onEvent(WebNewsActivity.this, "ShareNews", "分享文章到QQ");
      getNewsAppService().doSaveArticle(mIndustryId, mCurrentNewsContent.mContentId, null);

      ApiClient.getInstance(getMainActivity()).likeArticle(mCurrentNewsContent.mArticleName, mCurrentNewsContent.mId, mIndustryId, 4, null);

      getNavigationBarHelper().backListener.onClick(getNavigationBarHelper().navLeft);
    }

    @Override
    public void onError(UiError e) {
    }

    @Override
    public void onCancel() {
      // Cancelling also leaves the screen through the back listener. Errors are ignored.
      getNavigationBarHelper().backListener.onClick(getNavigationBarHelper().navLeft);
    }
  };

  final void shareQQSpace(final boolean isQQZone) {
    // A fresh instance is created for each share. Its listener is mIUiListener.
    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    // ShareTracker builds the link for this industry and article and hands the final URL to geted
    // through mHandler.
    ShareHelper.ShareTracker.shareNews(this, "http://news.example/industry/showNews.do?inid=" + mIndustryId + "&newsid=" + mCurrentNewsContent.mId,
        new ShareHelper.ShareCallback() {
          @Override
          public void geted(String url) {
            // req_type 1 together with title, summary, target URL and app name form the share
            // request. The image entry is added by assemblyShareToQQZoneImageUrlParam.
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", mCurrentNewsContent.mArticleName);
            // 分享的消息摘要。
            params.putString("summary", mCurrentNewsContent.simpleContent());
            // 这条分享消息被点击后的跳转URL。
            params.putString("targetUrl", url);
            params.putString("appName", getString(R.string.app_name));

            // 分享的图片，分享到QZone时以ArrayList<String>的类型传入。
            assemblyShareToQQZoneImageUrlParam(WebNewsActivity.this, params, mCurrentNewsContent.mPic, isQQZone);

            // QZone receives the image list plus cflag 1. A QQ friend share receives the single
            // image string.
            if (isQQZone) {
              params.putInt("cflag", 1);// 隐藏或显示QZone分享。
              mTencent.shareToQzone(getMainActivity(), params, mIUiListener);
            } else {
              mTencent.shareToQQ(getMainActivity(), params, mIUiListener);
            }
          }
        }, mHandler);
  }

  // ============================用于分享到微博========================================//

  private final void shareThisCommentToWeibo() {
    // Same capture flow as switchShareToWeibo, but it posts directly through the Weibo API once
    // the tracked URL is known.
    mShareWebContentImagePath = getNewsAppService().getCacheFile("/share/" + mCurrentNewsContent.mId + ".jpg").getPath();
    mWebView.loadDataWithBaseURL("", mCurrentNewsContent.mixHtmlContent(true), MIMETYPE, ENCODING, "");
    mWebView.setVerticalScrollBarEnabled(false);
    getActivityHelper().setStatusFromResId(R.string.text_loading);
    ShareHelper.ShareTracker.shareNews(this, "http://news.example/industry/showNews.do?inid=" + mIndustryId + "&newsid=" + mCurrentNewsContent.mId,
        new ShareHelper.ShareCallback() {

          @Override
          public void geted(final String url) {
            // The capture waits 250 ms after the URL arrives, with the ad version of the page
            // loaded.
            mHandler.postDelayed(new Runnable() {
              public void run() {
                // 把正文截图保存为图片
                Bitmap image = null;
                try {
                  final File imageFile = new File(mShareWebContentImagePath);
                  imageFile.getParentFile().mkdirs();
                  final int width = mWebView.getMeasuredWidth();
                  final int height = (int) (mWebView.getContentHeight() * mWebView.getScale());

                  LogUtils.println(" Create Canvas to Save Current News Content: width=" + width + ", height=" + height);
                  image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                  final Canvas canvas = new Canvas(image);
                  mWebView.draw(canvas);
                  canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                      | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                  canvas.restore();
                  final FileOutputStream fos = new FileOutputStream(imageFile);
                  image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                  fos.close();
                } catch (final Exception e) {
                  LogUtils.printStackTrace(e);
                } catch (final OutOfMemoryError e) {
                  LogUtils.printStackTrace(e);
                } finally {
                  if (image != null && !image.isRecycled()) {
                    image.recycle();
                  }
                }

                getActivityHelper().hideLoading();

                // The bundled ad image is copied into the cache once. Later shares reuse the copy,
                // and copy failures are ignored.
                final File sharedAdImageFile = getNewsAppService().getCacheFile("adweibo.jpg");
                if (!sharedAdImageFile.exists()) {
                  try {
                    IOUtils.writeFile(sharedAdImageFile, IOUtils.readStream(getAssets().open("adweibo.jpg")));
                  } catch (Exception e) {
                  }
                }

                // Needs the stored access token. shareWeibo makes sure one exists before this
                // runs.
                final WeiboParameters params = new WeiboParameters(WeiboConnect.WEIBO_KEY);
                String content = "分享【" + mCurrentNewsContent.mArticleName + "】"
                    + getString(com.quadavik.R.string.text_share_to_linkedin_qq_weibo, url);
                params.put("source", WeiboConnect.WEIBO_KEY);
                params.put("access_token", WeiboConnect.mAccessToken);

                // The screenshot is attached only if both the ad copy and the screenshot file
                // exist. Otherwise a text-only status is posted.
                if (sharedAdImageFile.exists() && StringUtils.isNotEmpty(mShareWebContentImagePath) && new File(mShareWebContentImagePath).exists()) {
                  params.put("pic", mShareWebContentImagePath);
                }
                params.put("status", content);
                getActivityHelper().setStatusFromResId(R.string.text_shareing);
                // The response is handled on mHandler. A status id greater than 0 counts as
                // success.
                WeiboConnect.shareStatusesUpdate(WebNewsActivity.this, params, new RequestListener() {
                  public void onComplete(final String response) {
                    mHandler.post(new Runnable() {

                      @Override
                      public void run() {
                        getActivityHelper().hideLoading();
                        long resultId = 0;
                        try {
                          // Unparseable JSON leaves the id at 0, and a missing "id" gives -1. Both
                          // show the failure toast.
                          resultId = JSONUtils.getLong(new JSONObject(response), "id", -1);
                        } catch (JSONException e) {
                        }
                        String message;
                        // On success it logs analytics, saves the article and records a like with
                        // type 1.
                        if (resultId > 0) {
                          message = getString(R.string.text_share_successfully);
                          MobclickAgent.onEvent(WebNewsActivity.this, "ShareViaWeibo");
                          MobclickAgentUtils.onEvent(WebNewsActivity.this, "ShareNews", "分享文章到微博");
                          getNewsAppService().doSaveArticle(mIndustryId, mCurrentNewsContent.mContentId, null);
                          ApiClient.getInstance(getMainActivity()).likeArticle(mCurrentNewsContent.mArticleName, mCurrentNewsContent.mId, mIndustryId, 1,
                              null);
                        } else {
                          message = getString(R.string.text_share_failure);
                        }
                        Toast.makeText(WebNewsActivity.this, message, Toast.LENGTH_SHORT).show();
                      }
                    });
                  }

                  // Only hides the loading indicator and logs the error. No toast is shown.
                  public void onWeiboException(final WeiboException e) {
                    getActivityHelper().hideLoading();
                    LogUtils.printStackTrace(e);
                  }

                });
              }
            }, 250);
          }
        }, mHandler);
  }

  // ============================用于分享到朋友圈========================================//
  private byte[] mShareWeiXinOneImageData;

  /**
   * 
   * @param sentMessageToSession
   *          WXSceneSession
   */
  private final void shareThisCommentToWeixin(final boolean sentMessageToSession) {
    // The shared link is formatted from the industry id and article mId, then passed through
    // ShareTracker before the request is built.
    ShareHelper.ShareTracker.shareNews(this, String.format("http://news.example/wap/%d/%d", mIndustryId, mCurrentNewsContent.mId),
        new ShareHelper.ShareCallback() {

          @Override
          public void geted(String webpage) {
            String title = mCurrentNewsContent.mArticleName;
            WeiXin weixin = WeiXin.getInstance(WebNewsActivity.this);

            WXMediaMessage msg = new WXMediaMessage();
            msg.title = title;
            msg.description = mCurrentNewsContent.simpleContent();
            // The prepared thumbnail is used only when it is non-empty and under 32768 bytes.
            // Otherwise the launcher icon is converted by BitmapUtils.
            if (mShareWeiXinOneImageData != null && mShareWeiXinOneImageData.length > 0 && mShareWeiXinOneImageData.length < 32768) {
              msg.thumbData = mShareWeiXinOneImageData;
            } else {
              Bitmap bitmap = BitmapFactory.decodeResource(getResources(), com.quadavik.R.drawable.ic_launcher_2);
              msg.thumbData = BitmapUtils.getWxThumbData(bitmap);
            }

            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = webpage;
            msg.mediaObject = webpageObject;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds labels the request's transaction.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // true sends to a chat session, and false posts to the timeline.
            req.scene = sentMessageToSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // sendReq returning false shows a toast. Only a successful send logs analytics, saves
            // the article and records a like with type 2.
            if (!weixin.iwxapi.sendReq(req)) {
              Toast.makeText(WebNewsActivity.this, R.string.error_do_not_open_wx, Toast.LENGTH_SHORT).show();
            } else {
              MobclickAgent.onEvent(WebNewsActivity.this, "ShareViaWechat");
              MobclickAgentUtils.onEvent(WebNewsActivity.this, "ShareNews", "分享文章到微信");
              getNewsAppService().doSaveArticle(mIndustryId, mCurrentNewsContent.mContentId, null);

              ApiClient.getInstance(getMainActivity()).likeArticle(mCurrentNewsContent.mArticleName, mCurrentNewsContent.mId, mIndustryId, 2, null);
            }
          }
        }, mHandler);
  }

  // 写进Html页面里的方法，当用户点击图片的时候会被回调。
  final Object NewsJavascriptEventsObject = new Object() {
    // Cache names come from the service's hash of the image URL, so the same address always maps
    // to the same file.
    String getWebViewImageCacheFileName(String imageWebUrl) {
      return "/content/views/images/" + getNewsAppService().getHash(imageWebUrl) + ".jpg";
    }

    // 当点击文章的图片时会被回调到此方法。
    @android.webkit.JavascriptInterface
    public void _j_inner_viewsource(final String imageUrl) {
      try {
        // Empty addresses are ignored. A cached file that is present and non-empty opens in an
        // image viewer straight away.
        if (StringUtils.isNotEmpty(imageUrl)) {
          File webViewImageCacheFile = getNewsAppService().getCacheFile(getWebViewImageCacheFileName(imageUrl));

          // A missing or zero-length cache file triggers a download.
          if (!webViewImageCacheFile.exists() || webViewImageCacheFile.length() == 0) {
            // 显示等待对话框。
            getActivityHelper().showLoading();

            // The download and cache write run on the service's background thread. Opening the
            // viewer is posted back through mHandler.
            getNewsAppService().runOnBackstageThread(new Runnable() {
              public void run() {
                try {
                  byte[] coverData = IOUtils.readStream(new URL(imageUrl).openStream());
                  getNewsAppService().putCache(getWebViewImageCacheFileName(imageUrl), coverData);

                  mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                      File webViewImageCacheFile = getNewsAppService().getCacheFile(getWebViewImageCacheFileName(imageUrl));
                      startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(webViewImageCacheFile), "image/jpeg"));
                    }
                  });
                } catch (Exception e) {
                  e.printStackTrace();
                } finally {
                  // Loading is hidden whether the download succeeded or failed. A failure is only
                  // logged, and no viewer opens.
                  getActivityHelper().hideLoading();
                }
              }
            });
          } else {
            // The cached file is opened by an ACTION_VIEW Intent with type image/jpeg.
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(webViewImageCacheFile), "image/jpeg"));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } catch (Error error) {
        error.printStackTrace();
      }
    }
  };

  // ======================================以下为weibo认证授权===================================================//

  final void shareWeibo() {
    // With a token already stored, sharing starts at once. Otherwise SSO authorisation runs first.
    if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)) {
      shareThisCommentToWeibo();
    } else {
      mSsoHandler = new SsoHandler(this, getWeiboAuth());
      mSsoHandler.authorize(new WeiboAuthListener() {

        public void onComplete(final Bundle values) {
          // The token is taken from the result bundle. Sharing continues only if a non-empty token
          // came back, and cancel or error does nothing.
          WeiboConnect.mAccessToken = values.containsKey("access_token") ? values.getString("access_token") : null;
          if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)) {
            shareThisCommentToWeibo();
          }
        }

        public void onCancel() {
        }

        public void onWeiboException(WeiboException e) {
        }
      });
    }
  }
}
