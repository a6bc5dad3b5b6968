/*
 * Shows the current user's supply, demand and recruit texts, the time of the last publish, supply
 * and demand keyword tags, and a looping banner. From these the user opens publish or keyword
 * screens, shares, or refreshes. onCreate binds views and listeners once. onResume rereads
 * everything from getCurrentUser(), so edits made in other screens appear on return. A refresh
 * sends the three texts through getAppService; its callback records the publish time on success
 * and posts the UI update through mHandler. A background thread drives the banner until onDestroy
 * clears autoScrolling.
 */
package com.quadavik;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.dialog.ShareGridDialog;
import com.bellatro.client.android.entity.SDRMethod;
import com.bellatro.client.android.view.TagView;
import com.bellatro.client.android.widget.GuideGallery;

import org.json.JSONObject;

/**
 * <p>
 * Title:我的供，需信息.
 * </p>
 * <p>
 * Description:活动需处理以下情形：
 * <br><code>1.</code> 如何打开指定的商机提供/需求发布界面
 * <br><code>2.</code> 如何刷新当前供需信息
 * <br><code>3.</code> 如何引导到个人信息完善界面
 * </p>
 * 
 */
public class MySupplyDemandActivity extends AbstractBaseActivity {

	/**
	 * 是否以底部滑入的方式打开该Activity
	 */
	private boolean openWithSlideFromBottom;
	
	/**
	 * 供应文本
	 */
	private TextView supplyText;
	
	/**
	 * 需要文本
	 */
	private TextView demandText;
	
	/**
	 * 招聘文本
	 */
	private TextView recruitText;
	
	/**
	 * 招聘/诚聘标签
	 */
	private TextView recruitLabel;
	
	/**
	 * 供应节点布局
	 */
	private ViewGroup supplyLayout;
	
	/**
	 * 需求节点布局
	 */
	private ViewGroup demandLayout;
	
	/**
	 * 招聘节点布局
	 */
	private ViewGroup recruitLayout;
	
	/**
	 * 上次发布供需的时间布局
	 */
	private ViewGroup lastPublishTimeLayout;
	
	/**
	 * 上次发布供需的时间文本
	 */
	private TextView lastPublishTimeText;
	
	/**
	 * 供需信息刷新按钮
	 */
	private Button refreshButton;
	
	/**
	 * 完善个人信息布局
	 */
	private ViewGroup perfectLayer;
	
	/**
	 * 完善个人信息按钮
	 */
	private Button perfectButton;
	
	/**
	 * 供应关键字布局
	 */
	private View supplyKeywordLayout;

	/**
	 * 需求关键字布局
	 */
	private View demandKeywordLayout;
	
	/**
	 * 供应关键字文本
	 */
	private TextView supplyTagInfoText;
	
	/**
	 * 需求关键字文本
	 */
	private TextView demandTagInfoText;
	
	/**
	 * 供应关键字视图
	 */
	private TagView supplyTagView;
	
	/**
	 * 需求关键字视图
	 */
	private TagView demandTagView;
	
