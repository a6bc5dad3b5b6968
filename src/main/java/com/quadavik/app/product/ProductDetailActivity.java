/*
 * Shows one product's details (name, brand, areas, price, tag, minimum order, pictures and the
 * seller's contact card) and lets the viewer share, favorite, ask the price, call, text, message
 * or exchange cards with the seller, or open their own product for editing. onCreate reads the
 * product id and parent screen from the intent. It then either builds the views at once through
 * initViews or, when opened from the favorites list, waits until cached or downloaded data yields
 * the seller uid. loadData parses any cached copy and renders it through refreshRunnable;
 * loadProductDetail then fetches fresh data, which parseProductInfo writes into shared fields
 * before it is cached and rendered again on the main handler. UserProfileCard, ContactBottomBar
 * and HeadActionsBar read those same fields, and isOthersProduct, set in initViews, decides which
 * controls each one shows.
 */
package com.quadavik.app.product;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.LookImageActivity;
import com.quadavik.R;
import com.quadavik.UserProductsListActivity;
import com.quadavik.app.me.MeProfileActivity;
import com.quadavik.app.msg.MessageActivityV2;
import com.quadavik.app.mywantbuy.ProductLineActivity;
import com.quadavik.db.ProductFavoriteLocaleTempStore;
import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.ui.ShareHelper;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.CacheKeys;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.dialog.ShareGridDialog;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends AbstractBaseActivity {

	/**
	 * Both buttons are looked up in initPerfectLayout and initOthersProductsButton, so they stay
	 * null until initViews has run; updateOthersProductsButton returns early while its button is
	 * still null.
	 */
	private Button perfectButton, othersProductsButton;
	private View perfectLayout;

	// 商品视图
	private TextView productNameView, brandNameView, saleAreaView, productAreaView, mesTitleView;
	private TextView productInfoView, productTagView, supportMinView, priceView, phoneView;
	/**
	 * These rows are shown or hidden by bindBasicInfo, which hides any row whose value is empty or
	 * not positive.
	 */
	private ViewGroup brandNameLayout, productRegionLayout, productInfoLayout, saleRegionLayout, productTagLayout,
			supportMinLayout, otherActionsLayoutCompat, productMesLayout, productPhoneLayout;

	/** 商品id */
	private int productId;
	/** 商品提供者的用户uid */
	private long productUserUid;
	/** 用户头像链接 */
	private String userAvatarUrl;

	/**
	 * Read from the intent in onCreate; when true the navigation bar gets close text instead of a
	 * back button, both in the favorites path and in initViews.
	 */
	private boolean openWithSlideFromBottom;
	/**
	 * Class name of the calling screen. It is compared with the favorites list and the product
	 * line screen in finish(), with the favorites list in onCreate and in the detail callback, and
	 * a null value adds an extra analytics event on share.
	 */
	private String parentActivityClassName;
	/**
	 * True only when the parent is the favorites list; it makes onCreate call loadData directly
	 * and stops initViews from calling loadData a second time.
	 */
	private boolean fromFavoriteList = false;

	/**
	 * Created in initViews; refreshPerfectLayout calls into it, which is why onResume skips that
	 * call until viewsInitialized is true.
	 */
	private ContactBottomBar contactBottomBar;

	private UserProfileCard userProfileCard;

	private HeadActionsBar headActionsBar;

	/**
	 * 跳转到"修改"商品页面
	 */
	private final OnClickListener editClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			MobclickAgentUtils.onEvent(getMainActivity(), "Sell_ProductDetail_Edit_v1635", "我要卖_我的商品详情_点击编辑");

			Intent i = new Intent();
			i.setClass(getMainActivity(), ProductEditActivity.class);
			i.putExtra("extra_friendUid", getCurrentUser().uid);
			i.putExtra("extra_productId", productId);
			i.putExtra("extra_industryUnionCode", industryUnionCode);

			// Request code 220 is matched in onActivityResult, where RESULT_OK or 411 from the
			// editor closes this screen with RESULT_OK.
			startActivityForResult(i, 220);
		}
	};

	/**
	 * 分享按钮点击事件
	 */
	private final OnClickListener shareClickListener = new OnClickListener() {

		// Built on the first click and kept, so later clicks reuse the same dialog and its
		// listener.
		private ShareGridDialog shareDialog;

		@Override
		public void onClick(View v) {
			if (shareDialog == null) {
				ShareGridDialog.ShareItem weibo = new ShareGridDialog.ShareItem(R.drawable.snspanelweibo,
						R.string.text_sinaweibo);
				ShareGridDialog.ShareItem tencent = new ShareGridDialog.ShareItem(R.drawable.snspanelqq,
						R.string.text_tencent_qq);
				ShareGridDialog.ShareItem chatFriend = new ShareGridDialog.ShareItem(R.drawable.snspanelwechatsession,
						R.string.text_wechat_friend);
				ShareGridDialog.ShareItem chatGround = new ShareGridDialog.ShareItem(R.drawable.snspanelwechattimeline,
						R.string.text_wechat_ground);
				shareDialog = new ShareGridDialog(getMainActivity());
				if (isOthersProduct) {
					shareDialog.addItems(weibo, tencent, chatFriend, chatGround);
				} else {
					shareDialog.addItems(weibo, tencent, chatFriend, chatGround);
				}
				shareDialog.setItemListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The QQ and WeChat entries need a picture link: it is the "url" of the
						// first entry in productImageList, or stays empty when there are no
						// pictures or the first entry cannot be read.
						String productImageUrl = "";
						try {
							if (JSONUtils.isNotEmpty(productImageList)) {
								productImageUrl = JSONUtils.getString(productImageList.getJSONObject(0), "url", "");
							}
						} catch (JSONException e) {
							LogUtils.printStackTrace(e);
						}
						// which is the position in the order the items were added: 0 Weibo, 1 QQ,
						// 2 WeChat session, 3 WeChat timeline.
						switch (which) {
						case 0:
							// Weibo receives the ImageView of the first pager page rather than a
							// link, taken from pageViews as filled by bindImages; with no pages it
							// passes null.
							getThirdPartShareTools().shareProductToWeiboWithAuth("product", productName,
									(ImageView) (pageViews.isEmpty() ? null : pageViews.get(0).findViewById(R.id.viewpage_image)), null, productId, productUserUid);
							if (isOthersProduct)
								MobclickAgentUtils.onEvent(getMainActivity(), "ShareOthersProduct", "分享他人的产品到微博");
							break;
						case 1:
							getThirdPartShareTools().shareSgqLinkToQQ("product", productName,
									productDescription, productImageUrl, productUserUid);
							if (isOthersProduct)
								MobclickAgentUtils.onEvent(getMainActivity(), "ShareOthersProduct", "分享他人的产品到QQ");
							break;
						case 2:// 2分享微信好友
							// Both WeChat entries do nothing at all when the app is not installed;
							// the last argument is true for the session share and false for the
							// timeline share.
							if (getThirdPartShareTools().isWeixinInstalled()) {
								getThirdPartShareTools().shareProductToWeixinCard("product", productName,
										productDescription, productImageUrl, productId, productUserUid, true);
								if (isOthersProduct)
									MobclickAgentUtils.onEvent(getMainActivity(), "ShareOthersProduct",
											"分享他人的产品到微信好友");
							}
							break;
						case 3:// 3分享到微信朋友圈
							if (getThirdPartShareTools().isWeixinInstalled()) {
								getThirdPartShareTools().shareProductToWeixinCard("product", productName,
										productDescription, productImageUrl, productId, productUserUid, false);
								if (isOthersProduct)
									MobclickAgentUtils.onEvent(getMainActivity(), "ShareOthersProduct",
											"分享他人的产品到朋友圈");
							}
							break;
						default:
							break;
						}
					}
				});
			}
			shareDialog.show();
			MobclickAgentUtils.onEvent(getMainActivity(), "Clickthebuttontoshareproductinformation", "商品信息中分享按钮点击");
			// The extra buy-side event is only logged when the intent carried no parent class
			// name.
			if (parentActivityClassName == null)
				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_ProductDetail_Share_v1635", "我要买_商品详情_点击分享");
		}
	};

	// 产品信息
	private String industryUnionCode = "";
	/**
	 * Both codes start from intent extras in onCreate (null becomes ""), and parseProductInfo
	 * overwrites them. loadProductDetail sends the product code, or the person code when the
	 * product code is empty.
	 */
	private String productIndustryUnionCode = "";
	/** 商品名称 */
	private String productName = "";
	/** 品牌名称 */
	private String brandName = "";
	/** 产地区域 */
	private String productArea = "";

	/**
	 * Grouping is switched off for this formatter in onCreate.
	 */
	private final NumberFormat numberFormat = NumberFormat.getInstance();
	/** 商品价格 */
	private double productPrice;
	/** 显示到界面上的商品价格 */
	private String priceDisplay = "";
	/** 销售区域 */
	private String salesArea = "";
	/** 商品标签 */
	private String productTag = "";
	/** 起订量 */
	private int supportMin;
	/** 单位 */
	private String supportUnit = "";
	/** 详细介绍 */
	private String productDescription = "";
	/**
	 * Values as the code treats them: 1 or -1 mean removed or taken down, -2 means waiting for
	 * review, anything else is normal. A value of 1 closes the screen unless the parent is the
	 * favorites list, and 1 or -1 blocks asking the price.
	 */
	private int deleteState;
	private String deleteInfo = "";
	/** 商品创建/修改时间 */
	private long productCreateTime;

	// 联系信息
	/** 手机号码：根据不同权限设置，可能得不到 */
	private String contactMobile = "";

	// 非商品本身信息
	/** 标记是否已经从缓存中读取数据并渲染界面 */
	private boolean loadedFromCache = false;
	/** 是否他人的商品 */
	private boolean isOthersProduct = false;
	/**
	 * Null until parseProductInfo runs; if the server result has no basicInfo, the detail callback
	 * treats the product as gone and closes the screen.
	 */
	private JSONObject basicInfo = null;
	/**
	 * Starts as an empty array so that sharing, image clicks and ask price can read it before any
	 * data has arrived.
	 */
	private JSONArray productImageList = JSONUtils.EMPTY_JSONARRAY;

	/**
	 * Hidden in the favorites path by onCreate and faded in at the end of initViews.
	 */
	private View wrapperLayout;

	/**
	 * 完善个人资料
	 */
	private final OnClickListener perfectClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivityHelper().showDelayedDialog(getString(R.string.text_perfect_person_info_2),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Pressing the dialog's positive button only hides the prompt strip; it does
					// not open the profile editor.
					perfectLayout.setVisibility(View.GONE);
				}
			}, null);
		}
	};
	/** 标识是否View已经初始化完毕 */
	private boolean viewsInitialized = false;

	/**
	 * 返回事件
	 */
	final OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Result 6000 is set first, but the overridden finish() can replace it with RESULT_OK
			// for the favorites list or product line parents.
			setResult(6000);
			finish();
		}
	};
	/**
	 * 浏览图片
	 */
	final OnClickListener imageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// tag_bean holds the picture's JSON object, attached to each page image in
				// bindImages.
				if (v.getTag(R.id.tag_bean) != null) {
					JSONObject bean = (JSONObject) v.getTag(R.id.tag_bean);
					String imageUrl = JSONUtils.getString(bean, "url", null);

					// Every non-empty picture link is gathered so the viewer can page through all
					// of them, and the tapped link is passed separately; if the tapped picture has
					// no link, nothing is opened.
					ArrayList<String> imageUrlArray = new ArrayList<String>();
					if (JSONUtils.isNotEmpty(productImageList)) {
						for (int i = 0, size = productImageList.length(); i < size; i++) {
							String currentImageUrl = JSONUtils.getString(productImageList.getJSONObject(i), "url", null);
							if (StringUtils.isNotEmpty(currentImageUrl)) {
								imageUrlArray.add(currentImageUrl);
							}
						}
					}

					if (StringUtils.isNotEmpty(imageUrl)) {
						Intent i = new Intent(getMainActivity(), LookImageActivity.class);
						i.putExtra("extra_imageUrl", imageUrl);
						i.putExtra("extra_imageUrlArray", imageUrlArray);
						startActivity(i);
					}
				}
			} catch (Exception e) {
			} catch (Error e) {
			}
		}
	};

	/**
	 * 用户信息上方图片
	 */
	private final List<View> pageViews = new ArrayList<View>();
	/**
	 * Bound to imagePagerAdapter in bindImages, which also resizes it to the same width and height
	 * as the page images.
	 */
	private ViewPager imageViewPager;
	/** 显示小圆点 */
	private final List<ImageView> indicatorImages = new ArrayList<ImageView>();
	/**
	 * Holds one dot per picture; the dot views are rebuilt in bindImages and restyled by
	 * pageChangeListener.
	 */
	private ViewGroup indicatorGroup;

	/**
	 * The button shows only for another user's product, not when this screen was opened from that
	 * user's product list, and only when the profile's productList has at least two entries. For
	 * example, a list of 1 product hides it and a list of 3 shows it. It is called once from
	 * initOthersProductsButton and again after each profile load.
	 */
	final void updateOthersProductsButton() {
		if (othersProductsButton == null)
			return;

		othersProductsButton.setVisibility(isOthersProduct ? View.VISIBLE : View.GONE);

		if (othersProductsButton.getVisibility() == View.VISIBLE) {
			String parentActivityClassName = getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME);

			if (UserProductsListActivity.class.getName().equals(parentActivityClassName)) {
				othersProductsButton.setVisibility(View.GONE);
			} else {
				if (JSONUtils.isEmpty(userProfileCard.productList)) {
					othersProductsButton.setVisibility(View.GONE);
				} else if (userProfileCard.productList.length() <= 1) {
					othersProductsButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Seller card for another user's product. refreshView fills in the avatar and starts loading
	 * the profile with this object as the callback; onProfileLoaded parses the result off the main
	 * thread and posts this object to mHandler, and run() writes the values into the views. Its
	 * view fields are looked up when the object is built, so it must be created after
	 * setContentView; initViews does this.
	 */
	private class UserProfileCard implements LoadCallback, Runnable {

		/**
		 * Passed through button tags to the shared card-exchange listener and run when a request
		 * starts: both add buttons switch to the "already added" label and a confirmation dialog
		 * opens.
		 */
		final Runnable cardExchangeStartTask = new Runnable() {
			@Override
			public void run() {
				addContactButton.setText(R.string.text_add_to_contact_already);
				contactBottomBar.cardExchangeButton.setText(R.string.text_add_to_contact_already);
				// 发送完好友申请后弹出提示框
				successDialog = new AlertDialog.Builder(getMainActivity()).setMessage(R.string.card_exchange_sent_ok)
						.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
			}
		};
		/**
		 * Run when the request fails: the labels are reset from the current user's sent-card
		 * state, and any open confirmation dialog is dismissed.
		 */
		final Runnable cardExchangeFailureTask = new Runnable() {
			@Override
			public void run() {
				if (getCurrentUser().isCardSent(productUserUid)) {
					addContactButton.setText(R.string.text_add_to_contact_already);
					contactBottomBar.cardExchangeButton.setText(R.string.text_add_to_contact_already);
				} else {
					addContactButton.setText(R.string.text_add_to_contact);
					contactBottomBar.cardExchangeButton.setText(R.string.text_add_to_contact);
				}
				// 若发送好友申请提示框未消失，则消失
				if (successDialog != null && successDialog.isShowing()) {
					successDialog.dismiss();
				}
			}
		};

		AlertDialog successDialog;

		ViewGroup contactLayout = (ViewGroup) findViewById(R.id.contact_layout);
		ViewGroup profileLayout = (ViewGroup) findViewById(R.id.profile_layout);

		ImageView userIcon = (ImageView) findViewById(R.id.user_icon);
		TextView userNameView = (TextView) findViewById(R.id.text_user_name);
		ImageView vipIcon = (ImageView) findViewById(R.id.ic_member_vip);
		TextView companyView = (TextView) findViewById(R.id.text_user_company);
		TextView jobView = (TextView) findViewById(R.id.text_user_job);
		ViewGroup telLayout = (ViewGroup) findViewById(R.id.tel_layout);
		TextView telView = (TextView) findViewById(R.id.text_telphone);
		Button addContactButton = (Button) findViewById(R.id.button_add_to_contact);
		Button messageButton = (Button) findViewById(R.id.button_message);

		/**
		 * Filled by onProfileLoaded and read by run(), the phone dialog and the other-products and
		 * message buttons; before a profile arrives they are null.
		 */
		String chineseName, englishName, company, job;
		String mobilePhone;
		/** 用户vip等级 */
		int memberLevel;
		/** 用户是否隐藏电话 */
		int hidePhone;
		/** 用户隐私设置 */
		String privacyBinary;

		/** 用户下的商品信息列表 */
		JSONArray productList;

		JSONObject profileJson;

		/**
		 * 联系电话文本点击事件
		 */
		final OnClickListener phoneOptionsListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The item order fixes the indices handled below: 0 dials, 1 sends a text, 2
				// cancels.
				String[] options = new String[] { getString(R.string.text_dial_phone),
						getString(R.string.text_send_message), getString(R.string.text_cancel) };
				new AlertDialog.Builder(getMainActivity()).setTitle(chineseName + " " + englishName + "\n" + mobilePhone)
						.setItems(options, new DialogInterface.OnClickListener() {

							final int dialIndex = 0, smsIndex = 1;

							/**
							 * 弹出拨打电话确认框
							 */
							void dial() {
								// Dialing goes through a confirmation dialog, and the call is only
								// reported after the user presses the dial button.
								AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
								builder.setMessage(R.string.text_call_tel_in_rmt_way);
								builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener);
								builder.setPositiveButton(R.string.text_dial, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobilePhone)));
										// 上报拨打电话
										reportCall(0);
									}
								});
								builder.show().setCanceledOnTouchOutside(false);
							}

							/**
							 * 上报电话给后台
							 * 
							 * @param type
							 *            0：拨打电话1：发送短信
							 */
							void reportCall(int type) {
								// type is 0 for a call and 1 for a text; no callback is passed, so
								// the result of the report is ignored.
								getAppService().reportContactPhone(productUserUid, mobilePhone, type, null);
							}

							/**
							 * 发送短信
							 */
							void sendSms(String previousUrl, String nextUrl) {

								// A text can only be sent once the current user has both company
								// and job filled in; otherwise a dialog offers to open the profile
								// editor.
								if (StringUtils.isEmpty(getCurrentUser().company)
										|| StringUtils.isEmpty(getCurrentUser().job)) {
									AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
									builder.setMessage(R.string.text_send_message_for_a_product_perfect);
									builder.setNegativeButton(R.string.text_a_later_date,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface di, int arg1) {
													di.dismiss();
												}
											});
									builder.setPositiveButton(R.string.text_perfect_my_profile,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													startActivity(new Intent(getMainActivity(), MeProfileActivity.class));
												}
											});
									builder.show();
								} else {
									// The message body is the formatted string followed by
									// previousUrl and nextUrl, each ending in "/". The call below
									// passes "product" and "mail", so the body ends in
									// "product/mail/".
									String content = getString(R.string.text_send_message_for_a_product,
											getCurrentUser().company, getCurrentUser().job
													+ getCurrentUser().chineseName + " "
													+ getCurrentUser().englishName, productName,
											String.valueOf(getCurrentUser().uid * 3));
									StringBuilder sb = new StringBuilder();
									sb.append(content).append(previousUrl).append("/").append(nextUrl).append("/");
									String messages = sb.toString();
									Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobilePhone));
									intent.putExtra("sms_body", messages);
									startActivity(intent);
									// 上报发送短信
									reportCall(1);
								}
							}

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// dialIndex and smsIndex are compile-time constants, which is what
								// allows them to be used as case labels here.
								switch (which) {
								case dialIndex:
									dial();
									break;
								case smsIndex:
									sendSms("product", "mail");
									break;
								case 2:
									dialog.dismiss();
									break;
								default:
									break;
								}
							}
						}).show();
			}
		};

		/**
		 * The contact block stays hidden until a profile has been loaded and run() shows it.
		 */
		UserProfileCard() {
			contactLayout.setVisibility(View.GONE);
		}

		/**
		 * Does nothing for the user's own product. For another user's product it shows the avatar
		 * and starts the profile request. The tags set here (uid, notification flag and the start
		 * and failure tasks) are what the helper's shared click listeners read, and friends get
		 * the message button instead of the add button.
		 */
		void refreshView() {
			contactLayout.setVisibility(View.GONE);
			if (isOthersProduct) {
				// 设置基本信息
				mUserIconImageLoader.showAvatarDefault(userIcon, productUserUid, userAvatarUrl);
				// 增加用户信息加载任务
				getAppService().getUserProfile(productUserUid, this);

				if (getCurrentUser().isCardSent(productUserUid)) {
					addContactButton.setText(R.string.text_add_to_contact_already);
				} else {
					addContactButton.setText(R.string.text_add_to_contact);
				}
				addContactButton.setTag(R.id.tag_user_uid, productUserUid);
				addContactButton.setTag(R.id.tag_notification, Boolean.FALSE);
				addContactButton.setTag(R.id.tag_callback_start, cardExchangeStartTask);
				addContactButton.setTag(R.id.tag_callback_failure, cardExchangeFailureTask);
				addContactButton.setOnClickListener(getActivityHelper().dynamicItemClickListener);

				messageButton.setTag(R.id.tag_user_uid, productUserUid);
				messageButton.setOnClickListener(getActivityHelper().privateMessageClickListener);

				if (getCurrentUser().isFriend(productUserUid)) {
					addContactButton.setVisibility(View.GONE);
					messageButton.setVisibility(View.VISIBLE);
				} else {
					addContactButton.setVisibility(View.VISIBLE);
					messageButton.setVisibility(View.GONE);
				}

				profileLayout.setTag(R.id.tag_user_uid, productUserUid);
				profileLayout.setOnClickListener(getActivityHelper().profileClickListener);

				telLayout.setOnClickListener(phoneOptionsListener);
			}
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onCache(Object byteArrayOrObject, LoadCallback.LoadState state) throws Exception {
			onCacheLoaded((JSONObject) byteArrayOrObject, state);
		}

		@Override
		public void onProgress(int now, int length) {
		}

		@Override
		public void onFinish(Object byteArrayOrObject, LoadCallback.LoadState state) throws Exception {
			onProfileLoaded((JSONObject) byteArrayOrObject, state);
		}

		@Override
		public void onError(Exception e) {
		}

		@Override
		public void onComplete() {
		}

		/**
		 * Cached profiles are ignored; only the onFinish result updates the card.
		 */
		public void onCacheLoaded(JSONObject json, LoadCallback.LoadState state) throws Exception {
		}

		/**
		 * Runs on the load callback, so it only stores values and then posts this object to the
		 * main handler to touch views. An empty Profile object leaves every field unchanged and
		 * posts nothing.
		 */
		public void onProfileLoaded(JSONObject json, LoadCallback.LoadState state) throws Exception {
			JSONObject resultJson = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
			profileJson = JSONUtils.getJSONObject(resultJson, "Profile", JSONUtils.EMPTY_JSONOBJECT);
			if (JSONUtils.isNotEmpty(profileJson)) {
				long uid = JSONUtils.getLong(profileJson, "uid", -1);
				chineseName = JSONUtils.getString(profileJson, "chineseName", "").trim();
				englishName = JSONUtils.getString(profileJson, "englishName", "").trim();
				memberLevel = JSONUtils.getInt(profileJson, "member", 0);
				company = JSONUtils.getString(profileJson, "company", "").trim();
				job = JSONUtils.getString(profileJson, "job", "").trim();
				mobilePhone = JSONUtils.getString(profileJson, "mobilePhone", "").trim();
				// 隐藏手机
				privacyBinary = Integer.toBinaryString(JSONUtils.getInt(profileJson, "privacySetting", 0));
				hidePhone = privacyBinary.length() >= 2 ? Integer.valueOf(String.valueOf(privacyBinary.charAt(privacyBinary.length() - 2))) : 0;
				if (hidePhone == 1)
					mobilePhone = "";

				productList = JSONUtils.getJSONArray(resultJson, "productList", JSONUtils.EMPTY_JSONARRAY);

				// The profile uid is adopted only when the product uid is still unknown (0 or -1)
				// and the profile uid is itself valid.
				if (uid != -1 && uid != 0) {
					if (productUserUid == 0 || productUserUid == -1) {
						productUserUid = uid;
					}
				}

				// run() is posted so that all view updates happen on the main thread.
				mHandler.post(this);

			}
		}

		@Override
		public void run() {
			if (JSONUtils.isNotEmpty(profileJson)) {
				// 设置基本信息
				userNameView.setText(chineseName + " " + englishName);
				userNameView.setTextColor(UserProfile.ProfileColors.getMemberNameColor(memberLevel));
				vipIcon.setVisibility(memberLevel > 0 ? View.VISIBLE : View.GONE);
				companyView.setText(company);
				jobView.setText(job);

				// 初始化Message按钮
				messageButton.setTag(R.id.tag_uname, userNameView.getText().toString().trim());

				if (StringUtils.isNotEmpty(mobilePhone)) {
					telView.setText(mobilePhone);
				} else {
					telLayout.setVisibility(View.GONE);
				}

				// 设置界面元素可见
				contactLayout.setVisibility(View.VISIBLE);
				telLayout.setVisibility(View.GONE);
			}

			// Called after each profile load because the button depends on productList, which only
			// exists once a profile has arrived.
			updateOthersProductsButton();

			// The product's own mobile takes priority. The profile phone is used only when the
			// product had none, and adopting it re-runs refreshRunnable so the phone row and the
			// bottom bar's tel button can use it.
			if (StringUtils.isNotEmpty(mobilePhone) && StringUtils.isEmpty(contactMobile)) {
				contactMobile = mobilePhone;
				refreshRunnable.run();
			}

			// Whatever refreshView chose, the card's own add and message buttons end up hidden
			// here; the bottom bar's buttons are left as they are.
			addContactButton.setVisibility(View.GONE);
			messageButton.setVisibility(View.GONE);
		}

	}

	// 刷新主界面
	final Runnable refreshRunnable = new Runnable() {

		/**
		 * 渲染商品基本信息
		 */
		void bindBasicInfo() {
			// 商品名称
			productNameView.setText(productName);

			// 设置所属商品行业
			IndustryUniteCode labelIndustryName = ProductIndustryConstant.getIndustryUniteCode(productIndustryUnionCode);
			if (labelIndustryName == null) {
				labelIndustryName = UserIndustryConstant.getIndustryUniteCode(industryUnionCode);
			}
			// 品牌名称
			brandNameView.setText(brandName);
			// 所在地区
			productAreaView.setText(productArea);

			// 销售区域
			saleAreaView.setText(salesArea);
			// 详细介绍
			productInfoView.setText(productDescription);

			// 商品标签
			productTagView.setText(productTag);
			// 起订量
			supportMinView.setText(String.valueOf(supportMin));
			// 价格
			priceView.setText(priceDisplay);

			// 本地联系电话
			phoneView.setText(contactMobile);

			// The status banner only appears for the user's own product, where it shows the
			// removal reason from deleteInfo or the under-review text.
			if (isOthersProduct == false) {// 自己的商品信息
				if (deleteState == -1 || deleteState == 1) {// 商品被下架或删除--动态提示
					productMesLayout.setVisibility(View.VISIBLE);
					mesTitleView.setText(getString(R.string.text_product_detail_check_fail, deleteInfo));
				} else if (deleteState == -2) {// 等待审核--动态提示
					productMesLayout.setVisibility(View.VISIBLE);
					mesTitleView.setText(R.string.text_product_detail_checking);
				} else {// 动态隐藏
					productMesLayout.setVisibility(View.GONE);
				}
			} else {// 他人的商品信息--动态隐藏下架标签
				productMesLayout.setVisibility(View.GONE);
			}

			// 若为空则隐藏
			// 销售区域
			if (StringUtils.isEmpty(salesArea)) {
				saleRegionLayout.setVisibility(View.GONE);
			} else {
				saleRegionLayout.setVisibility(View.VISIBLE);
			}
			// 所在地区
			if (StringUtils.isEmpty(productArea)) {
				productRegionLayout.setVisibility(View.GONE);
			} else {
				productRegionLayout.setVisibility(View.VISIBLE);
			}
			// 品牌名称
			if (StringUtils.isEmpty(brandName)) {
				brandNameLayout.setVisibility(View.GONE);
			} else {
				brandNameLayout.setVisibility(View.VISIBLE);
			}
			// 详细介绍
			if (StringUtils.isEmpty(productDescription)) {
				productInfoLayout.setVisibility(View.GONE);
			} else {
				productInfoLayout.setVisibility(View.VISIBLE);
			}
			// 标签
			if (StringUtils.isEmpty(productTag)) {
				productTagLayout.setVisibility(View.GONE);
			} else {
				productTagLayout.setVisibility(View.VISIBLE);
			}
			// 起订量
			if (supportMin > 0) {
				supportMinLayout.setVisibility(View.VISIBLE);
			} else {
				supportMinLayout.setVisibility(View.GONE);
			}
			// 价格
			if (productPrice > 0) {
				// The price row depends on productPrice rather than on priceDisplay, so a price of
				// zero hides the row even though priceDisplay then holds the ask-for-price text.
				otherActionsLayoutCompat.setVisibility(View.VISIBLE);
			} else {
				otherActionsLayoutCompat.setVisibility(View.GONE);
			}

			// Hidden when no phone is known; UserProfileCard.run can fill contactMobile later and
			// render again.
			if (StringUtils.isEmpty(contactMobile)) {
				productPhoneLayout.setVisibility(View.GONE);
			} else {
				productPhoneLayout.setVisibility(View.VISIBLE);
			}

		}

		/**
		 * 渲染商品图片
		 */
		void bindImages() {
			try {
				// 加载商品图片
				int size = productImageList.length();
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				// Pages keep a 580:345 width-to-height ratio at full screen width; for example, a
				// width of 1080 px gives (int)(1080 * 345 / 580) = 642 px.
				int height = (int) (width * 345.0f / 580);
				// pageViews is rebuilt on every render, so the pager must get its adapter set
				// again below to pick up the new pages.
				pageViews.clear();
				LayoutInflater inflater = getLayoutInflater();
				for (int i = 0; i < size; i++) {
					JSONObject bean = productImageList.getJSONObject(i);
					String mediaLink = JSONUtils.getString(bean, "url", "").trim();
					final View pageView = inflater.inflate(R.layout.item_product_viewpager_image, null);
					ImageView imageView = (ImageView) pageView.findViewById(R.id.viewpage_image);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
					imageView.setTag(R.id.tag_bean, bean);
					imageView.setOnClickListener(imageClickListener);
					mProductImageLoader.showImage(imageView, R.drawable.product_not_has, productId, mediaLink,
							width, height);
					pageViews.add(pageView);
				}

				// 圆点指示器
				indicatorGroup.removeAllViews();
				indicatorImages.clear();
				// The dot count comes from the adapter, which returns pageViews.size(), so this
				// loop has to run after pageViews is filled. The first dot uses
				// reg_pager_indicator and the rest the other drawable, the same styling
				// pageChangeListener gives the selected page.
				for (int i = 0; i < imagePagerAdapter.getCount(); i++) {
					View indicatorPager = inflater.inflate(R.layout.image_pager_indicator, null);
					ImageView indicatorImage = (ImageView) indicatorPager.findViewById(R.id.image);
					indicatorImage.setImageResource(R.drawable.reg_pager_indicator_focused);
					if (i == 0) {
						indicatorImage.setImageResource(R.drawable.reg_pager_indicator);
					}
					indicatorImages.add(indicatorImage);
					indicatorGroup.addView(indicatorPager);
				}
				// Resetting the adapter rebuilds the pager from the new pageViews, and the pager
				// then starts on the first picture.
				imageViewPager.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
				imageViewPager.setAdapter(imagePagerAdapter);
				imageViewPager.setCurrentItem(0);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}

		}

		@Override
		public void run() {
			// Before initViews has run, the screen only renders once the seller uid is known
			// (neither -1 nor 0); otherwise it returns without drawing. In the favorites path this
			// is the point where initViews is first called.
			if (!viewsInitialized) {
				if (productUserUid == -1 || productUserUid == 0) {
					return;
				} else {
					initViews();
				}
			}

			// 刷新标题
			updateNavigationBar();

			// 渲染商品基本信息
			bindBasicInfo();

			// 渲染商品图片
			bindImages();
		}

		/**
		 * 刷新标题
		 */
		void updateNavigationBar() {
			// For another user's product the right side shows a people icon that opens the
			// seller's profile; for the user's own product it shows the edit text wired to
			// editClickListener.
			if (isOthersProduct) {
				getNavigationBarHelper().titleLabel.setText(R.string.text_product_information_title);
				getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
				getNavigationBarHelper().navRightText.setVisibility(View.GONE);
				
				getNavigationBarHelper().navRight.setVisibility(View.VISIBLE);
				getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_people_new);
				getNavigationBarHelper().navRight.setTag(R.id.tag_user_uid, productUserUid);
				getNavigationBarHelper().navRight.setOnClickListener(getActivityHelper().profileClickListener);
			} else {
				getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
				getNavigationBarHelper().navRight.setVisibility(View.GONE);
				
				getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
				getNavigationBarHelper().navRightText.setText(R.string.text_edit);
				getNavigationBarHelper().navRightText.setOnClickListener(editClickListener);
			}
		}
	};

	/**
	 * 解析返回的JSONObject信息
	 * 
	 * @param json
	 */
	private final void parseProductInfo(JSONObject json) throws JSONException {
		// Both cached and fresh responses pass through here, so their fields replace each other.
		// If basicInfo is missing or empty, only productImageList and basicInfo change.
		json = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);

		basicInfo = JSONUtils.getJSONObject(json, "basicInfo", null);
		productImageList = JSONUtils.getJSONArray(json, "picList", JSONUtils.EMPTY_JSONARRAY);

		if (JSONUtils.isNotEmpty(basicInfo)) {
			// Missing keys keep the current uid, and the mobile below keeps the current
			// contactMobile, so a later response without them does not wipe known values.
			productUserUid = JSONUtils.getLong(basicInfo, "uid", productUserUid);
			userAvatarUrl = JSONUtils.getString(basicInfo, "avatar", null);

			productName = JSONUtils.getString(basicInfo, "name", "").trim();
			industryUnionCode = JSONUtils.getString(basicInfo, "personIUCode", "").trim();
			productIndustryUnionCode = JSONUtils.getString(basicInfo, "productIUCode", "").trim();
			brandName = JSONUtils.getString(basicInfo, "brand", "").trim();

			productArea = JSONUtils.getString(basicInfo, "productArea", "").trim();
			salesArea = JSONUtils.getString(basicInfo, "salesArea", "").trim();

			supportMin = JSONUtils.getInt(basicInfo, "supportMin", 0);
			productPrice = JSONUtils.getDouble(basicInfo, "price", 0);
			supportUnit = JSONUtils.getString(basicInfo, "supportUnit", "").trim();

			productTag = JSONUtils.getString(basicInfo, "tag", "").trim();

			contactMobile = JSONUtils.getString(basicInfo, "mobile", contactMobile).trim();
			productDescription = JSONUtils.getString(basicInfo, "description", "").trim();
			deleteState = JSONUtils.getInt(basicInfo, "isDelete", 0);
			deleteInfo = JSONUtils.getString(basicInfo, "deleteInfo", "");

			// See priceDisplay for the layout of the result; NumberUtils does the grouping of the
			// number.
			if (productPrice > 0) {
				StringBuilder builder = new StringBuilder();
				String prodPriceStr;
				if (productPrice - ((int) productPrice) > 0) {
					prodPriceStr = NumberUtils.toThousandSymbolString(productPrice);
				} else {
					prodPriceStr = NumberUtils.toThousandSymbolString(productPrice);
				}
				if (productPrice > 0) {
					builder.append(prodPriceStr).append("元");
				}
				if (StringUtils.isNotEmpty(supportUnit)) {
					if (productPrice > 0) {
						builder.append("/");
					}
					builder.append(supportUnit);
				}
				priceDisplay = builder.toString();
			} else {
				priceDisplay = getString(R.string.text_sent_message_ask_product_price);
			}
			// initViews reads the seller uid from this extra, so writing it back lets a deferred
			// initViews pick up the uid that came from the data.
			if (productUserUid != -1 && productUserUid != 0) {
				getIntent().putExtra("extra_friendUid", productUserUid);
			}
		}
	}

	/**
	 * Run from onResume so that finishing the profile elsewhere hides the prompt and refreshes the
	 * bottom bar's friend and card-sent state.
	 */
	private final void refreshPerfectLayout() {
		// 完善个人信息提示
		if (StringUtils.isNotEmpty(getCurrentUser().company) && StringUtils.isNotEmpty(getCurrentUser().job)) {
			perfectLayout.setVisibility(View.GONE);
		}

		contactBottomBar.refreshButtons();
	}

	/**
	 * 加载商品信息
	 */
	private final void loadProductDetail() {
		// Without a positive productId (onCreate uses -1 when the extra is missing) no request is
		// made.
		if (productId > 0) {
			getAppService().getProductDetail(
					StringUtils.isEmpty(productIndustryUnionCode) ? industryUnionCode : productIndustryUnionCode,
					productId, productUserUid, new DelegatingCallback() {

						/** 已更新 */
						final Runnable updatedTipRunnable = new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ProductDetailActivity.this, R.string.tips_product_info_has_updated,
										Toast.LENGTH_SHORT).show();
							}
						};
						/** 已删除 */
						final Runnable deletedTipRunnable = new Runnable() {
							@Override
							public void run() {
								View popupView = ProductDetailActivity.this.getLayoutInflater()
										.inflate(R.layout.item_integral_message_notify, null);
								((TextView) popupView.findViewById(R.id.text))
										.setText(R.string.tips_product_info_is_deleted);

								PopupWindow pw = new PopupWindow(popupView);
								pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
								pw.setHeight(getResources().getDimensionPixelSize(R.dimen.app_title_height));
								pw.setAnimationStyle(R.style.popupWindowAnimation);
								pw.showAsDropDown(getNavigationBarHelper().navLayout);
							}
						};

						@Override
						public void onStart() {
							// The loading status is only shown when nothing was rendered from the
							// cache.
							if (!loadedFromCache) {
								getActivityHelper().setStatusFromResId(R.string.text_loading_product_info);
							}
						}

						@Override
						public void onFinish(Object byteArrayOrObject, LoadCallback.LoadState state) throws Exception {
							// The response is parsed here before any checks, so the shared fields
							// are updated even when the screen is about to close.
							JSONObject json = (JSONObject) byteArrayOrObject;
							parseProductInfo(json);
							// 取消加载提示
							getActivityHelper().hideLoading();
							boolean parentActFromFavoriteList = false;
							if (StringUtils.isNotEmpty(parentActivityClassName)
									&& parentActivityClassName.equals(MyFavoritedProductListActivity.class.getName())) {
								parentActFromFavoriteList = true;
							}
							// 商品不存在，或已删除且不是来自“我的收藏”列表时提示并关闭
							if (JSONUtils.isEmpty(basicInfo)) {
								// A missing basicInfo always closes the screen after a toast. A
								// deleteState of 1 closes it too, unless the parent is the
								// favorites list, where the product is still shown so the user can
								// manage it.
								mHandler.post(new ToastFinishRunnable(getString(R.string.text_product_may_be_removed)));
							} else if (deleteState == 1 && !parentActFromFavoriteList) {
								mHandler.post(new ToastFinishRunnable(
										getString(R.string.tips_product_info_is_invalid)));
							} else {
								// Rendering is posted to the main handler, and state.data is
								// stored under the same key loadData reads, so the next visit can
								// render from the cache first.
								mHandler.post(refreshRunnable);

								// 写入缓存
								getAppService().putCache(CacheKeys.productProfilePath(getCurrentUser().uid, productId),
										state.data);

								// The "updated" toast appears only when the caller passed a
								// positive extra_productCreateTime and productCreateTime is later
								// than it, 250 ms after the render is posted.
								long lastCreateTime = getIntent().getLongExtra("extra_productCreateTime", 0);
								if (lastCreateTime > 0 && productCreateTime > lastCreateTime) {
									// 提示更新
									mHandler.postDelayed(updatedTipRunnable, 250);
								}

								// The "deleted" strip drops below the navigation bar only for
								// another user's removed product (1 or -1) opened from the
								// favorites list.
								if ((deleteState == 1 || deleteState == -1) && isOthersProduct) {
									if (parentActFromFavoriteList) {
										// 提示删除
										mHandler.postDelayed(deletedTipRunnable, 250);
									}
								}
							}

						}

						@Override
						public void onError(Exception e) {
							getActivityHelper().handleError(e);
						}

						// Shows the message, then finishes 250 ms later with result 6000, passing
						// through the overridden finish().
						final class ToastFinishRunnable implements Runnable {

							String message;

							ToastFinishRunnable(String message) {
								this.message = message;
							}

							@Override
							public void run() {
								Toast.makeText(getMainActivity(), message, Toast.LENGTH_SHORT).show();
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										setResult(6000);
										finish();
									}
								}, 250);
							}

						}

					}, getParentExtraSearchListResultBackStatisticsBean());
		}
	}

	/**
	 * 初始化界面元素
	 */
	public final void initViews() {
		// initViews can be reached from onCreate, from loadData and from refreshRunnable; this
		// guard makes everything after it run only once.
		if (viewsInitialized) {
			return;
		}
		viewsInitialized = true;

		// 属性信息
		productNameView = (TextView) findViewById(R.id.input_product_name);

		brandNameView = (TextView) findViewById(R.id.input_product_brand_name);
		productAreaView = (TextView) findViewById(R.id.input_product_region);
		saleAreaView = (TextView) findViewById(R.id.input_product_sale_region);

		priceView = (TextView) findViewById(R.id.input_product_price);
		supportMinView = (TextView) findViewById(R.id.input_product_support_min);

		mesTitleView = (TextView) findViewById(R.id.product_mes_title);

		productInfoView = (TextView) findViewById(R.id.input_product_info);

		productTagView = (TextView) findViewById(R.id.input_product_tag);
		phoneView = (TextView) findViewById(R.id.input_product_phone);

		// 动态隐藏整个Layout
		brandNameLayout = (ViewGroup) findViewById(R.id.product_brand_name_layout);

		productRegionLayout = (ViewGroup) findViewById(R.id.product_region_layout);
		productInfoLayout = (ViewGroup) findViewById(R.id.product_info_layout);
		saleRegionLayout = (ViewGroup) findViewById(R.id.product_sale_region_layout);
		productTagLayout = (ViewGroup) findViewById(R.id.product_tag_layout);
		supportMinLayout = (ViewGroup) findViewById(R.id.product_support_min_layout);
		otherActionsLayoutCompat = (ViewGroup) findViewById(R.id.product_price_layout);
		productMesLayout = (ViewGroup) findViewById(R.id.product_mes_layout);

		productPhoneLayout = (ViewGroup) findViewById(R.id.product_phone_layout);
		// 图片
		imageViewPager = (ViewPager) findViewById(R.id.viewPager);
		indicatorGroup = (ViewGroup) findViewById(R.id.indicatorGroup);

		imageViewPager.setOnPageChangeListener(pageChangeListener);

		// 从前一个Activity传递的值，决定加载信息
		productUserUid = getIntent().getLongExtra("extra_friendUid", -1);

		// The uid comes from the intent, possibly written there by parseProductInfo. The current
		// user's own uid becomes -1, so -1 marks the user's own product from here on.
		if (productUserUid == getCurrentUser().uid) {
			productUserUid = -1;
		}

		// Fixed here for the rest of the screen's life; every control that differs between own and
		// others' products reads it.
		isOthersProduct = productUserUid != -1;

		// 初始化标题
		getNavigationBarHelper().titleLabel.setText(R.string.text_product_information_title);
		if (openWithSlideFromBottom) {
			getNavigationBarHelper().showCloseText();
		} else {
			getNavigationBarHelper().showBackButton();
		}

		// 初始化返回按钮
		getNavigationBarHelper().navLeft.setOnClickListener(backClickListener);
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);

		// The three helpers are created before loadData, because rendering and the profile
		// callback read contactBottomBar and userProfileCard.
		headActionsBar = new HeadActionsBar();
		headActionsBar.refreshFavoriteState();

		userProfileCard = new UserProfileCard();
		userProfileCard.refreshView();

		contactBottomBar = new ContactBottomBar();

		// In the favorites path loadData is already running and is what led here, so calling it
		// again would load twice.
		if (!fromFavoriteList)
			loadData();
		initPerfectLayout();
		
		initOthersProductsButton();

		wrapperLayout.setVisibility(View.VISIBLE);
		wrapperLayout.startAnimation(AnimationUtils.loadAnimation(ProductDetailActivity.this, android.R.anim.fade_in));
	}

	protected void initPerfectLayout() {
		perfectLayout = findViewById(R.id.perfect_layout);
		perfectButton = (Button) findViewById(R.id.button_perfect);
		perfectLayout.setVisibility(View.GONE);
		perfectButton.setOnClickListener(perfectClickListener);
		// 完善个人信息提示
		if (perfectLayout.getVisibility() == View.INVISIBLE) {
			// 布局不可见时不提示
		} else {
			if ((StringUtils.isEmpty(getCurrentUser().company) || StringUtils.isEmpty(getCurrentUser().job))
					&& !isOthersProduct) {
				// For the user's own product with an empty company or job, the prompt strip fades
				// in after 750 ms.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						perfectLayout.setVisibility(View.VISIBLE);
						perfectLayout.startAnimation(AnimationUtils.loadAnimation(getMainActivity(),
								android.R.anim.fade_in));
					};
				}, 750);
			}
		}
	}

	protected void initOthersProductsButton() {
		this.othersProductsButton = (Button) findViewById(R.id.button_others_products);

		// Opens the seller's product list; the name shown there joins the profile's Chinese and
		// English names, which exist only after a profile has loaded.
		this.othersProductsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getMainActivity(), UserProductsListActivity.class);
				i.putExtra("extra_userUid", productUserUid);
				i.putExtra("extra_userName",
						userProfileCard.chineseName + " " + userProfileCard.englishName.trim());
				startActivity(i);
				MobclickAgentUtils.onEvent(getMainActivity(), "viewOthersProductsClicks", "查看他的其他产品点击数");

				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_ProductDetail_GoodsDetail_v1635", "我要买_商品详情_点击查看其它商品");
			}
		});

		updateOthersProductsButton();
	}

	/**
	 * 联系操作栏，包括常用的联系方式、加关注、发消息等选项
	 * 
	 */
	private class ContactBottomBar implements OnClickListener {

		/**
		 * Looked up when the bar is built, so, like the other helpers, it must be created after
		 * setContentView.
		 */
		View contactLayout = findViewById(R.id.contact_bottom_layout);

		Button telButton = (Button) contactLayout.findViewById(R.id.button_bottom_tel);
		Button cardExchangeButton = (Button) contactLayout.findViewById(R.id.button_bottom_cardexchange);
		Button messageButton = (Button) contactLayout.findViewById(R.id.button_bottom_message);

		ContactBottomBar() {
			telButton.setOnClickListener(this);
			cardExchangeButton.setOnClickListener(this);
			messageButton.setOnClickListener(this);

			refreshButtons();
		}

		/**
		 * 初始化按钮
		 */
		final void refreshButtons() {
			// The bar is shown only for another user's product; the card-exchange button is hidden
			// for friends and labelled by the current user's sent-card state.
			contactLayout.setVisibility(isOthersProduct ? View.VISIBLE : View.GONE);
			if (getCurrentUser().isFriend(productUserUid)) {
				cardExchangeButton.setVisibility(View.GONE);
			} else {
				cardExchangeButton.setVisibility(View.VISIBLE);
			}
			if (getCurrentUser().isCardSent(productUserUid)) {
				cardExchangeButton.setText(R.string.text_add_to_contact_already);
			} else {
				cardExchangeButton.setText(R.string.text_add_to_contact);
			}

		}

		@Override
		public void onClick(View v) {

			int viewId = v.getId();

			// The tel button needs only contactMobile, which can come from the product or from the
			// profile, so it works even when the seller uid is unknown.
			if (viewId == R.id.button_bottom_tel) {
				if (StringUtils.isEmpty(contactMobile)) {
					Toast.makeText(getMainActivity(), R.string.text_contact_way_not_found_of_product,
							Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
					builder.setMessage(R.string.text_call_tel_in_rmt_way);
					builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener);
					builder.setPositiveButton(R.string.text_dial, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								MobclickAgentUtils.onEvent(getMainActivity(), "Click_playphone", "商品信息中打电话按钮点击");

								MobclickAgentUtils.onEvent(getMainActivity(), "Buy_ProductDetail_Call_v1635", "我要买_商品详情_点击打电话");

								startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactMobile)));
								// The tracker gets the seller uid, or the current user's uid when
								// the seller uid is 0 or -1.
								ShareHelper.ShareTracker.logButton3((productUserUid != -1 && productUserUid != 0) ? productUserUid : getCurrentUser().uid);

							} catch (Exception e) {
								LogUtils.printStackTrace(e);
							}
						}
					});
					builder.show().setCanceledOnTouchOutside(false);
				}
			} else if (productUserUid != 0 && productUserUid != -1 && userProfileCard != null) {
				// Card exchange and messages need a known seller uid and a profile card; otherwise
				// a "user not found" toast is shown.
				if (viewId == R.id.button_bottom_cardexchange) {
					MobclickAgentUtils.onEvent(getMainActivity(), "Click_ExchangeCard", "商品信息中交换名片按钮点击");

					MobclickAgentUtils.onEvent(getMainActivity(), "Buy_ProductDetail_Add_v1635", "我要买_商品详情_点击加为人脉");

					cardExchangeButton.setTag(R.id.tag_user_uid, productUserUid);
					cardExchangeButton.setTag(R.id.tag_notification, Boolean.FALSE);
					cardExchangeButton.setTag(R.id.tag_callback_start, userProfileCard.cardExchangeStartTask);
					cardExchangeButton.setTag(R.id.tag_callback_failure, userProfileCard.cardExchangeFailureTask);
					// The tags are set just before calling the shared listener directly, with the
					// same start and failure tasks that the profile card uses for its own button.
					getActivityHelper().dynamicItemClickListener.onClick(cardExchangeButton);

					ShareHelper.ShareTracker.logButton5((productUserUid != -1 && productUserUid != 0) ? productUserUid : getCurrentUser().uid);
				} else if (viewId == R.id.button_bottom_message) {
					// The message button's name tag uses only the Chinese name, which is null
					// until a profile has loaded.
					messageButton.setTag(R.id.tag_user_uid, productUserUid);
					messageButton.setTag(R.id.tag_uname, userProfileCard.chineseName);
					getActivityHelper().privateMessageClickListener.onClick(messageButton);

					ShareHelper.ShareTracker.logButton4((productUserUid != -1 && productUserUid != 0) ? productUserUid : getCurrentUser().uid);
				}
			} else {
				Toast.makeText(getMainActivity(), R.string.text_user_not_found_of_product_contact, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 商品展示页面头部操作栏
	 */
	private final class HeadActionsBar implements OnClickListener, Runnable {

		View headActionsLayout = findViewById(R.id.head_actions_layout);

		// 询价、收藏
		View otherActionsLayout = headActionsLayout.findViewById(R.id.other_actions_layout);
		View askPriceButton = headActionsLayout.findViewById(R.id.btn_product_ask_price);
		View favoriteButton = headActionsLayout.findViewById(R.id.btn_product_favorite);
		View shareButton = headActionsLayout.findViewById(R.id.btn_product_share);
		ImageView favoriteIcon = (ImageView) headActionsLayout.findViewById(R.id.image_favorite_icon);
		TextView favoriteLabel = (TextView) headActionsLayout.findViewById(R.id.text_favorite_lable);

		HeadActionsBar() {
			askPriceButton.setOnClickListener(this);
			favoriteButton.setOnClickListener(this);
			shareButton.setOnClickListener(shareClickListener);

			// Hidden at construction; refreshFavoriteState, called right after in initViews, shows
			// it for another user's product only.
			headActionsLayout.setVisibility(View.GONE);
		}

		/**
		 * The favorite look is read from ProductFavoriteLocaleTempStore, keyed by the current user
		 * and productId.
		 */
		public final void refreshFavoriteState() {
			headActionsLayout.setVisibility(View.VISIBLE);
			if (isOthersProduct) {
				otherActionsLayout.setVisibility(View.VISIBLE);
				if (ProductFavoriteLocaleTempStore.isFavorite(getCurrentUser().uid, productId)) {
					favoriteIcon.setImageResource(R.drawable.ic_product_detail_head_icon2);
					favoriteLabel.setText(R.string.text_alreay_favorited);
					favoriteLabel.setTextColor(getResources().getColor(R.color.red_color_for_product_favorited));
				} else {
					favoriteIcon.setImageResource(R.drawable.ic_product_detail_head_gray_icon2);
					favoriteLabel.setText(R.string.text_favorite);
					favoriteLabel.setTextColor(getResources().getColor(R.color.trend_name_color));
				}
			} else {
				otherActionsLayout.setVisibility(View.GONE);
				headActionsLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_product_ask_price) {// 询价按钮
				// Asking the price of a removed product (deleteState 1 or -1) only shows a toast.
				if (deleteState == 1 || deleteState == -1) {
					Toast.makeText(ProductDetailActivity.this, R.string.text_tips_product_is_delete_can_not_be_ask_price,
							Toast.LENGTH_SHORT).show();

				} else {
					// 发送消息
					Intent intent = null;
					// The product summary is sent to the message screen as a JSON string. The
					// picture link is taken from the first picture only when at least one exists.
					JSONObject browseProduct = new JSONObject();
					try {
						browseProduct.put("productId", productId);
						browseProduct.put("productUserId", productUserUid);
						browseProduct.put("productName", productName);
						browseProduct.put("productPrice", productPrice);
						browseProduct.put("salesArea", salesArea);
						if (productImageList != null && productImageList.length() > 0) {
							browseProduct.put("productImageUrl",
									productImageList.optJSONObject(0).optString("url"));
						}
						browseProduct.put("productIUCode", productIndustryUnionCode);
						browseProduct.put("supportUnit", supportUnit);
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent = new Intent(getMainActivity(), MessageActivityV2.class);
					intent.putExtra("extra_uid", productUserUid);
					// The product body is attached only when productId is neither 0 nor -1; the
					// chat still opens without it.
					if (productId != 0 && productId != -1) {
						intent.putExtra("extra_jsonStringBrowseProductMsgBody", browseProduct.toString());
					}
					startActivity(intent);

					MobclickAgentUtils.onEvent(getMainActivity(), "ProductinformationInquirybuttonclicks", "商品信息中询价按钮点击");
					MobclickAgentUtils.onEvent(getMainActivity(), "Buy_ProductDetail_Inquiry_v1635", "我要买_商品详情_点击询价");
				}

			} else if (id == R.id.btn_product_favorite) {// 收藏按钮
				// Whether adding or removing succeeds or fails, onComplete posts this bar, and
				// run() re-reads the stored favorite state, undoing the early visual switch if the
				// store did not change.
				final DelegatingCallback<JSONObject> addFavoriteTagCallback = new DelegatingCallback<JSONObject>() {
					@Override
					public void onComplete() {
						mHandler.post(HeadActionsBar.this);
					}
				};

				// The icon and label switch at once, before the request finishes; the store is not
				// updated here.
				if (ProductFavoriteLocaleTempStore.isFavorite(getCurrentUser().uid, productId)) {// 取消收藏
					favoriteIcon.setImageResource(R.drawable.ic_product_detail_head_gray_icon2);
					favoriteLabel.setText(R.string.text_favorite);
					favoriteLabel.setTextColor(getResources().getColor(R.color.trend_name_color));
				} else {// 收藏
					favoriteIcon.setImageResource(R.drawable.ic_product_detail_head_icon2);
					favoriteLabel.setText(R.string.text_alreay_favorited);
					favoriteLabel.setTextColor(getResources().getColor(R.color.red_color_for_product_favorited));

					MobclickAgentUtils.onEvent(getMainActivity(), "LikeProduct", "产品详情收藏点击");
					MobclickAgentUtils.onEvent(getMainActivity(), "Click_collectgoods", "商品信息中收藏按钮点击");

					MobclickAgentUtils.onEvent(getMainActivity(), "Buy_ProductDetail_Collection_v1635", "我要买_商品详情_点击收藏");
				}

				// 是否已收藏
				if (ProductFavoriteLocaleTempStore.isFavorite(getCurrentUser().uid, productId)) {
					// The store is still unchanged at this point, so this check picks the same
					// branch as the one above: remove when it was a favorite, add when it was not.
					getAppService().removeFavoriteProduct(productId, addFavoriteTagCallback);
				} else {
					getAppService().addFavoriteProduct(productId, addFavoriteTagCallback);
				}
			}
		}

		@Override
		public void run() {
			refreshFavoriteState();
		}
	}

	/**
	 * 图片滑动监听
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The selected page gets reg_pager_indicator and every other dot gets the other
			// drawable, matching the first-dot styling in bindImages.
			for (int i = 0; i < indicatorImages.size(); i++) {
				indicatorImages.get(position).setImageResource(R.drawable.reg_pager_indicator);
				if (position != i) {
					indicatorImages.get(i).setImageResource(R.drawable.reg_pager_indicator_focused);
				}
			}
		}
	};
	/**
	 * 图片滑动适配器
	 */
	private PagerAdapter imagePagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so comparing by identity matches a
			// view to its key.
			return view == object;
		}

		@Override
		public int getCount() {
			// Tied to pageViews, so the count changes whenever bindImages rebuilds the list.
			return pageViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		// The prebuilt view from pageViews is added rather than a new one being inflated;
		// destroyItem removes the same view.
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so the pager starts fresh each time it is rebuilt.
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	};

	/**
	 * Renders any cached copy first and then always asks the server. In the favorites path it runs
	 * before initViews and shows the loading status itself.
	 */
	void loadData() {
		if (fromFavoriteList) {
			getActivityHelper().setStatusFromResId(R.string.text_loading_product_info);
		}

		if (productId > 0) {
			// The cache key is built from the current user's uid and productId, the same key the
			// detail callback writes to. Bytes that do not decode as UTF-8 JSON are logged and
			// loadedFromCache stays false.
			byte[] cacheBytes = getAppService().getCache(
					CacheKeys.productProfilePath(getCurrentUser().uid, productId));
			if (cacheBytes != null) {
				try {
					String cacheString = new String(cacheBytes, "utf-8");
					JSONObject cacheJson = new JSONObject(cacheString);

					parseProductInfo(cacheJson);

					loadedFromCache = true;
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
			}
		}

		// A successful cache parse may have supplied the seller uid, so the views are built now.
		// In the normal path viewsInitialized is already true and this returns at once.
		if (loadedFromCache) {
			initViews();
		}

		// Renders whatever is known now; if the views are still not built and the uid is unknown,
		// this returns and the network result renders later.
		refreshRunnable.run();
		loadProductDetail();

	}

	@Override
	public void finish() {
		// Reports to the favorites list when the product is no longer a favorite, so that list can
		// drop it, and reports the product id to the product line screen. This runs on every
		// finish, after any result set earlier.
		if (MyFavoritedProductListActivity.class.getName().equals(parentActivityClassName)) {
			if (!ProductFavoriteLocaleTempStore.isFavorite(getCurrentUser().uid, productId))
				setResult(RESULT_OK, new Intent().putExtra("result_removeFavoriteProductId", productId));

		} else if (ProductLineActivity.class.getName().equals(parentActivityClassName)) {
			setResult(RESULT_OK, new Intent().putExtra("result_extraProductId", productId));
		}

		super.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is handled on key down through the same listener as the navigation back
		// button, and the event is consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backClickListener.onClick(getNavigationBarHelper().navLeft);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected int getActivityFinishAminationAction() {
		// Tells the base activity to close this screen with the slide-right-out animation.
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the layout's views exist for the rest
		// of this method.
		super.setContentView(R.layout.product_detail);

		super.onCreate(savedInstanceState);

		numberFormat.setGroupingUsed(false);
		openWithSlideFromBottom = getIntent().getBooleanExtra("extra_openWithSlideFromBottom", false);

		// -1 when the extra is missing, which stops both cache and network loading because they
		// need a positive id.
		productId = getIntent().getIntExtra("extra_productId", -1);

		industryUnionCode = getIntent().getStringExtra("extra_industryUnionCode");
		productIndustryUnionCode = getIntent().getStringExtra("extra_product_industryUnionCode");
		if (industryUnionCode == null) {
			industryUnionCode = "";
		}
		if (productIndustryUnionCode == null) {
			productIndustryUnionCode = "";
		}

		parentActivityClassName = getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME);

		if (StringUtils.isNotEmpty(parentActivityClassName)
				&& parentActivityClassName.equals(MyFavoritedProductListActivity.class.getName())) {
			fromFavoriteList = true;
		}

		wrapperLayout = findViewById(R.id.wrapper_layout);

		// From the favorites list, only the navigation bar is prepared and the content stays
		// hidden until data arrives; initViews is reached later through loadData or
		// refreshRunnable.
		if (fromFavoriteList) {
			// 初始化标题
			getNavigationBarHelper().titleLabel.setText(R.string.text_product_information_title);
			if (openWithSlideFromBottom) {
				getNavigationBarHelper().showCloseText();
			} else {
				getNavigationBarHelper().showBackButton();
			}

			getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);

			wrapperLayout.setVisibility(View.GONE);

			loadData();
		} else {
			initViews();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 220 is the request code used by editClickListener; after a successful or 411 result the
		// stale detail screen closes with RESULT_OK.
		if (requestCode == 220) {
			if (resultCode == RESULT_OK || resultCode == 411) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// refreshPerfectLayout uses views and helpers created in initViews, so it waits until they
		// exist.
		if (viewsInitialized) {
			refreshPerfectLayout();
		}
	}

}
