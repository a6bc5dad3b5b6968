/*
 * Sends one article with the user's comment to one of four services. onCreate reads every value
 * from the intent and turns a missing title or description into "". The send button first asks
 * ShareHelper for a share URL, and only then does the switch on shareType call a per-service
 * method. Most paths end by posting sharedRunnable or notSharedRunnable on mHandler. The
 * unknown-type path and the WeChat-not-installed path only hide the loading state.
 */
package com.bellatro.client.android.news;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.ShareHelper;
import com.quadavik.ui.ShareManager;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 带评论分享一篇资讯：写一句评论，连同资讯标题和链接分享出去。extra_shareType 决定分享到哪里：
 * 0 领英，1 新浪微博（附正文截图 extra_shareContentImage），2 微信（extra_share_wechat_session 为 true 时发给好友，
 * 否则发到朋友圈），3 QQ（extra_share_qq_zone 为 true 时发到QQ空间）。分享完成后记一次资讯分享。
 */
public class ShareWithCommentActivity extends AbstractBaseActivity {

	/**
	 * Comes from extra_shareType with 1 as the default, so an intent without it shares to Weibo.
	 */
	private int shareType;
	/**
	 * This id and contentId default to -1 when their extras are missing. They are passed unchanged
	 * to doSaveArticle once a share succeeds.
	 */
	private int industryId;
	private int contentId;
	private String title;
	private String description;
	private String originalUrl;
	/**
	 * Local file path of a captured article image. It is used only for Weibo, both as the upload
	 * and as the preview.
	 */
	private String contentImagePath;
	/**
	 * Taken from extra_shareToWeixinOneImageUrl, or from extra_news_image_path when that is empty.
	 * It is sent to QQ and LinkedIn and may stay null.
	 */
	private String imageUrl;

	private EditText commentInput;

	/** 分享成功：记一次分享，提示并关闭 */
	private final Runnable sharedRunnable = new Runnable() {

		@Override
		public void run() {
			getActivityHelper().hideLoading();
			getNewsAppService().doSaveArticle(industryId, contentId, null);
			Toast.makeText(getMainActivity(), R.string.text_share_successfully, Toast.LENGTH_SHORT).show();
			finish();
		}
	};

	/** 分享没有完成：只关闭进度提示，留在本页 */
	private final Runnable notSharedRunnable = new Runnable() {

		@Override
		public void run() {
			getActivityHelper().hideLoading();
			Toast.makeText(getMainActivity(), R.string.text_share_failure, Toast.LENGTH_SHORT).show();
		}
	};