	/**
	 * 完善按钮点击监听器
	 */
	private final View.OnClickListener perfectClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Confirming the delayed dialog only hides the perfect layer; no second listener is
			// passed.
			getActivityHelper().showDelayedDialog(getString(R.string.text_perfect_person_info_2), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					perfectLayer.setVisibility(View.GONE);
				}
			}, null);
		}
	};
	
	/**
	 * 供应节点布局点击监听器
	 */
	private View.OnClickListener publishClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each of the three layouts opens PublishSDRInfoActivity with "extra_infoType" set to
			// an enum name, e.g. "SUPPLY"; other view ids are ignored. keywordClickListener relies
			// on this by passing supplyLayout or demandLayout directly.
			switch (v.getId()) {
			case R.id.supply_layout:
				{
					Intent intent = new Intent(MySupplyDemandActivity.this, PublishSDRInfoActivity.class);
					intent.putExtra("extra_infoType", SDRMethod.SUPPLY.name());
					startActivity(intent);
				}
				break;
				
			case R.id.demand_layout:
				{
					Intent intent = new Intent(MySupplyDemandActivity.this, PublishSDRInfoActivity.class);
					intent.putExtra("extra_infoType", SDRMethod.DEMAND.name());
					startActivity(intent);
				}
				break;
				
			case R.id.recruit_layout:
				{
					Intent intent = new Intent(MySupplyDemandActivity.this, PublishSDRInfoActivity.class);
					intent.putExtra("extra_infoType", SDRMethod.RECRUIT.name());
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	/**
	 * 刷新当前商机机会
	 */
	private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
		
		/**
		 * 刷新结果(-1:失败；1:成功)
		 */
		int refreshResult = -1;
		
		/**
		 * 刷新结束后在UI线程进行的操作
		 */
		final Runnable refreshRunnable = new Runnable() {
			@Override
			public void run() {
				// Runs after the callback has set refreshResult; it redraws the publish time the
				// same way onResume does, then shows a success toast only when refreshResult is 1.
				if(getCurrentUser().lastPublishSdrTime > 0) {
					lastPublishTimeLayout.setVisibility(View.VISIBLE);
					lastPublishTimeText.setText(TimeUtil.formatTimeDifference(getCurrentUser().lastPublishSdrTime));
				} else {
					lastPublishTimeLayout.setVisibility(View.GONE);
				}
				Toast.makeText(getMainActivity(), refreshResult == 1
						? R.string.text_refresh_successful
								: R.string.text_refresh_failure
				, Toast.LENGTH_SHORT).show();
			}
		};
		
		/**
		 * 刷新动作结束后的回调
		 */
		final LoadCallback<JSONObject> refreshCallback = new DelegatingCallback() {
			/**
			 * 加载结束后的回调
			 * 
			 * @param result
			 * @param state
			 */
			public void handleResult(JSONObject result, LoadCallback.LoadState state) throws Exception {
				// A missing "Result" object falls back to an empty one, so "back" reads as -1 and
				// counts as failure; e.g. {"Result":{"back":1}} gives 1.
				JSONObject resultResults = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
				refreshResult = JSONUtils.getInt(resultResults, "back", -1);
				
				// The publish time is set to now and saved only when "back" reports success.
				if (refreshResult == 1) {
					getCurrentUser().lastPublishSdrTime = System.currentTimeMillis();
					getCurrentUser().save();
				}
			};
			
			/**
			 * 加载完成
			 */
			@Override
			public void onComplete() {
				// Posting to mHandler moves the view and toast work in refreshRunnable off the
				// callback; the toast reports whatever handleResult stored, or -1 if it never ran.
				mHandler.post(refreshRunnable);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
				// The result is cast straight to JSONObject; any other type throws here.
				handleResult((JSONObject) result, state);
			}
		};
		
		@Override
		public void onClick(View v) {
			
			// Reset before each request so an earlier success does not leak into this refresh's
			// toast.
			refreshResult = -1;
			getAppService().refreshSupplyDemandInfo(
					getCurrentUser().supplyInfo,
					getCurrentUser().demandInfo,
					getCurrentUser().recruitInfo,
					refreshCallback);
			
			/** 工具类添加自定义事件，商机机会一键更新点击事件*/
			MobclickAgentUtils.onEvent(getMainActivity(), "DemandakeytradingupdateClick",
					"\u4e70\u5356\u9700\u6c42\u4e2d\u4e00\u952e\u66f4\u65b0\u70b9\u51fb");

			/** 工具类添加自定义事件，我-买卖需求-点击一键更新*/
			MobclickAgentUtils.onEvent(getMainActivity(), "Me_Deal_Refresh_v1635",
					"\u6211_\u4e70\u5356\u9700\u6c42_\u70b9\u51fb\u4e00\u952e\u66f4\u65b0");
		}
	};
	
	/**
	 * 分享当前商机机会
	 */
	private final View.OnClickListener shareClickListener = new View.OnClickListener() {
		private ShareGridDialog shareDialog;
		
		@Override
		public void onClick(View v) {
			// The dialog is built once and reused; the order given to addItems fixes the indexes
			// handled below: 0 weibo, 1 QQ, 2 LinkedIn, 3 WeChat.
			if(shareDialog == null) {
				
				ShareGridDialog.ShareItem sinaWeiboItem = new ShareGridDialog.ShareItem(R.drawable.snspanelweibo,R.string.text_sinaweibo);
				ShareGridDialog.ShareItem qqShareItem = new ShareGridDialog.ShareItem(R.drawable.snspanelqq,R.string.text_tencent_qq);
				ShareGridDialog.ShareItem linkedinItem = new ShareGridDialog.ShareItem(R.drawable.snspanellinkedin,R.string.text_linkedin);
				ShareGridDialog.ShareItem wechatItem = new ShareGridDialog.ShareItem(R.drawable.snspanelwechattimeline,R.string.text_wechat_ground);
				shareDialog = new ShareGridDialog(getMainActivity());
				shareDialog.addItems(sinaWeiboItem,qqShareItem,linkedinItem,wechatItem);
				shareDialog.setItemListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which follows the addItems order, so adding or reordering items must
						// change these cases too.
						switch (which) {
						case 0:
							/** 工具类添加自定义事件，分享供需聘信息到新浪微博*/
							MobclickAgentUtils.onEvent(getMainActivity(), "ShareSDH",
									"\u5206\u4eab\u4f9b\u9700\u8058\u4fe1\u606f\u5230\u65b0\u6d6a\u5fae\u535a");
							// 分享到新浪微博
							getThirdPartShareTools().checkWeiboSessionThen(new Runnable() {
								@Override
								public void run() {
									// Runs only when checkWeiboSessionThen calls the runnable; the
									// image is loaded just before the share.
									Bitmap thumbBmp = getThirdPartShareTools().loadSharedImage();
									getThirdPartShareTools().shareSdrImageToWeibo("mysdr", thumbBmp);
								}
							});
							break;
							
						case 1:
							/** 工具类添加自定义事件，分享供需聘信息到qq空间*/
							MobclickAgentUtils.onEvent(getMainActivity(), "ShareSDH",
									"\u5206\u4eab\u4f9b\u9700\u8058\u4fe1\u606f\u5230qq\u7a7a\u95f4");
							// 分享到qq空间
							getThirdPartShareTools().shareSdrToQQZone("mysdr", null);
							break;
							
						case 2:
							/** 工具类添加自定义事件，分享供需聘信息到linkedin*/
							MobclickAgentUtils.onEvent(getMainActivity(), "ShareSDH",
									"\u5206\u4eab\u4f9b\u9700\u8058\u4fe1\u606f\u5230linkedin");
							// 分享到linkedin
							if(getThirdPartShareTools().isLinkedInTokenValid()) {
								// Shares only while the LinkedIn token is valid; otherwise this
								// case logs the event and does nothing more.
								getThirdPartShareTools().shareSdrToLinkedIn("mysdr");
							}
							break;
							
						case 3:
							/** 工具类添加自定义事件，分享供需聘信息到微信朋友圈*/
							MobclickAgentUtils.onEvent(getMainActivity(), "ShareSDH",
									"\u5206\u4eab\u4f9b\u9700\u8058\u4fe1\u606f\u5230\u5fae\u4fe1\u670b\u53cb\u5708");
							// 分享到微信朋友圈
							getThirdPartShareTools().shareSdrToWeixin("mysdr",false);
							break;

						default:
							break;
						}
					}
				});
			}
			
			// Shown on every click, whether it was just built or reused; the two analytics events
			// are logged after it is shown.
			shareDialog.show();

			/** 工具类添加自定义事件，买卖需求中点击分享*/
			MobclickAgentUtils.onEvent(getMainActivity(), "ClickSharetradingdemand",
					"\u4e70\u5356\u9700\u6c42\u4e2d\u5206\u4eab\u70b9\u51fb");

			/** 工具类添加自定义事件，我-买卖需求-点击分享*/
			MobclickAgentUtils.onEvent(getMainActivity(), "Me_Deal_Share_v1635",
					"\u6211_\u4e70\u5356\u9700\u6c42_\u70b9\u51fb\u5206\u4eab");
		}
	};

	/**
	 * 供需关键字栏的点击监听器
	 */
	private View.OnClickListener keywordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// With no supply text yet, the tap opens the publish screen instead. Passing
			// supplyLayout makes publishClickListener pick the SUPPLY branch by its id.
			if (id == R.id.ln_tagview_s) {
				if(StringUtils.isEmpty(getCurrentUser().supplyInfo)) {
					//需要发布供应
					publishClickListener.onClick(supplyLayout);
				} else {
					/** 工具类添加自定义事件，供应关键字栏点击*/
					MobclickAgentUtils.onEvent(getMainActivity(), "KeywordBarClick",
							"\u4f9b\u5e94\u5173\u952e\u5b57\u680f\u70b9\u51fb");
					//需要编辑关键字
					Intent intent = new Intent(getMainActivity(),EditorkeywordsActivity.class);
					intent.putExtra("extra_infoType", SDRMethod.SUPPLY_KEYDOWN.name());
					// The current keyword string goes to the editor so it starts from the saved
					// keywords.
					intent.putExtra("extra_keywords",getCurrentUser().supplyKeywords);
					startActivity(intent);
				}
			} else if(id == R.id.ln_tagview_d) {
				if(StringUtils.isEmpty(getCurrentUser().demandInfo)) {
					//需要发布需求
					publishClickListener.onClick(demandLayout);
				} else {
					/** 工具类添加自定义事件，需求关键字栏点击*/
					MobclickAgentUtils.onEvent(getMainActivity(), "KeywordBarClick",
							"\u9700\u6c42\u5173\u952e\u5b57\u680f\u70b9\u51fb");
					//需要编辑关键字
					Intent intent = new Intent(getMainActivity(), EditorkeywordsActivity.class);
					// Same as the supply branch, but with DEMAND_KEYDOWN and the demand keywords.
					intent.putExtra("extra_infoType", SDRMethod.DEMAND_KEYDOWN.name());
					intent.putExtra("extra_keywords", getCurrentUser().demandKeywords);
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * 绑定、初始化、显示banner
	 */
	private final void initBannerGallery() {
		// banner按照宽640和高100的尺寸设计
		final int bannerHeight = (int) ((getResources().getDisplayMetrics().widthPixels * 1f / 640.0) * 100.0);

		bannerGallery = (GuideGallery) findViewById(R.id.gallery);

		bannerGallery.setAdapter(new BaseAdapter() {
			final int[] bannerImages = { R.drawable.banner_ywbj, R.drawable.banner_sytt };
			final int[] bannerColors = { Color.parseColor("#5EBC3D"), Color.parseColor("#DF4C45") };

			public Integer getBannerImage(int idx) {
				// The modulo maps any gallery position onto the two images; e.g. position
				// 1073741823 (Integer.MAX_VALUE / 2) is odd and gives index 1.
				return bannerImages[idx % bannerImages.length];
			}

			@Override
			public int getCount() {
				// A near-endless count lets the gallery keep scrolling in both directions from its
				// middle start.
				return Integer.MAX_VALUE;
			}

			@Override
			public Object getItem(int position) {
				return getBannerImage(position);
			}

			@Override
			public long getItemId(int position) {
				// The id is the image index, 0 or 1, which the item click listener uses to choose
				// what to open.
				return position % bannerImages.length;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final ImageView iv;
				if (convertView == null) {
					iv = new ImageView(getMainActivity());
					// bannerHeight scales the 640x100 design to the screen width; e.g. a 1080 px
					// wide screen gives 1080 / 640 * 100 = 168.75, truncated to 168.
					iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					iv = (ImageView) convertView;
				}

				// Colors are indexed with bannerImages.length, so both arrays must stay the same
				// length.
				iv.setBackgroundColor(bannerColors[position % bannerImages.length]);
				iv.setImageResource(bannerImages[position % bannerImages.length]);
				return iv;
			}
		});
		// 从中间位置开始，以便可向两侧循环滑动
		bannerGallery.setSelection(Integer.MAX_VALUE / 2);
		startBannerAutoScroll();
		
		bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first banner image opens the note app and the second the news app.
				if (id == 0) {
					getActivityHelper().openNoteApp();
				} else if (id == 1) {
					getActivityHelper().openNewsApp();
				}
			}
		});
	}
	
	/**
	 * banner gallery
	 */
	private GuideGallery bannerGallery;
	/**
	 * banner自动滑动状态标记
	 */
	private boolean autoScrollPaused = false;
	/**
	 * banner自动滑动状态标记
	 */
	private volatile boolean autoScrolling = true;
	/**
	 * banner自动滑动状态标记
	 */
	private boolean autoScrollStarted = false;
	/**
	 * 用于模拟滑动的事件
	 */
	private MotionEvent lastMotionEvent;
	/**
	 * banner自动循环播放
	 */
	private final void startBannerAutoScroll() {
		// The flag stops a second thread from starting; the thread clears it again when its loop
		// ends.
		if (!autoScrollStarted) {
			autoScrollStarted = true;
			if (lastMotionEvent != null) {
				lastMotionEvent.recycle();
				lastMotionEvent = null;
			}
			// A synthetic ACTION_DOWN at 0,0 is reused as both event arguments of the fake scrolls
			// below.
			lastMotionEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 0, 0, 0);
			new Thread() {
				@Override
				public void run() {
					// Runs until onDestroy sets autoScrolling false; the field is volatile, so
					// this thread sees that write.
					while (autoScrolling) {
						int tick = 0;
						// Waits 20 ticks of 100 ms, about 2 s, before each step. While
						// autoScrollPaused is true the count keeps restarting, so the wait never
						// ends.
						while (tick < 20) {
							tick++;
							try {
								Thread.sleep(100L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (autoScrollPaused) {
								tick = 0;
							}
						}
						// The gallery must be driven on the UI thread, so each step is posted
						// there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (lastMotionEvent != null) {
									// Four onScroll calls with distanceX 10, then onFling with
									// zero velocity, make up one automatic step.
									bannerGallery.onScroll(lastMotionEvent, lastMotionEvent, 10, 0);
								}
								bannerGallery.onScroll(lastMotionEvent, lastMotionEvent, 10, 0);
								bannerGallery.onScroll(lastMotionEvent, lastMotionEvent, 10, 0);
								bannerGallery.onScroll(lastMotionEvent, lastMotionEvent, 10, 0);
								bannerGallery.onFling(null, null, 0, 0);
							}
						});
					}
					// Resets the start flag and releases the synthetic event once the loop has
					// stopped.
					autoScrollStarted = false;
					lastMotionEvent.recycle();
					lastMotionEvent = null;
				};
			}.start();
		}
	}
	
	/**
	 * 刷新tag信息
	 */
	public void refreshKeywordTags() {
		// Tags are filled before the visibility checks, even when a keyword string is null or
		// empty.
		supplyTagView.addData(getCurrentUser().supplyKeywords);
		demandTagView.addData(getCurrentUser().demandKeywords);
		
		// A null or empty keyword string hides the tag view and shows the hint text in its place.
		if (getCurrentUser().supplyKeywords == null || getCurrentUser().supplyKeywords.equals("")) {
			supplyTagView.setVisibility(View.GONE);
			supplyTagInfoText.setVisibility(View.VISIBLE);
		} else {
			supplyTagView.setVisibility(View.VISIBLE);
			supplyTagInfoText.setVisibility(View.GONE);
		}
		
		if (getCurrentUser().demandKeywords == null || getCurrentUser().demandKeywords.equals("")) {
			demandTagView.setVisibility(View.GONE);
			demandTagInfoText.setVisibility(View.VISIBLE);
		} else {
			demandTagView.setVisibility(View.VISIBLE);
			demandTagInfoText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化完善信息布局
	 */
	protected void initPerfectLayer() {
		perfectLayer = (ViewGroup) findViewById(R.id.include_perfect_layer);
		perfectButton = (Button) findViewById(R.id.button_perfect);
		
		// Since the layer has just been hidden, the visibility test below always passes; whether
		// the layer shows depends on an empty profileName or profileCompany.
		perfectLayer.setVisibility(View.GONE);
		perfectButton.setOnClickListener(perfectClickListener);
		
		if(perfectLayer.getVisibility() != View.VISIBLE
				&& (StringUtils.isEmpty(getCurrentUser().profileName) 
						|| StringUtils.isEmpty(getCurrentUser().profileCompany))) {
			// Shown with a fade-in 750 ms after creation.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					perfectLayer.setVisibility(View.VISIBLE);
					perfectLayer.startAnimation(AnimationUtils.loadAnimation(
							getMainActivity()
							, android.R.anim.fade_in));
				}
			}, 750);
		}
	}
	
	/**
	 * 更新是否可以分享当前供需信息
	 */
	protected void updateShareVisibility() {
		//如果供、求和招聘信息都为空，则不能进行分享
		if(!StringUtils.isNotEmpty(getCurrentUser().supplyInfo)
				&& !StringUtils.isNotEmpty(getCurrentUser().demandInfo)
				&& !StringUtils.isNotEmpty(getCurrentUser().recruitInfo)) {
			// Share is hidden only when all three texts are empty; INVISIBLE keeps the slot's
			// space in the bar.
			getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
		} else {
			getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		// The exit animation matches the entry: slide down when opened from the bottom (the intent
		// default is true), else slide right.
		return this.openWithSlideFromBottom
				? ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT
						: ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT
		;
	}
	
	/**
	 * 处理Activity调用结果
	 * @param requestCode
	 * 				请求码
	 * @param resultCode
	 * 				返回码
	 * @param data
	 * 				返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 207 with RESULT_OK is handled here: it shares to LinkedIn and returns.
		if (requestCode == 207
				&& resultCode == Activity.RESULT_OK) {
			getThirdPartShareTools().shareSdrToLinkedIn("mysdr");
			return;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place while the base
		// class's onCreate runs.
		super.setContentView(R.layout.my_supply_demand);
		super.onCreate(savedInstanceState);

		//是否从下方滑入进入这个界面
		openWithSlideFromBottom = getIntent().getBooleanExtra("extra_openWithSlideFromBottom", true);
		
		//绑定视图
		supplyText = (TextView) findViewById(R.id.text_supply);
		demandText = (TextView) findViewById(R.id.text_demand);
		recruitText = (TextView) findViewById(R.id.text_recruit);
		recruitLabel = (TextView) findViewById(R.id.lable_recruit);
		
		supplyLayout = (ViewGroup) findViewById(R.id.supply_layout);
		demandLayout = (ViewGroup) findViewById(R.id.demand_layout);
		recruitLayout = (ViewGroup) findViewById(R.id.recruit_layout);
		
		lastPublishTimeLayout = (ViewGroup) findViewById(R.id.last_publish_sdr_time_layout);
		lastPublishTimeText = (TextView) findViewById(R.id.text_last_publish_time);
		
		refreshButton = (Button) findViewById(R.id.once_refresh_btn);
		
		//绑定事件
		refreshButton.setOnClickListener(refreshClickListener);
		supplyLayout.setOnClickListener(publishClickListener);
		demandLayout.setOnClickListener(publishClickListener);
		recruitLayout.setOnClickListener(publishClickListener);
		
		
		//绑定供需关键字栏
		supplyKeywordLayout = (View) findViewById(R.id.ln_tagview_s);
		demandKeywordLayout = (View) findViewById(R.id.ln_tagview_d);
		
		
		//关键字设置
		supplyKeywordLayout.setOnClickListener(keywordClickListener);
		demandKeywordLayout.setOnClickListener(keywordClickListener);
		
		
		supplyTagInfoText = (TextView) findViewById(R.id.tx_s_tagview_info);
		demandTagInfoText = (TextView) findViewById(R.id.tx_d_tagview_info);
		
		supplyTagView = (TagView) findViewById(R.id.s_tagview);
		demandTagView = (TagView) findViewById(R.id.d_tagview);
		
		getNavigationBarHelper().titleLabel.setText(R.string.text_my_supply_and_demand);
		
		// Opened from the bottom, the bar shows a close text; otherwise it shows a back button.
		if(openWithSlideFromBottom) {
			getNavigationBarHelper().showCloseText();
		} else {
			getNavigationBarHelper().showBackButton();
		}
		
		// The right slot shows only the share text; its icon is hidden. updateShareVisibility may
		// hide the slot again on resume.
		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_share);

		getNavigationBarHelper().navRightText.setOnClickListener(shareClickListener);

		// The perfect layer is set up before the banner, whose setup also starts the auto-scroll
		// thread.
		initPerfectLayer();
		
		initBannerGallery();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// trim is called directly, so supplyInfo, demandInfo and recruitInfo must not be null
		// here.
		supplyText.setText(getCurrentUser().supplyInfo.trim());
		demandText.setText(getCurrentUser().demandInfo.trim());
		recruitText.setText(getCurrentUser().recruitInfo.trim());
		// recruitType 1 shows the apply-for label; any other value shows the recruit label.
		recruitLabel.setText(getCurrentUser().recruitType == 1
				? R.string.text_apply_for
						: R.string.text_recruit
						);
		// Same publish-time logic as refreshRunnable, so the time is current each time the screen
		// resumes.
		if(getCurrentUser().lastPublishSdrTime > 0) {
			lastPublishTimeLayout.setVisibility(View.VISIBLE);
			lastPublishTimeText.setText(TimeUtil.formatTimeDifference(getCurrentUser().lastPublishSdrTime));
		} else {
			lastPublishTimeLayout.setVisibility(View.GONE);
		}
		
		// Share availability is recomputed on each resume, because the three texts may have
		// changed in a publish screen.
		updateShareVisibility();
		
		//刷新按钮
		refreshButton.setVisibility(
				StringUtils.isEmpty(getCurrentUser().supplyInfo, getCurrentUser().demandInfo, getCurrentUser().recruitInfo)
				? View.GONE
						: View.VISIBLE
						);
		
		//刷新关键字
		refreshKeywordTags();
	}
	
	@Override
	protected void onDestroy() {
		// Set before super.onDestroy; the thread exits after its current wait of up to about 2 s
		// and then releases its event.
		autoScrolling = false;
		super.onDestroy();
	}
}
