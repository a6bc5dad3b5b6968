/*
 * Shows a bottom dialog that lets the user pick share targets and then share a product through a
 * ProductShareHelper. The constructor hands the dialog's icon and text views to the helper,
 * registers itself as the helper's share listener and asks the helper to initialise its state. The
 * spread button is enabled only while at least one of the helper's four bound flags is true, and
 * this is rechecked on every onShareClick callback. The caller fills the public share fields
 * before the user taps spread; they are passed to the helper unchanged.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.ProductShareHelper;
import com.bellatro.android.util.MobclickAgentUtils;

/**
 * 产品去营销对话框
 */
public class ProductSpreadDialog extends Dialog implements View.OnClickListener, ProductShareHelper.ShareActionListener{
	
	Activity activity;
	public ProductShareHelper shareHelper;
	/**
	 * These share fields are not set in this class; a spread tap before the caller sets them
	 * passes their defaults, null or 0.
	 */
	public String shareTitle;
	public long shareId;
	public int shareType;
	public Bitmap shareImage;
	public String shareContent;
	private Button spreadButton, cancelButton;
	
	public ProductSpreadDialog(final Context context, final AbstractBaseActivity baseActivity, final Activity activity) {
		super(context, R.style.Theme_Dialog_Default);
		this.activity = activity;
		
		setContentView(R.layout.product_spread_dialog);
		
		getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		getWindow().setGravity(Gravity.BOTTOM);
		
		// All of the helper's view fields are filled below before initShareState runs.
		shareHelper = new ProductShareHelper(baseActivity, activity, 2);
		shareHelper.weixinIcon = (ImageView)findViewById(R.id.share_weixin);
		shareHelper.sinaWeiboIcon = (ImageView)findViewById(R.id.share_sina_weibo);
		shareHelper.linkedinIcon = (ImageView)findViewById(R.id.share_linkedin);
		shareHelper.qqIcon = (ImageView)findViewById(R.id.share_qq);
		shareHelper.productWeixinIcon = (ImageView)findViewById(R.id.product_icon_share_weixin);
		shareHelper.productQqzoneIcon = (ImageView)findViewById(R.id.product_icon_share_qqzone);
		shareHelper.productSinaWeiboIcon = (ImageView)findViewById(R.id.product_icon_share_sina_weibo);
		shareHelper.productLinkedinIcon = (ImageView)findViewById(R.id.product_icon_share_linkedin);
		shareHelper.weixinText = (TextView) findViewById(R.id.product_share_text_weixin);
		shareHelper.sinaWeiboText = (TextView) findViewById(R.id.product_share_text_sina_weibo);
		shareHelper.qqText = (TextView) findViewById(R.id.product_share_text_qq);
		shareHelper.linkedinText = (TextView) findViewById(R.id.product_share_text_linkedin);
		
		spreadButton = (Button)findViewById(R.id.button_spread);
		cancelButton = (Button)findViewById(R.id.button_cancel);
		
		findViewById(R.id.product_share_layout_weixin).setVisibility(View.VISIBLE);
		
		shareHelper.setShareListener(this);
		shareHelper.initShareState();
		
		// Same check as onShareClick, done once here for the state initShareState left behind.
		spreadButton.setEnabled(shareHelper.weixinBound || shareHelper.sinaWeiboBound || shareHelper.linkedinBound || shareHelper.qqBound);
		spreadButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onShareClick() {
		spreadButton.setEnabled(shareHelper.weixinBound || shareHelper.sinaWeiboBound || shareHelper.linkedinBound || shareHelper.qqBound);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.button_cancel:
			ProductSpreadDialog.this.dismiss();
			// Logged after dismissing, using the activity passed to the constructor.
			MobclickAgentUtils.onEvent(activity, "ClickCancel", "取消点击");
			break;
		case R.id.button_spread:
			// Reads the share fields at tap time, so values set after construction but before the
			// tap are the ones shared.
			shareHelper.shareProduct("product", shareTitle, shareId, shareType, shareImage, shareContent);
			ProductSpreadDialog.this.dismiss();
			MobclickAgentUtils.onEvent(activity, "Clickabuttonmicromarketingin", "里面一键微营销点击");
			break;

		default:
			break;
		}
	}
}