	private final IUiListener qqListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			// Each QQ outcome is posted through mHandler rather than run inside the callback. A
			// cancel counts the same as an error.
			mHandler.post(sharedRunnable);
		}

		@Override
		public void onError(UiError error) {
			mHandler.post(notSharedRunnable);
		}

		@Override
		public void onCancel() {
			mHandler.post(notSharedRunnable);
		}
	};

	private void shareToWeibo(String comment, String url) {
		WeiboParameters params = new WeiboParameters(WeiboConnect.WEIBO_KEY);
		// The status is the comment, title and share URL joined by single spaces. With an empty
		// comment, it starts with a space.
		params.put("status", comment + " " + title + " " + url);
		if (StringUtils.isNotEmpty(contentImagePath)) {
			// decodeFile returns null for a missing or unreadable file, and the status then goes
			// out without a picture.
			Bitmap image = BitmapFactory.decodeFile(contentImagePath);
			if (image != null) {
				params.put("pic", image);
			}
		}
		WeiboConnect.shareStatusesUpdate(this, params, new RequestListener() {

			@Override
			public void onComplete(String response) {
				mHandler.post(sharedRunnable);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				mHandler.post(notSharedRunnable);
			}
		});
	}

	private void shareToWeixin(String comment, String url) {
		// Without WeChat installed, nothing is sent and neither runnable runs. No toast is shown
		// and the screen stays open.
		if (!new ShareManager(this).isWeixinInstalled()) {
			getActivityHelper().hideLoading();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		// An empty comment falls back to the article description, which onCreate has already made
		// "" rather than null when the extra was missing.
		msg.description = StringUtils.isNotEmpty(comment) ? comment : description;
		msg.mediaObject = webpage;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// The extra defaults to true, so without it the message goes to a chat rather than the
		// timeline.
		req.scene = getIntent().getBooleanExtra("extra_share_wechat_session", true) ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		// WeChat answers through WXEntryActivity; here the request counts as sent.
		if (WeiXin.getInstance(this).iwxapi.sendReq(req)) {
			mHandler.post(sharedRunnable);
		} else {
			mHandler.post(notSharedRunnable);
		}
	}

	private void shareToQQ(String comment, String url) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		// Uses the same fallback as WeChat: the description stands in for an empty comment.
		params.putString("summary", StringUtils.isNotEmpty(comment) ? comment : description);
		params.putString("targetUrl", url);
		params.putString("appName", getString(R.string.app_name));
		if (StringUtils.isNotEmpty(imageUrl)) {
			params.putString("imageUrl", imageUrl);
		}
		// Defaults to false, so QQ Zone is used only when the intent asks for it.
		if (getIntent().getBooleanExtra("extra_share_qq_zone", false)) {
			getTencent().shareToQzone(this, params, qqListener);
		} else {
			getTencent().shareToQQ(this, params, qqListener);
		}
	}

	private void shareToLinkedIn(String comment, String url) {
		// Passes the comment, title, description, URL and image URL separately. Both the error and
		// the finish callback post one of the two runnables.
		LinkedInConnect.getInstance().shareContentToLinkedIn(this, comment, title, description, url, imageUrl,
				new DelegatingCallback<JSONObject>() {

					@Override
					public void onError(Exception e) {
						mHandler.post(notSharedRunnable);
					}

					@Override
					public void onFinish(JSONObject result, LoadCallback.LoadState state) throws Exception {
						mHandler.post(sharedRunnable);
					}
				});
	}

	/** 取得短链接后分享 */
	private final View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The comment is read and trimmed once, before the URL request, so edits made while
			// waiting do not change what is sent.
			final String comment = commentInput.getText().toString().trim();
			// The service switch runs only inside geted, so no share starts until ShareHelper
			// hands back a URL.
			ShareHelper.ShareTracker.shareNews(ShareWithCommentActivity.this, originalUrl, new ShareHelper.ShareCallback() {

				@Override
				public void geted(String url) {
					// Shows the sharing status. Each branch below hides it again, either directly
					// or through one of the two runnables.
					getActivityHelper().setStatusFromResId(R.string.text_shareing);
					switch (shareType) {
					case 0:
						shareToLinkedIn(comment, url);
						break;
					case 1:
						shareToWeibo(comment, url);
						break;
					case 2:
						shareToWeixin(comment, url);
						break;
					case 3:
						shareToQQ(comment, url);
						break;
					// A shareType outside 0 to 3 only hides the status and shares nothing.
					default:
						getActivityHelper().hideLoading();
						break;
					}
				}
			}, mHandler);
		}
	};

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.share_with_comment);
		super.onCreate(savedInstanceState);

		shareType = getIntent().getIntExtra("extra_shareType", 1);
		industryId = getIntent().getIntExtra("extra_newsIndustryId", -1);
		contentId = getIntent().getIntExtra("extra_news_content_id", -1);
		title = getIntent().getStringExtra("extra_newsTitle");
		description = getIntent().getStringExtra("extra_newsDescription");
		originalUrl = getIntent().getStringExtra("extra_newsOriginalUrl");
		contentImagePath = getIntent().getStringExtra("extra_shareContentImage");
		imageUrl = getIntent().getStringExtra("extra_shareToWeixinOneImageUrl");
		if (StringUtils.isEmpty(imageUrl)) {
			imageUrl = getIntent().getStringExtra("extra_news_image_path");
		}
		// The title and description become "" so the share methods and the title view never get
		// null from them.
		if (title == null) {
			title = "";
		}
		if (description == null) {
			description = "";
		}

		commentInput = (EditText) findViewById(R.id.input_comment);
		((TextView) findViewById(R.id.text_title)).setText(title);
		ImageView contentImage = (ImageView) findViewById(R.id.image);
		// The captured article image is shown only for the Weibo share, which uploads it.
		if (shareType == 1 && StringUtils.isNotEmpty(contentImagePath)) {
			// If decoding fails, this sets a null bitmap, which leaves the view empty but still
			// visible.
			contentImage.setImageBitmap(BitmapFactory.decodeFile(contentImagePath));
		} else {
			contentImage.setVisibility(View.GONE);
		}

		getNavigationBarHelper().titleLabel.setText(R.string.text_share);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().setRightButton(getString(R.string.text_send), sendClickListener);
	}
}
