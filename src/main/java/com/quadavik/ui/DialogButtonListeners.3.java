package com.quadavik.ui;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.CompanyProfileDetailActivity;
import com.quadavik.GroupInnerMemberListActivity;
import com.quadavik.IndustryProductAllActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.InviteFriendsToMyGroupActivity;
import com.quadavik.LookImageActivity;
import com.quadavik.MyGroupEmptyStatusActivity;
import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.RecommentMainActivity;
import com.quadavik.SDRPlazaActivity;
import com.quadavik.SearchProductListActivity;
import com.quadavik.TabView2Activity;
import com.quadavik.TradeActivity;
import com.quadavik.UserFriendsListActivity;
import com.quadavik.UserProductsListActivity;
import com.quadavik.UserProfileActivity;
import com.quadavik.UserSignatureNewsListActivity;
import com.quadavik.ViewUserIconActivity;
import com.quadavik.WebContentActivity;
import com.quadavik.app.me.MeProfileActivity;
import com.quadavik.app.msg.MessageActivityV2;
import com.quadavik.app.mywantbuy.ProductLineActivity;
import com.quadavik.app.product.ProductDetailActivity;
import com.quadavik.app.product.ProductEditActivity;
import com.quadavik.app.purchase.PublishPurchaseActivity;
import com.quadavik.app.purchase.PurchaseBatchListActivity;
import com.quadavik.app.purchase.PurchaseDetailActivity;
import com.quadavik.app.purchase.PurchasePlazaActivity;
import com.quadavik.app.purchase.PurchaseSearchResultListActivity;
import com.quadavik.app.timeline.IndustryPurchaseTimeLineActivity;
import com.bellatro.android.util.BooleanUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.entity.constant.AppH5Constant;

/**
 * 对话框按钮及常用的点击监听器
 */
public final class DialogButtonListeners {
	
	/**
	 * Several listeners read this field when a click happens, so it must be set before any of them
	 * fires.
	 */
	Activity activity;
		
	//取消按钮监听
	public final static android.content.DialogInterface.OnClickListener dismissListener = new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// dismiss() closes the dialog without calling its OnCancelListener.
			dialog.dismiss();
		}
	};
	//取消对话框.
	public final static android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// cancel() closes the dialog and also calls its OnCancelListener, unlike
			// dismissListener.
			dialog.cancel();			
		}
	};

	// 通讯录---好友管理点击事件
	public final android.view.View.OnClickListener friendsListListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// 好友管理点击事件
			long friendUid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
			// -1 is the fallback given to NumberUtils, so only that value is filtered out here. A
			// uid of 0 or any other negative value still opens the list.
			if(friendUid != -1){//只拦截不合法的uid
				Intent intent = new Intent(getContextActivity(), UserFriendsListActivity.class);
				intent.putExtra("extra_friendUid", friendUid);
				intent.putExtra("extra_friends_flag", 2);
				launchActivity(intent);
			}
		}
	};
	// 通讯录---个性动态点击事件
	public final android.view.View.OnClickListener signatureNewsListener = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			// 个性动态点击事件
			long userUId = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
			if(userUId != -1){
				Intent intent = new Intent(getContextActivity(),UserSignatureNewsListActivity.class);
				intent.putExtra("extra_friendUid", userUId);
				launchActivity(intent);
			}
		}
	};
	// 发邮件监听
	public final android.view.View.OnClickListener emailListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			String email = StringUtils.getString(v.getTag(R.id.tag_email),"").trim();
			
			if(StringUtils.isNotEmpty(email)){
				Uri uri = Uri.parse("mailto:"+email);
				Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
				// If no app accepts the mailto intent, the exception is caught and a toast is
				// shown instead of crashing.
				try {
					launchActivity(intent);
				} catch(Exception e){
					Toast.makeText(getContextActivity(), R.string.text_can_not_open_email, Toast.LENGTH_SHORT).show();
				}
				//如果是他人档案中的统计
				if(getContextActivity().getClass().getName().equals(UserProfileActivity.class.getName()))
					MobclickAgentUtils.onEvent(getContextActivity(), "MailMember", "会员查看邮箱点击");
			}
			
			
		}
	};
	
	
	// 打电话监听
	public final android.view.View.OnClickListener callListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			String tel = StringUtils.getString(v.getTag(R.id.tag_tel),"").trim();
			
			dialPhone(tel);
			
			//如果是他人档案中的统计
			if(getContextActivity().getClass().getName().equals(UserProfileActivity.class.getName()))
				MobclickAgentUtils.onEvent(getContextActivity(), "CallMember", "会员查看电话点击");
		}
	};
	
	//打开网络链接
	public final OnClickListener linkListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String url = StringUtils.getString(v.getTag(R.id.tag_link),"").trim();
			// The fallback is null, not "", so a view without post data passes a null extra.
			String stringPostData = StringUtils.getString(v.getTag(R.id.tag_data),null);
			boolean isShowBottomView = BooleanUtils.getBoolean(v.getTag(R.id.tag_boolean), false);//是否要显示底部视图
			
			if(StringUtils.isNotEmpty(url)){
				//较验url是否合证
				if(url.startsWith("http://") == false && url.startsWith("https://") == false){
					url = "http://"+url;
				}
				
				Intent intent = new Intent(getContextActivity(), WebContentActivity.class);
				intent.putExtra("extra_url", url);
				
				intent.putExtra("extra_stringPostData", stringPostData);
				
				intent.putExtra("extra_botoom_view_show", isShowBottomView);  
				
				getContextActivity().startActivity(intent);
			}
		}
	};
	
	//查看图片
	public final OnClickListener imageListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// There is no empty check, so a view without a URI tag still opens the viewer with "".
			String imageUrl = StringUtils.getString(v.getTag(R.id.tag_uri),"").trim();
			
			Intent intent = new Intent(getContextActivity(),LookImageActivity.class);
			intent.putExtra("extra_imageUrl",imageUrl);
			getContextActivity().startActivity(intent);
		}
	};
	
	// 查看他人的产品列表
	public final android.view.View.OnClickListener userProductsListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// The uid is not checked, so a missing tag sends -1 to the list screen.
			long uid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
			String name = StringUtils.getString(v.getTag(R.id.tag_uname),"").trim();
			
			Intent intent = new Intent(getContextActivity(), UserProductsListActivity.class);
			intent.putExtra("extra_userUid", uid);
			intent.putExtra("extra_userName", name);
			
			// Request code 221 is also used by myProductsListener, so onActivityResult cannot tell
			// the two screens apart by code alone.
			launchActivityForResult(intent, 221);

			//如果是他人档案中的统计
			if(getContextActivity().getClass().getName().equals(UserProfileActivity.class.getName()))
				MobclickAgentUtils.onEvent(getContextActivity(), "otherShopProductClicks", "他人档案中他的店铺下产品列表的点击数");

		}
	};
		
	// 产品管理中某个具体产品
	public final android.view.View.OnClickListener productDetailListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			
			//点击中有下面几个跳入产品详情
			String tag = getContextActivity().getClass().getName();
			if(tag.equals(MeProfileActivity.class.getName())){
				//我的档条中点击一个产品
				MobclickAgentUtils.onEvent(getContextActivity(), "ClickPublishProductMyDocument","我的档案中产品栏");
			}else
			if(tag.equals(TradeActivity.class.getName())){
				//交易子模块中点击的我的产品
				MobclickAgentUtils.onEvent(getContextActivity(), "DealSubClick","交易内点击我的产品");
			}
			
			int productId = NumberUtils.getInt(v.getTag(R.id.tag_id), -1);
			long friendUid = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
			String industryUcode = StringUtils.getString(v.getTag(R.id.tag_industry_union_code), "");
			
			
			// Opened from MessageActivityV2, the product is shown as an H5 page in
			// WebContentActivity instead of the native detail screen. In that case the industry
			// code is not passed on, and the result is not awaited.
			if(tag.equals(MessageActivityV2.class.getName())){
				Intent intent = new Intent(getContextActivity(), WebContentActivity.class);
				intent.putExtra("extra_productId", productId);
				intent.putExtra("extra_friendUid", friendUid);
				intent.putExtra("extra_url",AppH5Constant.getDetailProductH5Url(productId, getCurrentUser().uid, 1));
				launchActivity(intent);
			}else{
				Intent intent = new Intent(getContextActivity(), ProductDetailActivity.class);
				intent.putExtra("extra_productId", productId);
				intent.putExtra("extra_friendUid", friendUid);
				intent.putExtra("extra_industryUnionCode", industryUcode);
				
				launchActivityForResult(intent, 215);
			}
			
		}
	};	
	//猜你感兴趣监听器
	public final OnClickListener recommendListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both tags must be present and hold Integers. A missing tag makes the unboxing throw
			// a NullPointerException, and any other type throws a ClassCastException.
			int type = (Integer)v.getTag(R.id.tag_type);
			int u_or_c_id = (Integer)v.getTag(R.id.tag_data);
			//做跳转
			Intent intent = new Intent(getContextActivity(), RecommentMainActivity.class);
			intent.putExtra("extra_type",type);
			intent.putExtra("extra_data",u_or_c_id);
			launchActivity(intent);
		}
	};
	
	//点击批量报价中的产品
	public final OnClickListener purchaseBatchListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String batchId = (String)v.getTag(R.id.tag_data);
			
			if(StringUtils.isNotEmpty(batchId)){
				//跳入该批采购的详情
				Intent intent = new Intent(getContextActivity(), PurchaseBatchListActivity.class);
				intent.putExtra("extra_data", batchId);

				launchActivity(intent);
			}
		}
	};
			
	//我的产品列表按钮监听器
	public final OnClickListener myProductsListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			boolean flag = BooleanUtils.getBoolean(v.getTag(R.id.tag_boolean), false);
			Intent intent = new Intent(getContextActivity(), MyProductsListActivity.class);
			intent.putExtra("extra_quickToOpenAddProduct",flag);
			launchActivityForResult(intent, 221);
			// The event is recorded only for users who already have at least one product.
			if(getContextActivity().getClass().getName().equals(MeProfileActivity.class.getName())
					&& getCurrentUser().productCount > 0)
				MobclickAgentUtils.onEvent(getContextActivity(), "MyShopListClick", "会员我的档案中我的店铺产品列表点击数");
		}
	};
	// 查看企业信息
	public final android.view.View.OnClickListener companyProfileListener = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			// 查看企业信息点击事件
			int companyId = NumberUtils.getInt(v.getTag(R.id.tag_id), -1);
			// Unlike the uid checks, this rejects everything up to 0, so both the -1 fallback and
			// a zero id are ignored.
			if(companyId > 0){			
				Intent intent = new Intent(getContextActivity(), CompanyProfileDetailActivity.class);
				intent.putExtra("extra_companyId", companyId);
	            getContextActivity().startActivityForResult(intent,214);
			}
		}
	};
	
	// 邀请好友进入栏目
	public final android.view.View.OnClickListener inviteFriendsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 邀请好友监听器
			int groupId  = NumberUtils.getInt(v.getTag(R.id.tag_id), 0);
			String groupName = StringUtils.getString(v.getTag(R.id.tag_name), "");
			int groupState = NumberUtils.getInt(v.getTag(R.id.tag_state), 0);
			// Both a positive group id and a non-empty name are required. A missing state falls
			// back to 0 and does not block the invite.
			if (groupId > 0 && StringUtils.isNotEmpty(groupName)) {
				Intent intent = new Intent(getContextActivity(),
						InviteFriendsToMyGroupActivity.class);
				intent.putExtra("extra_groupId", groupId);
				intent.putExtra("extra_groupName", groupName);
				intent.putExtra("extra_groupState", groupState);

				getContextActivity().startActivityForResult(intent, 223);
				
				//统计
				if(getContextActivity() instanceof MyGroupEmptyStatusActivity)
					MobclickAgentUtils.onEvent(getContextActivity(), "inviteFriendInGroup", "群内点击邀请好友数");
				else if (activity instanceof GroupInnerMemberListActivity) {
					MobclickAgentUtils.onEvent(getContextActivity(), "inviteFriendInGroup",	"群主成员列表中邀请好友点击");
				}
			}
		}
	};
	
	// 用户切换谈到的行业
	public final android.view.View.OnClickListener industryFilterListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 跳转到你要跳转的界面	
			Intent intent = new Intent(getContextActivity(), CityAndIndustryFilterSearchActivity.class);
			intent.putExtra("extra_chooseType", 2);
			// 是否支持大行业
			String tag = activity.getClass().getName();

			// For product and trade screens the filter is limited to the top-level industry type
			// 1.
			if (tag.equals(ProductEditActivity.class.getName())
					|| tag.equals(TradeActivity.class.getName())
					|| tag.equals(ProductLineActivity.class.getName())
					|| tag.equals(IndustryProductAllActivity.class.getName())//行业全部产品列表
					|| tag.equals(SearchProductListActivity.class.getName())//搜索全部产品列表
					|| tag.equals(PurchasePlazaActivity.class.getName())
					|| tag.equals(SDRPlazaActivity.class.getName())
					|| tag.equals(PublishPurchaseActivity.class.getName())
					) {// 如果是产品,交易则选大行业分类
				intent.putExtra(
						"extra_industryType",
						1);
			}
		
			if(tag.equals(TradeActivity.class.getName())){
				//在做生意中点击的行业
				MobclickAgentUtils.onEvent(getContextActivity(), "ChangeMyIndustryClick", "做生意中修改我的行业点击");
				// Trade screens get the trade industry code, while MeProfileActivity gets the main
				// profile industry code. The two are separate fields on the user.
				intent.putExtra("extra_industryUnionCode",getCurrentUser().tradeIndustryUnionCode);//只适用于做生意
			}else if(tag.equals(MeProfileActivity.class.getName())){
				//现在的主行业
				intent.putExtra("extra_industryUnionCode", getCurrentUser().industryUnionCode);//只适用于档案中的主行业，注意不是做生意中的
			}
			
			//产品编辑或者发布采购
			if(tag.equals(ProductEditActivity.class.getName()) 
					||tag.equals(PublishPurchaseActivity.class.getName()))
				intent.putExtra("extra_industryAtProductIsUseAll",true);
			
			//产品线选择时只选大编码
			if(tag.equals(ProductLineActivity.class.getName())){
				intent.putExtra(
						"extra_industryType",
						1);
				
				intent.putExtra("extra_optionIsUseAllIndustry",true);
			}
			
			
			
			// Inside a nested activity (the parent itself has a parent), the result request goes
			// straight through the context activity; otherwise it goes through
			// launchActivityForResult. Both branches use request code 212.
			if(getContextActivity().getParent()!=null && getContextActivity().getParent().getParent()!=null)
				getContextActivity().startActivityForResult(intent,
						212);
			else 
				launchActivityForResult(intent,
						212);
			// Android applies overridePendingTransition only when it is called right after the
			// start call, so nothing may be placed between them. The screen slides in from the
			// bottom.
			getContextActivity().overridePendingTransition(R.anim.in_from_bottom,
					R.anim.no_anim);
		}
	};
	//会员档案管理
	public final android.view.View.OnClickListener meProfileListener = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContextActivity(),MeProfileActivity.class);
			launchActivity(intent);
		}
	};
	
	//日历查看
	public final android.view.View.OnClickListener calendarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 加载到系统日历中
			try {
				// If no calendar app handles the insert intent, the exception is caught. Because
				// the transition comes after the start call, it runs only when the start
				// succeeded.
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType("vnd.android.cursor.item/event");
				getContextActivity().startActivity(intent);
				getContextActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			} catch (Exception e) {
				Toast.makeText(getContextActivity(),R.string.text_can_not_open_calendar_with_no_program, Toast.LENGTH_SHORT).show();				
			}			
		}
	};

	//长按复制到剪切板内
	public final OnLongClickListener copyTextLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			final String text = StringUtils.getString(v.getTag(R.id.tag_text), "").trim();
			// When the text is empty no menu is shown, but the long press is still reported as
			// handled, so no click follows it.
			if(StringUtils.isNotEmpty(text)){
				new AlertDialog.Builder(getContextActivity()).setItems(new String[]{getContextActivity().getString(R.string.text_copy)}, new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						// The menu has a single item, Copy, at index 0.
						if(which == 0){
							copyToClipboard(text);
						}
					}
				}).show();
			}
			//表明该事件已经被消费啦
			return true;
		}
	};
	
	// 通讯录---添加好友点击事件
	public final android.view.View.OnClickListener addFriendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 在TabView2Activity中则切换标签，否则跳转到IndustryUserListActivity
			Activity activity = DialogButtonListeners.this.activity.getParent();
			if (activity != null && activity instanceof TabView2Activity) {
				((TabView2Activity) activity).onTabChanged(2, false);
			
				//通讯录为空且是从发现后的添加点击即点击占位符
				MobclickAgentUtils.onEvent(getContextActivity(), "FirendNullAddClick", "发现人脉中好友列表为空点击添加好友按钮数");
			} else {
				//通讯录为空时的添加点击
				MobclickAgentUtils.onEvent(getContextActivity(), "FirendNullAddClick", "人脉中好友列表为空点击添加好友按钮数");
				
				Intent intent = new Intent(getContextActivity(),IndustryUserListActivity.class);
				launchActivity(intent);	
			}
		}
	};
		
	//查看用户头像
	public final OnClickListener recommendMetaListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			long userId = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
			// The null fallbacks mean that missing tags arrive as null extras, not as empty
			// strings.
			String userName = StringUtils.getString(v.getTag(R.id.tag_uname), null);
			String userAvater = StringUtils.getString(v.getTag(R.id.tag_avatar), null);
			
			Intent intent = new Intent(getContextActivity(), ViewUserIconActivity.class);
			intent.putExtra("extra_userId", userId);
			intent.putExtra("extra_userName", userName);
			intent.putExtra("extra_userAvater", userAvater);
			
			startFadeActivity2(intent);
		}
	};
	
	//采购点击进入详情
	public final OnItemClickListener purchaseItemClickListener =  new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> ad, View view, int position, long id) {
			Object item = ad.getItemAtPosition(position);
			
			// Only PurchaseAdapterBean rows with a positive id open the detail screen. Other rows,
			// such as headers, are ignored.
			if (item != null && item instanceof PurchaseAdapterBean) {
				PurchaseAdapterBean bean = (PurchaseAdapterBean)item;
				if(bean.mId>0){
					//采购列表项点击数统计
					if(PurchasePlazaActivity.class.getName().equals(activity.getClass().getName()))
						MobclickAgentUtils.onEvent(getContextActivity(), "Sell_BuyList_Detail_v1635", "我要卖_采购机会_查看采购详情");
					else if(PurchaseSearchResultListActivity.class.getName().equals(activity.getClass().getName()))
						MobclickAgentUtils.onEvent(getContextActivity(), "Sell_BuySearch_Detail_v1635", "我要卖_采购搜索_查看采购详情");
					else if(IndustryPurchaseTimeLineActivity.class.getName().equals(activity.getClass().getName()))
						MobclickAgentUtils.onEvent(getContextActivity(), "HP_BuyList_BuyDetail_v1635", "首页_采购机会_查看采购详情");
					
					//跳入采购详情
					Intent intent = new Intent(getContextActivity(), PurchaseDetailActivity.class);
					intent.putExtra("extra_purchaseId", bean.mId);
					// The search statistics bean is passed along so the detail screen can report
					// back to the list it came from.
					intent.putExtra("Base_Extra_ParentSearchListResultBackStatisticsBean", bean.mSearchListResultBackStatisticsBean);
				
					launchActivity(intent);
				}
			}
		}
	};
}
