/*
 * Shows another user's profile screen. It reads a user id or server id from the launching intent.
 * On every resume it paints any disk-cached profile at once, then requests a fresh copy and
 * rebuilds the screen when that arrives. bindProfile copies the response JSON into the activity's
 * fields and applies the phone and email privacy bits; ProfileSectionBuilder reads only those
 * fields to redraw the header, the bottom bars and the stacked content sections, so every rebuild
 * must follow a bind. Contact deletion, card-exchange replies and successful contact requests all
 * end by loading the profile again through profileCallback, which rebinds, rebuilds and caches the
 * accepted response.
 */
package com.quadavik;

import com.quadavik.ui.DialogButtonListeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Intents;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.ProductAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * User Profile Activity
 */
public final class UserProfileActivity extends AbstractBaseActivity  {
	/**
	 * Row index from the "extra_position" extra, -1 when absent; it is passed back unchanged as
	 * "result_deletePosition" whenever a card exchange or contact request succeeds, so the calling
	 * list can drop that row.
	 */
	private int listPosition;
	/**
	 * Both ids start at -1 when their extras are missing. loadProfile loads by uid unless it is
	 * -1, then by serverId, and closes the screen if both are -1. bindProfile may overwrite both
	 * from the response.
	 */
	long uid;
	long serverId;
	/**
	 * Set by bindProfile to the response's "Profile" object, or to the shared
	 * JSONUtils.EMPTY_JSONOBJECT instance when that key is missing; profileCallback treats that
	 * instance, null or a zero-length object as a user that does not exist.
	 */
	private JSONObject profile;
	private int friendsCount;//联系人个数
	private int commonFriendsCount;//共同联系人个数
	private JSONArray commonFriendsArray;//共同联系人头像id数组
	private int newsCount;
	private boolean isFriend;
	/**
	 * vipAuth equal to 1 shows the verified badge in the header; memberLevel above 0 shows the
	 * member badge and, in addProducts, raises the product limit from one row to three.
	 */
	private int vipAuth;
	private int memberLevel;//会员等级
	
	private String avatar;
	private String chineseName;
	private String englishName;
	private String displayName;
	private String department;
	private String job;
	
	private String company;
	private int companyId;
	private String companyAddress;
	private String city;
	private String province;
	private String country;
	
	private String homePage;
	private String email;
	private String secondaryEmail;
	private String tertiaryEmail;
	private String mobilePhone;
	private String homePhone;
	private String officePhone;
	private String faxPhone;
	private String otherPhone1;
	private String otherPhone2;
	private String otherPhone3;
	/**
	 * Both privacy values are single binary digits taken from privacySetting in bindProfile, so in
	 * practice they are 0 or 1.
	 */
	private int phonePrivacy;//手机隐私设置，0不隐藏，大于0隐藏
	private int emailPrivacy;//邮箱隐私设置，0不隐藏，大于0隐藏
	
	private int birthMonth;
	private int birthDay;
	/**
	 * Taken from the profile's "isBirthDay" flag, falling back to TimeUtil's check of birthMonth
	 * and birthDay; the header shows the animated icon only when the viewer is a friend or
	 * contact.
	 */
	private boolean isBirthday;
	
	//行业编码
	private String industryUniteCode;
	//行业编码末两位转换成的数字
	int industryCode;
	//个人简介
	private String summary;
	
	/**
	 * The "isContacts" value, -1 when absent; a value of 1 is treated like a friend both for the
	 * bottom bar in bindHeader and for the more-actions menu.
	 */
	private int contactsState;
	private String supplyInfo;
	private String demandInfo;
	private String recruitInfo;
	private int recruitType;
	/**
	 * Bits 0, 1 and 2 flag the supply, demand and recruit entries; addSdrSection shows the marker
	 * icon on each entry whose bit is set.
	 */
	private int markCode;
	private String signature;
	private String signaturePic;
	
	private long sinaWeiboId;// 新浪微博ID
	/**
	 * Written only by loadWeibo's callback; the weibo row stays out of the social section until
	 * this is non-empty.
	 */
	private String sinaWeiboInfo;//新浪微博简介
	
	private boolean weChatVisible;// 微信号是否可见
	private boolean qqVisible;// QQ号码是否可见
	private boolean linkedInVisible;// LinkedIn 是否可见
	private boolean sinaWeiboVisible;// 微博账号是否可见
	
	/**
	 * Binary string of privacySetting, e.g. 2 becomes "10"; bindProfile reads its last two
	 * characters.
	 */
	private String privacyBits;//隐私设置
	private JSONArray experienceArray;
	private JSONArray educationArray;
	private JSONArray productList;
	
	/**
	 * From the "extra_cardExchange" extra. While it is true and cardExchangeDone is false,
	 * bindHeader replaces both bottom bars with agree and decline buttons; cardExchangeDone turns
	 * true after a successful reply or contact request, so later rebuilds keep those buttons
	 * hidden.
	 */
	private boolean cardExchangeRequest = false;//是否为名片交换请求
	private boolean cardExchangeDone = false;
	
	private ViewGroup contentLayout;
	private ViewGroup actionLayout;
	private ViewGroup inviteLayout;
	private View vipButtonLayout;
	private RelativeLayout addToContactLayout;
	private ImageView userIcon;
	private ImageView vipIcon;
	private ImageView birthdayIcon;
	private TextView userNameText;
	private TextView companyText;
	private TextView jobText;
	private TextView addToContactText;
	private Button addContactButton;
	private Button messageButton;
	private ImageView memberVipIcon;
	private ViewGroup cardExchangeLayout;
	private Button agreeButton;
	private Button disagreeButton;
	private Button inviteButton;
	
	private LayoutInflater inflater;
	/**
	 * A single builder instance serves every rebuild, so the inflated company row and the product
	 * adapter survive between runs; onDestroy clears that adapter's image cache.
	 */
	private final ProfileSectionBuilder sectionBuilder = new ProfileSectionBuilder();

	/**
	 * sinaVerified comes from the weibo response and picks the verified icon. sinaRequested lets
	 * bindProfile start the weibo request at most once per screen instance, although bindProfile
	 * runs for the cache and again for every network load.
	 */
	private boolean sinaVerified = false;
	private boolean sinaRequested = false;
	private String linkedInId;// LinkedIn账号ID
	/**
	 * hasLinkedIn is true whenever linkedInId is non-empty, and each bind then starts a LinkedIn
	 * request; the LinkedIn row also needs a non-empty linkedInSignature.
	 */
	private boolean hasLinkedIn;// 是否有LinkedIn账号
	private String linkedInSignature;// 个人在linkedin站点的签名
	private String linkedInUrl;// 个人在linkedin站点的链接

	/**
	 * QQ and WeChat ids are shown as text only to friends; everyone else sees the cannot-look
	 * wording in those rows.
	 */
	private String qqNumber;// QQ号码
	private String weChatId;// 微信号码

	/**
	 * Opens the more-actions list. Friends and pending contacts (contactsState 1) get four items
	 * that start with delete; everyone else gets three without delete. The same index therefore
	 * maps to a different action depending on which list was built.
	 */
	private final View.OnClickListener moreActionListener = new View.OnClickListener(){
		// Recomputed on each click before the dialog is built, then read by the dialog's click
		// handler, so the index mapping always matches the items just shown.
		boolean isContactEntry = false;

		@Override
		public void onClick(View v) {
			isContactEntry = isFriend||contactsState == 1;
			String[] items;
			if(isContactEntry){// 如果是朋友或者待确认的联系人
				items = new String[4];
				items[0] = getString(R.string.text_delete_contact);
				items[1] = getString(R.string.text_report_contact);
				items[2] = getString(R.string.text_share_contact_with_email);
				items[3] = getString(R.string.text_cancel);
			}else{// 陌生人
				items = new String[3];
				items[0] = getString(R.string.text_report_contact);
				items[1] = getString(R.string.text_share_contact_with_email);
				items[2] = getString(R.string.text_cancel);
			}
		
			new AlertDialog.Builder(getMainActivity())
			.setTitle(R.string.text_more_action)
			.setItems(items, 
					new DialogInterface.OnClickListener() 
			{
				// Logs the events, then reuses deleteContactListener with the view that opened
				// this menu.
				void deleteContact() {
					MobclickAgentUtils.onEvent(getApplicationContext(), "NetworkingProfile", "更多点击数 - 删除联系人");
					MobclickAgentUtils.onEvent(UserProfileActivity.this, "DeleteContacts");
					deleteContactListener.onClick(v);
				}

				void reportContact() {
					MobclickAgentUtils.onEvent(getApplicationContext(), "NetworkingProfile", "更多点击数 - 举报联系人");
					// 举报联系人
					reportContactListener.onClick(v);
				}

				// Builds a plain-text referral: the display name, a comma and a space, then
				// whichever of company, department and job are non-empty, each followed by a
				// space, then two fixed paragraphs. For name "X", company "Y", an empty department
				// and job "Z", the text begins "X, Y Z ".
				void shareContact() {
					MobclickAgentUtils.onEvent(getApplicationContext(), "NetworkingProfile", "更多点击数 - 邮件分享联系人");
					MobclickAgentUtils.onEvent(UserProfileActivity.this, "ShareContacts");
					// 邮件分享联系人
					StringBuffer contactInfo = new StringBuffer();
					contactInfo.append(displayName).append(", ");
					if(company!=null&&company.length()>0){
						contactInfo.append(company).append(" ");
					}
					if(department!=null&&department.length()>0){
						contactInfo.append(department).append(" ");
					}
					if(job!=null&&job.length()>0){
						contactInfo.append(job).append(" ");
					}
					contactInfo.append("\n\n").append(getString(R.string.text_my_good_friend_you_know_both_sides_should_have_help)).append("\n\n");
					contactInfo.append(getString(R.string.text_starup_now_join_us)).append("\n\n");

					Intent email = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type limits the chooser to mail apps; the recipient and
					// CC lists are left empty for the user to fill in.
					email.setType("message/rfc822");
					email.putExtra(Intent.EXTRA_EMAIL, new String[] {});
					email.putExtra(Intent.EXTRA_CC, new String[] {});
					email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_a_friend_give_you_referrals));
					email.putExtra(Intent.EXTRA_TEXT, contactInfo.toString());
					
					// With no mail app installed, startActivity throws ActivityNotFoundException,
					// and a toast is shown instead of crashing.
					try {
						getMainActivity().startActivity(email);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(UserProfileActivity.this, getString(R.string.text_can_not_open_email), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onClick(final DialogInterface dialog, int which) {
					MobclickAgentUtils.onEvent(getApplicationContext(), "NetworkingProfile", "更多点击数");
					// which表示选择的第几条记录,从0为起始
					if(isContactEntry){// 如果是朋友或者待确认的联系人
						switch (which) {
						case 0:// 删除联系人
							deleteContact();
							break;
						case 1:// 举报联系人
							reportContact();
							break;
						case 2:// 邮件分享
							shareContact();
							break;
						case 3:// 取消
							dialog.dismiss();
							break;
						}
					}else{// 陌生人
						switch (which) {
						case 0:// 举报联系人
							reportContact();
							break;
						case 1:// 邮件分享
							shareContact();
							break;
						case 2:// 取消
							dialog.dismiss();
							break;
						}
					}
				}
			}).show();

		}
	};

	/**
	 * Opens the system contact editor prefilled with this profile. ACTION_INSERT_OR_EDIT with the
	 * contact item type lets the user merge into an existing contact or create a new one.
	 */
	private final View.OnClickListener addContactListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			MobclickAgentUtils.onEvent(getApplicationContext(), "NetworkingProfile", "添加到通讯录点击数");
			MobclickAgentUtils.onEvent(UserProfileActivity.this, "SaveInformation");
			Intent addIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);  
			addIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE); 
			addIntent.putExtra(Intents.Insert.NAME, displayName);
			// Phones and emails are exported only when their privacy digit is 0. bindProfile can
			// still fill these fields despite a set digit for some viewers, and this check keeps
			// those values out of the address book.
			if(phonePrivacy==0){
				if(StringUtils.isNotEmpty(mobilePhone)){
					addIntent.putExtra(Intents.Insert.PHONE, mobilePhone);
					addIntent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
				}
				if(StringUtils.isNotEmpty(homePhone)){
					addIntent.putExtra(Intents.Insert.SECONDARY_PHONE, homePhone);
					addIntent.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_HOME);
				}
				if(StringUtils.isNotEmpty(officePhone)){
					addIntent.putExtra(Intents.Insert.TERTIARY_PHONE, officePhone);
					addIntent.putExtra(Intents.Insert.TERTIARY_PHONE_TYPE, Phone.TYPE_WORK);
				}
			}
			if(emailPrivacy==0){
				if(StringUtils.isNotEmpty(email)){
					addIntent.putExtra(Intents.Insert.EMAIL, email);
					// The first email is typed as mobile and the second and third as work; the
					// three phone slots are typed mobile, home and work in that order.
					addIntent.putExtra(Intents.Insert.EMAIL_TYPE, Email.TYPE_MOBILE);
				}
				if(StringUtils.isNotEmpty(secondaryEmail)){
					addIntent.putExtra(Intents.Insert.SECONDARY_EMAIL, secondaryEmail);
					addIntent.putExtra(Intents.Insert.SECONDARY_EMAIL_TYPE, Email.TYPE_WORK);
				}
				if(StringUtils.isNotEmpty(tertiaryEmail)){
					addIntent.putExtra(Intents.Insert.TERTIARY_EMAIL, tertiaryEmail);
					addIntent.putExtra(Intents.Insert.TERTIARY_EMAIL_TYPE, Email.TYPE_WORK);
				}
			}
			if(StringUtils.isNotEmpty(company)){
				addIntent.putExtra(Intents.Insert.COMPANY, company); 
			}
			// The company address goes in as one unstructured work postal string.
			if(StringUtils.isNotEmpty(companyAddress)){
				addIntent.putExtra(Intents.Insert.POSTAL, companyAddress); 
				addIntent.putExtra(Intents.Insert.POSTAL_TYPE, StructuredPostal.TYPE_WORK); 
			}
			if(StringUtils.isNotEmpty(job)){
				addIntent.putExtra(Intents.Insert.JOB_TITLE, job);
			}
			// If no contacts app handles the intent, the exception is only logged and the user
			// sees nothing.
			try {
				startActivity(addIntent);
			} catch (ActivityNotFoundException e) {
				LogUtils.printStackTrace(e);
			}  
		}
	};

	/**
	 * Deletes this contact on the server, then reloads the profile and posts an event bus notice
	 * with the uid and industryCode.
	 */
	private final View.OnClickListener deleteContactListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgentUtils.onEvent(UserProfileActivity.this, "DeleteContacts");
			// The load dialog is shown or cancelled only while the activity is not finishing.
			if(getSimpleLoadDialog()!=null && !UserProfileActivity.this.isFinishing()){
				getSimpleLoadDialog().show();
			}
			getAppService().deleteContact(uid, new DelegatingCallback() {
				// Stays 0 unless the response carries Result.messageCode. Only 1 counts as
				// success, so a missing or unreadable result leads to the failure toast.
				int message = 0;

				public void handleResult(JSONObject jsonResultObject, LoadState loadState) throws Exception {
					JSONObject resultObject = JSONUtils.getJSONObject(jsonResultObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
					message = JSONUtils.getInt(resultObject, "messageCode", 0);
				}

				@Override
				public void onComplete() {
					// The profile is reloaded whether or not the deletion succeeded, so the screen
					// redraws from the server's current state.
					getAppService().loadUserProfile(uid, profileCallback, null);
					if(getSimpleLoadDialog()!=null && !UserProfileActivity.this.isFinishing()){
						getSimpleLoadDialog().cancel();
					}
					if(message==1){
						Toast.makeText(getMainActivity(), R.string.text_delete_successfully, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getMainActivity(), R.string.text_delete_failure, Toast.LENGTH_SHORT).show();
					}
					//联系人列表页面刷新
					de.greenrobot.event.EventBus.getDefault().post(new com.quadavik.event.FlaggedIdEvent(uid, industryCode, true));
				}

				@Override
				public void onError(final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(getSimpleLoadDialog()!=null && !UserProfileActivity.this.isFinishing()){
								getSimpleLoadDialog().cancel();
							}
							Toast.makeText(getMainActivity(), getString(R.string.tips_cannot_connect_to_server), Toast.LENGTH_LONG).show();
							LogUtils.printStackTrace(e);
						}
					});
				}

				@Override
				public void onFinish(Object o, LoadState loadState) throws Exception {
					handleResult((JSONObject) o, loadState);
				}
			});
		}

	};

	/**
	 * Opens the report screen with the contact's uid and display name, and report type 1.
	 */
	private final View.OnClickListener reportContactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgentUtils.onEvent(UserProfileActivity.this, "ReportContacts", "人脉profile中举报点击数");
			Intent intent = new Intent(getMainActivity(), ReportContactActivity.class);
			intent.putExtra("extra_contactUid", uid);
			intent.putExtra("extra_contactName", displayName);
			intent.putExtra("extra_reportType", 1);
			startActivity(intent);
		}
	};

	/**
	 * Asks the server to invite this user to complete their profile; bindNavigation offers the
	 * invite bar only when company or job is empty.
	 */
	private final View.OnClickListener inviteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivityHelper().setStatusFromResId(R.string.text_perfect_profile_inviteing);
			getAppService().inviteToCompleteProfile(uid, new DelegatingCallback() {
				// Starts at -1, so a response without Result.messageCode is reported as a failed
				// invite.
				int messageCode = -1;

				public void handleResult(JSONObject json, LoadState loadState) throws Exception {
					JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
					messageCode = JSONUtils.getInt(result, "messageCode", -1);
					
					// The invite bar is hidden and faded out whatever the result; only the toast
					// text depends on messageCode being 1.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getActivityHelper().hideLoading();
							inviteLayout.setVisibility(View.GONE);
							inviteLayout.startAnimation(AnimationUtils.loadAnimation(UserProfileActivity.this, android.R.anim.fade_out));
							Toast.makeText(UserProfileActivity.this, messageCode==1?R.string.text_invite_successfully:R.string.text_invite_failure, Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleError(e);
				}

				@Override
				public void onFinish(Object o, LoadState loadState) throws Exception {
					handleResult((JSONObject) o, loadState);
				}
			});
		}
	};

	/**
	 * profile callback
	 */
	final LoadCallback<JSONObject> profileCallback = new DelegatingCallback() {
		// Used when the server has no profile for this user: it shows the not-found toast and
		// closes the screen.
		final Runnable notFoundRunnable = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getMainActivity(), getString(R.string.tips_user_not_exists),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		};

		// Serves both the uid and the serverId loads. Order matters: the loader is hidden and the
		// fields are bound first; then either the screen closes or the full rebuild is posted to
		// the UI thread.
		public void handleResult(JSONObject json, LoadState loadState) throws Exception {
			
			getActivityHelper().hideLoading();
			bindProfile(json);

			// bindProfile stores the shared EMPTY_JSONOBJECT instance when "Profile" is missing,
			// and the identity test catches that case; an empty object sent by the server is
			// caught by the length check.
			if(profile==null || profile == JSONUtils.EMPTY_JSONOBJECT || profile.length() == 0){
				runOnUiThread(notFoundRunnable);
			}else{
				runOnUiThread(sectionBuilder);
			}
			
			// Only a response that carries raw bytes and was accepted is written to the disk cache
			// under uid, the key loadProfile reads on the next resume. Setting profileFromCache
			// then means reloads started by deletion or card-exchange replies skip the loading
			// indicator.
			if(loadState.hasData && loadState.accepted){
				getFileDiskCacheHelper().saveBytesById(uid, loadState.data);
				profileFromCache = true;
			}
		}
		
		@Override
		public void onError(Exception e) {
			getActivityHelper().handleError(e);
		}

		@Override
		public void onFinish(Object o, LoadState loadState) throws Exception {
			handleResult((JSONObject) o, loadState);
		}

		@Override
		public void onStart() {
			if(!profileFromCache){
				getActivityHelper().showLoading();
			}
		}		
	};

	/**
	 * Opens the user's weibo page in the in-app web screen; the URL is a fixed prefix followed by
	 * sinaWeiboId.
	 */
	final View.OnClickListener weiboClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getMainActivity(), WebContentActivity.class)
			.putExtra("extra_url", "http://weibo.com/u/" + sinaWeiboId)
			.putExtra("extra_labelTitle", getString(R.string.text_sinaweibo)));
		}
	};
	
	final View.OnClickListener linkedInClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(StringUtils.isNotEmpty(linkedInUrl)){
				startActivity(new Intent(getMainActivity(), WebContentActivity.class)
				.putExtra("extra_url", linkedInUrl)
				.putExtra("extra_labelTitle", getString(R.string.text_linkedin)));
			}
		}
	};

	/**
	 * Rebuilds the whole profile UI from the activity's fields. It is posted with runOnUiThread
	 * after each bind. refresh() performs the same rebuild for the cached path, but without the
	 * avatar bind and without hiding the loader.
	 */
	private class ProfileSectionBuilder implements Runnable{
		/**
		 * Controls where dividers go: after a section resets this to false, addCutLine skips one
		 * divider, so dividers fall only between rows.
		 */
		private boolean sectionAdded = false;
		/**
		 * The confirmation dialog opened by startRunnable, kept so that failRunnable can close it.
		 */
		AlertDialog dialog;
		ProductAdapter productAdapter = null;
		
		/**
		 * Success callback of the add-to-contact flow. It returns the row position and agree=true
		 * to the caller, the same extras as an accepted card exchange, marks the exchange done and
		 * reloads the profile; none of this runs once the activity is finishing.
		 */
		final Runnable successRunnable = new Runnable(){
			@Override
			public void run() {
				if(!UserProfileActivity.this.isFinishing()){
					setResult(Activity.RESULT_OK, new Intent().putExtra("result_deletePosition", listPosition).putExtra("result_cardExchangeAgreeType", true));
					cardExchangeDone = true;
					getAppService().loadUserProfile(uid, profileCallback, null);
				}
			}
		};
		/**
		 * Runs when the contact request starts: the button switches to the already-sent wording
		 * and a confirmation dialog appears.
		 */
		final Runnable startRunnable = new Runnable(){
			@Override
			public void run() {
				addToContactText.setText(R.string.text_add_to_contact_already);
				dialog = new AlertDialog.Builder(getMainActivity())
				.setMessage(R.string.card_exchange_sent_ok)
				.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
			}
		};
		/**
		 * On failure the button text is restored from the current user's sent-request record, and
		 * the confirmation dialog is closed if it is still showing.
		 */
		final Runnable failRunnable = new Runnable(){
			@Override
			public void run() {
				if(getCurrentUser().hasSentContactRequest(uid)){
					addToContactText.setText(R.string.text_add_to_contact_already);
				}else{
					addToContactText.setText(R.string.text_add_to_contact);					
				}
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}
		};

		/**
		 * Inflated once and reused across rebuilds. run and refresh clear contentLayout before
		 * adding sections, which detaches this view so it can be added again without already
		 * having a parent.
		 */
		View companyView = null;
		
		/**
		 * Accepts the card exchange with reply code 1 and shows the action bar at once, before the
		 * server answers. A result "message" of 0 means success: the caller gets the row position
		 * with agree=true, and cardExchangeDone keeps the exchange bar hidden in later rebuilds.
		 */
		private final View.OnClickListener acceptListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionLayout.setVisibility(View.VISIBLE);
				cardExchangeLayout.setVisibility(View.GONE);
				getAppService().replyCardExchange(uid, 1, new DelegatingCallback() {
					public void handleResult(JSONObject jsonResultObject, LoadState loadState) throws Exception {
						// 成功时通知上一页面删除该名片交换条目
						JSONObject resultObject = JSONUtils.getJSONObject(jsonResultObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
						int message = JSONUtils.getInt(resultObject, "message", -1);
						if(message==0){
							setResult(Activity.RESULT_OK, new Intent().putExtra("result_deletePosition", listPosition).putExtra("result_cardExchangeAgreeType", true));
							cardExchangeDone = true;
						}
					}
					@Override
					public void onComplete() {
						// The profile reloads after every reply, successful or not, so bindHeader
						// picks the final bars from fresh data.
						getAppService().loadUserProfile(uid, profileCallback, null);
					}

					@Override
					public void onFinish(Object o, LoadState loadState) throws Exception {
						handleResult((JSONObject) o, loadState);
					}
				});
			}
		};

		/**
		 * Declines the exchange with reply code 2 and hides both bars immediately; success is
		 * again "message" 0, reported to the caller with agree=false.
		 */
		private final View.OnClickListener declineListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				actionLayout.setVisibility(View.GONE);
				cardExchangeLayout.setVisibility(View.GONE);

				UserSharedPrefferencesConstant preferencesConstant = UserSharedPrefferencesConstant
						.getCurrentConstant(getMainActivity(),
								getCurrentUser().uid);
				// The explanation dialog appears only on the first decline for the current user;
				// the flag is cleared and saved right away, so later declines skip it.
				if (preferencesConstant.mCardExchangeFirstDisagree) {
					new AlertDialog.Builder(getMainActivity())
							.setMessage(
									R.string.tips_card_exchange_disagree_not_connect_people)
							.setPositiveButton(
									R.string.text_ok,
									DialogButtonListeners.dismissListener)
							.show().setCanceledOnTouchOutside(false);
					preferencesConstant.mCardExchangeFirstDisagree = false;
					preferencesConstant.saveInstance(getMainActivity(),
							getCurrentUser().uid);
				}

				getAppService().replyCardExchange(uid, 2, new DelegatingCallback() {
					public void handleResult(JSONObject jsonResultObject,
							LoadState loadState) throws Exception {
						// 成功时通知上一页面删除该名片交换条目
						JSONObject resultObject = JSONUtils.getJSONObject(
								jsonResultObject, "Result",
								JSONUtils.EMPTY_JSONOBJECT);
						int message = JSONUtils.getInt(resultObject, "message",
								-1);
						if (message == 0) {
							setResult(Activity.RESULT_OK, new Intent()
									.putExtra("result_deletePosition",
											listPosition).putExtra(
											"result_cardExchangeAgreeType",
											false));
							cardExchangeDone = true;
						}
					}

					@Override
					public void onComplete() {
						getAppService().loadUserProfile(uid, profileCallback, null);
					}

					@Override
					public void onFinish(Object o, LoadState loadState) throws Exception {
						handleResult((JSONObject) o, loadState);
					}
				});
			}
		};
		
		/**
		 * Inflates one label/value row, appends it to contentLayout and returns it so callers can
		 * attach tags and click listeners; showArrow marks the rows that respond to taps.
		 */
		private View addInfoItem(int titleResId, String item, boolean showArrow){
			View view = inflater.inflate(R.layout.item_profile_base_info, null);
			((TextView)view.findViewById(R.id.text_label)).setText(titleResId);
			((TextView)view.findViewById(R.id.text_info)).setText(item);
			if(showArrow){
				view.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.arrow_right).setVisibility(View.GONE);
			}
			contentLayout.addView(view);
			return view;
		}

		/**
		 * Builds a supply, demand or recruit row. The flag named hideTitleResIdIfExists sets the
		 * visibility of the ic_you marker, and true shows it. The label gets the background shape
		 * that belongs to its section.
		 */
		private View addSdrItem(String item, int titleResId, boolean hideTitleResIdIfExists, int shapeResId, boolean showArrow) {
			View view = inflater.inflate(R.layout.item_profile_sdr_info, null);
			TextView textView = (TextView) view.findViewById(R.id.text_label);
			view.findViewById(R.id.ic_you).setVisibility(hideTitleResIdIfExists?View.VISIBLE:View.GONE);
			textView.setText(titleResId);
			textView.setBackgroundResource(shapeResId);
			((TextView)view.findViewById(R.id.text_info)).setText(item);
			view.findViewById(R.id.arrow_right).setVisibility(showArrow?View.VISIBLE:View.GONE);
			contentLayout.addView(view);
			return view;
		}

		/**
		 * Builds the daily-dynamic row: the title resource becomes hint text, and signaturePics is
		 * parsed as a JSON array whose first entry, trimmed, is shown as a tappable image. A parse
		 * error is only logged and leaves the image hidden.
		 */
		private View addSignatureItem(String item, int titleResId, boolean hideTitleResIdIfExists, int shapeResId, boolean showArrow, String signaturePics) {
			View view = inflater.inflate(R.layout.item_profile_signature_info_with_arrowright, null);
			TextView textView = (TextView) view.findViewById(R.id.text_info);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			textView.setHint(titleResId);
			textView.setText(item);
			
			imageView.setVisibility(View.GONE);
			if(StringUtils.isNotEmpty(signaturePics)){
				try {
					JSONArray signaturePicsArray = new JSONArray(signaturePics);
					if(JSONUtils.isNotEmpty(signaturePicsArray)){
						String uri = signaturePicsArray.getString(0).trim();
						mImageLoader.displayImage(imageView, uri, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
						imageView.setVisibility(View.VISIBLE);
						imageView.setTag(R.id.tag_uri, uri);
						imageView.setOnClickListener(getActivityHelper().imageListener);
					}
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
			}
			contentLayout.addView(view);
			return view;
		}

		/**
		 * Adds a section heading. It does not touch sectionAdded, so each caller decides whether
		 * the first row after it gets a divider.
		 */
		private void addTitle(int titleResId){
			View view = inflater.inflate(R.layout.item_profile_content_title, null);
			((TextView)view.findViewById(R.id.label_title)).setText(titleResId);
			contentLayout.addView(view);
		}
		

		/**
		 * Adds a field to one experience container rather than to contentLayout; the arrow is
		 * always hidden.
		 */
		private void addJobField(ViewGroup parent, int titleResId, String item){
			View view = inflater.inflate(R.layout.item_profile_jobs_info, null);
			((TextView)view.findViewById(R.id.text_label)).setText(titleResId);
			((TextView)view.findViewById(R.id.text_info)).setText(item);
			view.findViewById(R.id.arrow_right).setVisibility(View.GONE);
			parent.addView(view);
		}
		
		/**
		 * Works like addJobField for an education container, but inflates with the activity's
		 * getLayoutInflater() instead of the cached inflater.
		 */
		private void addEduField(ViewGroup parent, int titleResId, String item){
			View view = getLayoutInflater().inflate(R.layout.item_profile_edu_info, null);
			((TextView)view.findViewById(R.id.text_label)).setText(titleResId);
			((TextView)view.findViewById(R.id.text_info)).setText(item);
			view.findViewById(R.id.arrow_right).setVisibility(View.GONE);
			parent.addView(view);
		}
		
		/**
		 * Adds dividers lazily: the first call after a reset only records that a row exists, and
		 * each later call inserts a divider first. For example, three rows in one section get two
		 * dividers.
		 */
		private void addCutLine(){
			if(sectionAdded){
				View view = inflater.inflate(R.layout.cut_line, null);
				contentLayout.addView(view);
			}else{
				sectionAdded = true;
			}
		}
		
		/**
		 * Shown only when the signature is non-empty; a tap goes to signatureNewsListener, with
		 * this uid in the view's tag.
		 */
		private void addDailyDynamic(){
			if(StringUtils.isNotEmpty(signature)){
				addTitle(R.string.text_daily_dynamic);
				View view = addSignatureItem(signature, R.string.text_trend, false,
						R.drawable.shape_text_daily_dynamic, true, signaturePic);
				view.setTag(R.id.tag_user_uid, uid);
				view.setOnClickListener(getActivityHelper().signatureNewsListener);
			}
		}

		private void addProducts(){
			if(!JSONUtils.isNotEmpty(productList)) return;
			if(productAdapter==null){
				productAdapter = new ProductAdapter(getMainActivity(), null);
			}
			// The adapter is cleared before the parse; if parsing throws, productList becomes
			// empty and no products are shown on this run.
			try {
				productAdapter.clearItems();
				productAdapter.addItems(ProductAdapterBean.parseList(getMainActivity(), -1, productList));
			} catch (Exception e) {
				productList = JSONUtils.EMPTY_JSONARRAY;
			}
			if(!productAdapter.isEmpty()){
				addTitle(R.string.text_user_products_list);
			}
			// At most three products are shown, or one when memberLevel is 0. For five parsed
			// products and memberLevel 0, min(3,5)=3 and then min(1,3)=1 row is added.
			int productCount = Math.min(3, productAdapter.getCount());
			if(memberLevel==0){
				productCount = Math.min(1, productCount);
			}
			for(int k=0;k<productCount;k++){
				View productView = productAdapter.getView(k, null, null);
				productView.setTag(R.id.tag_user_uid, uid);
				productView.setTag(R.id.tag_uname, displayName);
				productView.setOnClickListener(getActivityHelper().userProductsListener);
				contentLayout.addView(productView);
			}
		}

		/**
		 * A title is added if any of the three texts is non-empty. For markCode 5 (binary 101),
		 * (5>>0)%2 and (5>>2)%2 are 1, so supply and recruit show the marker, while demand, where
		 * (5>>1)%2 = 0, does not.
		 */
		private void addSdrSection(){
			sectionAdded = false;
			if(!StringUtils.isEmpty(supplyInfo)||!StringUtils.isEmpty(demandInfo)||!StringUtils.isEmpty(recruitInfo)){
				addTitle(R.string.text_sdr_info);
				if(StringUtils.isNotEmpty(supplyInfo)){
					addCutLine();
					addSdrItem(supplyInfo, R.string.text_supply, (markCode >> 0)%2==1, R.drawable.shape_text_supply, false);
				}
				if(StringUtils.isNotEmpty(demandInfo)){
					addCutLine();
					addSdrItem(demandInfo, R.string.text_demand, (markCode >> 1)%2==1, R.drawable.shape_text_demand, false);
				}
				if(StringUtils.isNotEmpty(recruitInfo)){
					addCutLine();
					// recruitType 1 labels the entry with the apply-for text instead of the
					// recruit text.
					addSdrItem(recruitInfo, recruitType == 1 ? R.string.text_apply_for : R.string.text_recruit, (markCode >> 2)%2==1, R.drawable.shape_text_recruit, false);
				}
			}
		}
		
		/**
		 * Builds the common-contacts row. It shows the count when that is above 0 and a
		 * tap-to-view prompt otherwise; either way the row opens the common-contacts list for this
		 * uid.
		 */
		private View addCommonFriends() {
			View commonFriendsView = inflater.inflate(R.layout.item_profile_common_friends_info, null);
			((TextView)commonFriendsView.findViewById(R.id.text_label)).setText(R.string.text_profile_common_users);
			((TextView)commonFriendsView.findViewById(R.id.text_info)).setText(commonFriendsCount > 0 ? getString(R.string.text_profile_common_users_info, commonFriendsCount) : getString(R.string.text_click_to_view_common_friends));
			contentLayout.addView(commonFriendsView);

			commonFriendsView.setTag(R.id.tag_user_uid, uid);
			commonFriendsView.setOnClickListener(getActivityHelper().userFriendsClickListener);
			
			// 头像区
			// 共同联系人
			ViewGroup iconsLayout = (ViewGroup) commonFriendsView.findViewById(R.id.icons_layout);
			iconsLayout.removeAllViews();
			// The number of icons is capped by the array length as well as the count: a count of
			// 12 with 5 ids draws 5 icons. A non-numeric entry ends the loop and keeps the icons
			// already drawn.
			int commonFriendsCountToDisplay = Math.min(commonFriendsCount, commonFriendsArray.length());
			for (int i = 0; i < commonFriendsCountToDisplay; i++) {
				try {
					View userView = inflater.inflate(R.layout.user_icon_29, null);
					long commonFriendId = commonFriendsArray.getLong(i);
					ImageView userIconImageView = (ImageView) userView.findViewById(R.id.user_icon);
					mUserIconImageLoader.showAvatarDefault(userIconImageView, commonFriendId, (String) null);

					userView.setTag(R.id.tag_user_uid, commonFriendId);
					userView.setOnClickListener(getActivityHelper().profileClickListener);
					iconsLayout.addView(userView);
				} catch (JSONException e) {
					LogUtils.printStackTrace(e);
					break;
				}
			}
			return commonFriendsView;
		}

		/**
		 * Skipped for uid 0 or -1. Friends get a uid row, a tappable news row and a contacts
		 * count; other viewers get news and contacts rows wired to the cannot-look handler. The
		 * common-contacts row is added for everyone.
		 */
		private void addSocialSection(){
			if(uid==0||uid==-1) return;
			sectionAdded = false;
			addTitle(R.string.text_social_information);
			if(isFriend){
				addCutLine();
				// The uid row shows uid multiplied by three, so uid 1000 displays "3000".
				addInfoItem(R.string.text_profile_uid, String.valueOf(uid*3), false);
			}
			addCutLine();
			View newsView = addInfoItem(R.string.text_profile_news, isFriend ? getString(R.string.text_profile_news_info_click_to_look) : getString(R.string.text_can_not_look), true);
			if(isFriend){
				newsView.setTag(R.id.tag_user_uid, uid);
				newsView.setOnClickListener(getActivityHelper().userTimelineClickListener);					
			}else{
				newsView.setOnClickListener(getActivityHelper().cannotLookClickListener);
			}
			addCutLine();
			addCommonFriends();
			addCutLine();
			View contactFriendView = addInfoItem(R.string.text_bussiness_contacts, isFriend ? getString(R.string.text_profile_contacts_info, friendsCount) : getString(R.string.text_can_not_look), true);
			if(isFriend){
				contactFriendView.setTag(R.id.tag_user_uid, uid);
				contactFriendView.setOnClickListener(getActivityHelper().friendsListListener);				
			}else{
				contactFriendView.setOnClickListener(getActivityHelper().cannotLookClickListener);
			}

			// QQ
			if (qqVisible) {
				addCutLine();
				View view = inflater.inflate(R.layout.item_profile_sina_weibo_info,
						null);
				((ImageView) view.findViewById(R.id.ic_sina_weibo))
						.setImageResource(R.drawable.qqiconinuserprofile_2x);
				((TextView) view.findViewById(R.id.text_info))
						.setText(isFriend ? qqNumber : getString(R.string.text_can_not_look));
				view.findViewById(R.id.arrow_right).setVisibility(View.GONE);
				contentLayout.addView(view);
				if(StringUtils.isNotEmpty(qqNumber)){
					view.setTag(R.id.tag_text, qqNumber);
					view.setOnLongClickListener(getActivityHelper().copyTextLongClickListener);
				}
			}

			if (weChatVisible) {
				addCutLine();
				View view = inflater.inflate(R.layout.item_profile_sina_weibo_info,
						null);

				((ImageView) view.findViewById(R.id.ic_sina_weibo))
						.setImageResource(R.drawable.wechaticoninuserprofile_2x);
				((TextView) view.findViewById(R.id.text_info))
						.setText(isFriend ? weChatId : getString(R.string.text_can_not_look));
				view.findViewById(R.id.arrow_right).setVisibility(View.GONE);
				contentLayout.addView(view);
				if(StringUtils.isNotEmpty(weChatId)){
					view.setTag(R.id.tag_text, weChatId);
					view.setOnLongClickListener(getActivityHelper().copyTextLongClickListener);
				}
			}

			// 新浪微博
			if (sinaWeiboVisible && sinaWeiboId != 0
					&& StringUtils.isNotEmpty(sinaWeiboInfo)) {
				addCutLine();
				View view = inflater.inflate(R.layout.item_profile_sina_weibo_info,
						null);
				// Verified weibo accounts get the verified icon.
				if(sinaVerified){
					((ImageView) view.findViewById(R.id.ic_sina_weibo))
					.setImageResource(R.drawable.weibovipiconinuserprofile_2x);
				}else{
					((ImageView) view.findViewById(R.id.ic_sina_weibo))
					.setImageResource(R.drawable.weiboiconinuserprofile_2x);
				}
				((TextView) view.findViewById(R.id.text_info))
						.setText(isFriend ? sinaWeiboInfo : getString(R.string.text_can_not_look));
				contentLayout.addView(view);
				if (sinaWeiboId != 0)
					view.setOnClickListener(weiboClickListener);
			}
			
			// Needs visibility, a linked id and non-empty signature text; the row is tappable only
			// when linkedInUrl is set.
			if (linkedInVisible && hasLinkedIn && StringUtils.isNotEmpty(linkedInSignature) ) {
				addCutLine();
				View view = inflater.inflate(R.layout.item_profile_sina_weibo_info,
						null);
				((ImageView) view.findViewById(R.id.ic_sina_weibo))
						.setImageResource(R.drawable.linkediniconinuserprofile_2x);
				((TextView) view.findViewById(R.id.text_info))
						.setText(isFriend ? linkedInSignature : getString(R.string.text_can_not_look));
				contentLayout.addView(view);
				if(StringUtils.isNotEmpty(linkedInUrl)){
					view.setOnClickListener(linkedInClickListener);
				}
			}
		}

		/**
		 * Returns without adding a title when all fifteen contact fields are empty. Rows follow a
		 * fixed order: phones, emails, home page, address, city, country, then birthday.
		 */
		private void addContactSection(){
			if(StringUtils.isEmpty(email)
				&&StringUtils.isEmpty(secondaryEmail)
				&&StringUtils.isEmpty(tertiaryEmail)
				&&StringUtils.isEmpty(mobilePhone)
				&&StringUtils.isEmpty(homePhone)
				&&StringUtils.isEmpty(officePhone)
				&&StringUtils.isEmpty(faxPhone)
				&&StringUtils.isEmpty(otherPhone1)
				&&StringUtils.isEmpty(otherPhone2)
				&&StringUtils.isEmpty(otherPhone3)
				&&StringUtils.isEmpty(companyAddress)
				&&StringUtils.isEmpty(city)
				&&StringUtils.isEmpty(province)
				&&StringUtils.isEmpty(country)
				&&StringUtils.isEmpty(homePage)) return;

			// The title is added before the reset, so the first row of this section gets no
			// divider.
			addTitle(R.string.text_contact_information);
			sectionAdded = false;
			if(StringUtils.isNotEmpty(mobilePhone)){
				addCutLine();
				// Phone rows carry the number in tag_tel for callListener; email rows use
				// tag_email and the home page uses tag_link.
				View mobilePhoneView = addInfoItem(R.string.text_profile_mobile, mobilePhone, true);
				mobilePhoneView.setTag(R.id.tag_tel, mobilePhone);
				mobilePhoneView.setOnClickListener(getActivityHelper().callListener);
			}
			if(StringUtils.isNotEmpty(homePhone)){
				addCutLine();
				View view = addInfoItem(R.string.text_profile_home_phone, homePhone, true);
				view.setTag(R.id.tag_tel, homePhone);
				view.setOnClickListener(getActivityHelper().callListener);
			}
			if(StringUtils.isNotEmpty(officePhone)){
				addCutLine();
				View view = addInfoItem(R.string.text_profile_office_phone, officePhone, true);
				view.setTag(R.id.tag_tel, officePhone);
				view.setOnClickListener(getActivityHelper().callListener);
			}
			if(StringUtils.isNotEmpty(faxPhone)){
				addCutLine();
				View view = addInfoItem(R.string.text_profile_fax_phone, faxPhone, true);
				view.setTag(R.id.tag_tel, faxPhone);
				view.setOnClickListener(getActivityHelper().callListener);
			}
			if(StringUtils.isNotEmpty(otherPhone1)){
				addCutLine();
				View view = addInfoItem(R.string.text_profile_other_phone, otherPhone1, true);
				view.setTag(R.id.tag_tel, otherPhone1);
				view.setOnClickListener(getActivityHelper().callListener);
			}
			if(StringUtils.isNotEmpty(otherPhone2)){
				addCutLine();
				View view = addInfoItem(R.string.text_profile_other_phone, otherPhone2, true);
				view.setTag(R.id.tag_tel, otherPhone2);
				view.setOnClickListener(getActivityHelper().callListener);
			}
			if(StringUtils.isNotEmpty(otherPhone3)){
				addCutLine();
				View view = addInfoItem(R.string.text_profile_other_phone, otherPhone3, true);
				view.setTag(R.id.tag_tel, otherPhone3);
				view.setOnClickListener(getActivityHelper().callListener);
			}
			if(StringUtils.isNotEmpty(email)){
				addCutLine();
				View view = addInfoItem(R.string.text_profile_email, email, true);
				view.setTag(R.id.tag_email, email);
				view.setOnClickListener(getActivityHelper().emailListener);
			}
			if(StringUtils.isNotEmpty(secondaryEmail)){
				addCutLine();
				View view = addInfoItem(R.string.text_profile_email, secondaryEmail, true);
				view.setTag(R.id.tag_email, secondaryEmail);
				view.setOnClickListener(getActivityHelper().emailListener);
			}
			if(StringUtils.isNotEmpty(tertiaryEmail)){
				addCutLine();
				View view = addInfoItem(R.string.text_profile_email, tertiaryEmail, true);
				view.setTag(R.id.tag_email, tertiaryEmail);
				view.setOnClickListener(getActivityHelper().emailListener);
			}
			if(StringUtils.isNotEmpty(homePage)){
				addCutLine();
				View view = addInfoItem(R.string.text_profile_home_page, homePage, true);
				view.setTag(R.id.tag_link, homePage);
				view.setOnClickListener(getActivityHelper().linkListener);
			}
			if(StringUtils.isNotEmpty(companyAddress)){
				addCutLine();
				View view = inflater.inflate(R.layout.item_meeting_profile_address_info, null);
				((TextView)view.findViewById(R.id.text_label)).setText(R.string.text_profile_company_address);
				((TextView)view.findViewById(R.id.text_info)).setText(companyAddress);
				
				ImageView mapImageView = (ImageView) view.findViewById(R.id.map_image);
				mapImageView.setVisibility(View.VISIBLE);
				// The map icon carries a geo URI with zero coordinates and the address as its
				// query, "geo:0,0?q=" followed by the address, for uriClickListener.
				mapImageView.setTag(R.id.tag_uri, "geo:"+0+","+0+"?q="+companyAddress);
				mapImageView.setOnClickListener(getActivityHelper().uriClickListener);
				contentLayout.addView(view);
			}

			if(StringUtils.isNotEmpty(city)){
				addCutLine();
				addInfoItem(R.string.text_profile_city, city, false);
			}
			if(StringUtils.isNotEmpty(country)){
				addCutLine();
				addInfoItem(R.string.text_profile_country, country, false);
			}
			// bindProfile defaults both parts to -1, so this row appears only when both are
			// positive; month 3 and day 7 display "3-7".
			if(birthMonth>0&&birthDay>0){
				addCutLine();
				addInfoItem(R.string.text_profile_text_birthday, new StringBuilder().append(birthMonth).append("-").append(birthDay).toString(), false);
			}
		}

		/**
		 * The job heading needs a resolvable industry code or a summary. The industry row itself
		 * is always added, using the "other" text when the code cannot be resolved.
		 */
		private void addJobSection(){
			sectionAdded = false;
			IndustryUniteCode industryUniteCode = UserIndustryConstant
					.getIndustryUniteCode(UserProfileActivity.this.industryUniteCode);
			if(industryUniteCode!=null||StringUtils.isNotEmpty(summary)){
				addTitle(R.string.text_job_information);
			}
			// A positive companyId shows the reusable company row with its logo, which opens the
			// company profile on tap; otherwise a plain company text row is added.
			if(companyId>0){
				if(StringUtils.isNotEmpty(company)){
					addCutLine();
					if(companyView==null){
						companyView = inflater.inflate(R.layout.item_profile_company_info, null);
					}
					((TextView) companyView.findViewById(R.id.text_info)).setText(company);
					ImageView logoView = (ImageView) companyView.findViewById(R.id.ic_icon);
					mCompanyLogoImageLoader.displayLogo(logoView, R.drawable.gsqz_com_prologo, companyId);
					companyView.setTag(R.id.tag_id, companyId);
					companyView.setOnClickListener(getActivityHelper().companyProfileListener);
					contentLayout.addView(companyView);
				}
			}else{
				if(StringUtils.isNotEmpty(company)){
					addCutLine();
					addInfoItem(R.string.text_profile_company, company, false);
				}
			}
			if(industryUniteCode!=null){
				addCutLine();
				addInfoItem(R.string.text_profile_industry, industryUniteCode.toString(), false);
			}else{
				addCutLine();
				addInfoItem(R.string.text_profile_industry, getString(R.string.text_other), false);
			}
			if(StringUtils.isNotEmpty(department)){
				addCutLine();
				addInfoItem(R.string.text_profile_department, department, false);
			}
			if(StringUtils.isNotEmpty(job)){
				addCutLine();
				addInfoItem(R.string.text_profile_job, job, false);
			}
			if(StringUtils.isNotEmpty(summary)){
				addCutLine();
				addInfoItem(R.string.text_profile_summary, summary, false);
			}
		}

		/**
		 * Adds one container per experience entry; missing years and months default to 0 before
		 * TimeUtil formats the span. A JSONException, for example from a non-object entry, ends
		 * the loop and keeps the containers already added.
		 */
		private void addExperienceSection(){
			if(!JSONUtils.isNotEmpty(experienceArray)) return;
			sectionAdded = false;
			addTitle(R.string.text_jobs_experience);
			try {
				int length = experienceArray.length();
				for(int k=0;k<length;k++){
					JSONObject object = experienceArray.getJSONObject(k);
					String company = JSONUtils.getString(object, "companyName", null);
					String job = JSONUtils.getString(object, "title", null);
					int startYear = JSONUtils.getInt(object, "startYear", 0);
					int startMonth = JSONUtils.getInt(object, "startMonth", 0);
					int endYear = JSONUtils.getInt(object, "endYear", 0);
					int endMonth = JSONUtils.getInt(object, "endMonth", 0);
					String intro = JSONUtils.getString(object, "description", null);
					addCutLine();
					ViewGroup jobsContainer = (ViewGroup) inflater.inflate(R.layout.item_profile_jobs_container, null);
					contentLayout.addView(jobsContainer);
					
					if(StringUtils.isNotEmpty(company)){
						addJobField(jobsContainer, R.string.text_profile_company, company);
					}
					if(StringUtils.isNotEmpty(job)){
						addJobField(jobsContainer, R.string.text_profile_job, job);
					}
					// The time row is always added, even when both company and title are empty.
					addJobField(jobsContainer, R.string.text_profile_time, 
							TimeUtil.getUserProfileExperienceTimeDifference(getMainActivity(), startYear, startMonth, endYear, endMonth));
					if(StringUtils.isNotEmpty(intro)){
						addJobField(jobsContainer, R.string.text_profile_intro, intro);
					}
				}
			} catch (JSONException e) {
				LogUtils.printStackTrace(e);
			}
		}

		/**
		 * Follows the same pattern as experience, but uses years only.
		 */
		private void addEducationSection(){
			if(!JSONUtils.isNotEmpty(educationArray)) return;
			sectionAdded = false;
			addTitle(R.string.text_education_experience);
			try {
				int length = educationArray.length();
				for(int k=0;k<length;k++){
					JSONObject object = educationArray.getJSONObject(k);
					String schoolName = JSONUtils.getString(object, "schoolName", null);
					String degree = JSONUtils.getString(object, "degree", null);
					int startYear = JSONUtils.getInt(object, "startYear", 0);
					int endYear = JSONUtils.getInt(object, "endYear", 0);
					String intro = JSONUtils.getString(object, "description", null);
					addCutLine();
					ViewGroup eduContainer = (ViewGroup) inflater.inflate(R.layout.item_profile_edu_container, null);
					contentLayout.addView(eduContainer);
					if(StringUtils.isNotEmpty(schoolName)){
						addEduField(eduContainer, R.string.text_profile_school, schoolName);
					}
					if(StringUtils.isNotEmpty(degree)){
						addEduField(eduContainer, R.string.text_profile_degree, degree);
					}
					addEduField(eduContainer, R.string.text_profile_time, 
							TimeUtil.getUserProfileEducationTimeDifference(getMainActivity(), startYear, endYear));
					if(StringUtils.isNotEmpty(intro)){
						addEduField(eduContainer, R.string.text_profile_intro, intro);
					}
				}
			} catch (JSONException e) {
				LogUtils.printStackTrace(e);
			}
		}

		/**
		 * Loads the avatar only for positive uids. bindProfile turns a missing avatar into an
		 * empty string, so a blank avatar gets the placeholder image and no click handler. The
		 * tag_set marker makes the image load once per screen even though run executes after every
		 * bind.
		 */
		private void bindUserIcon(){
			if(uid>0&&(avatar==null||StringUtils.isNotEmpty(avatar))){
				if(userIcon.getTag(R.id.tag_set)==null){
					mUserIconImageLoader.showAvatarDefault(userIcon, uid, avatar);
					userIcon.setTag(R.id.tag_set, true);
				}
				// These tags for recommendMetaListener are refreshed on every rebuild, even when
				// the image itself is not reloaded.
				userIcon.setTag(R.id.tag_user_uid, uid);
				userIcon.setTag(R.id.tag_avatar, avatar);
				userIcon.setTag(R.id.tag_uname, displayName);
				userIcon.setOnClickListener(getActivityHelper().recommendMetaListener);
			}else{
				userIcon.setOnClickListener(null);
				userIcon.setImageResource(R.drawable.user_photo);
			}
		}

		/**
		 * Users other than the viewer get the more-actions button. For positive uids with an empty
		 * company or job, the invite bar fades in after 750 ms, only once per onCreate, because
		 * inviteAnimationPending is flipped to false here.
		 */
		private void bindNavigation(){
			if(uid!=getCurrentUser().uid){
				getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_more);
				getNavigationBarHelper().navRight.setOnClickListener(moreActionListener);
			}
			if(uid<=0)
				return;
			
			/**
			 * 完善profile页面邀请好友接口
			 */
			if(StringUtils.isEmpty(company)||StringUtils.isEmpty(job)){
				if(inviteAnimationPending){
					inviteAnimationPending = !inviteAnimationPending;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							inviteLayout.setVisibility(View.VISIBLE);
							inviteLayout.startAnimation(AnimationUtils.loadAnimation(UserProfileActivity.this, android.R.anim.fade_in));
							inviteButton.setOnClickListener(inviteListener);
						}
					}, 750);
				}
			}else{
				// Once company and job are both filled in, every rebuild hides the invite bar.
				inviteLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Redraws the header text and badges and picks which bottom bar is visible; this runs on
		 * every rebuild, whether from the cache or the network.
		 */
		void bindHeader(){
			getNavigationBarHelper().titleLabel.setText(displayName);
			vipIcon.setVisibility(vipAuth==1?View.VISIBLE:View.GONE);
			userNameText.setText(displayName);
			memberVipIcon.setVisibility(memberLevel>0?View.VISIBLE:View.GONE);
			companyText.setText(company);
			if(StringUtils.isNotEmpty(department)){
				// Department and job are joined by two spaces; without a department only the job
				// is shown.
				jobText.setText(new StringBuilder().append(department).append("  ").append(job).toString());
			}else{
				jobText.setText(job);
			}
			
			birthdayIcon.setVisibility(isBirthday&&(isFriend||getCurrentUser().isContact(uid)) ? View.VISIBLE : View.GONE);
			// The birthday animation is started or stopped to match the icon's visibility, and the
			// isRunning checks keep it from restarting on each rebuild.
			if (birthdayIcon.getDrawable() instanceof AnimationDrawable) {

				AnimationDrawable animationDrawable = (AnimationDrawable) birthdayIcon
						.getDrawable();
				if (birthdayIcon.getVisibility() == View.VISIBLE) {
					if (!animationDrawable.isRunning()) {
						animationDrawable.start();
					}
				} else {
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
				}
			}
			
			// Users who are neither friends nor pending contacts get the add-to-contact button.
			// Its tags carry the uid, server id and name, plus the three runnables that
			// dynamicItemClickListener is given for start, failure and success.
			if(!isFriend&&contactsState!=1){
				actionLayout.setVisibility(View.GONE);
				
				addToContactLayout.setTag(R.id.tag_user_uid, uid);
				addToContactLayout.setTag(R.id.tag_user_serverid, serverId);
				addToContactLayout.setTag(R.id.tag_user_account, null);
				addToContactLayout.setTag(R.id.tag_uname, displayName);
				addToContactLayout.setTag(R.id.tag_message, null);
				addToContactLayout.setTag(R.id.tag_notification, false);
				addToContactLayout.setTag(R.id.tag_callback_start, startRunnable);
				addToContactLayout.setTag(R.id.tag_callback_failure, failRunnable);
				addToContactLayout.setTag(R.id.tag_callback_successful, successRunnable);
				addToContactLayout.setOnClickListener(getActivityHelper().dynamicItemClickListener);
				
				if(getCurrentUser().hasSentContactRequest(uid)){
					addToContactText.setText(R.string.text_add_to_contact_already);
				}else{
					addToContactText.setText(R.string.text_add_to_contact);
					
				}
				addToContactLayout.setVisibility(View.VISIBLE);
				vipButtonLayout.setVisibility(View.VISIBLE);
				
				
				// For uid -1 the sent-request check uses serverId instead.
				if(getCurrentUser().hasSentContactRequest(uid!=-1?uid:serverId)){
					addToContactLayout.setVisibility(View.VISIBLE);
					vipButtonLayout.setVisibility(View.VISIBLE);
				}

				cardExchangeLayout.setVisibility(View.GONE);
			}else{
				// Friends and pending contacts get the private-message button and the
				// add-to-address-book button.
				actionLayout.setVisibility(View.VISIBLE);
				messageButton.setTag(R.id.tag_user_uid, uid);
				messageButton.setTag(R.id.tag_uname, displayName);
				messageButton.setTag(R.id.tag_from, "myfriend_profile");
				messageButton.setTag(R.id.tag_isfriend, isFriend);
				messageButton.setOnClickListener(getActivityHelper().privateMessageClickListener);
				addContactButton.setOnClickListener(addContactListener);
				
				vipButtonLayout.setVisibility(View.GONE);
				cardExchangeLayout.setVisibility(View.GONE);
			}
			// A pending card exchange overrides both branches above until a successful reply or
			// contact request sets cardExchangeDone.
			if(cardExchangeRequest&&!cardExchangeDone){
				actionLayout.setVisibility(View.GONE);
				
				vipButtonLayout.setVisibility(View.GONE);
				cardExchangeLayout.setVisibility(View.VISIBLE);
				
				agreeButton.setOnClickListener(acceptListener);
				disagreeButton.setOnClickListener(declineListener);
			}
		}
		
		/**
		 * 确保所有的字段都已经初始化了才能调用此方法
		 */
		public void refresh(){
			// Called by loadProfile for the cached copy. Unlike run, it neither binds the avatar
			// nor hides the loading indicator.
			bindHeader();
			bindNavigation();
			// Clearing first lets the rebuild repeat without duplicating rows or leaving the
			// reused company view attached.
			contentLayout.removeAllViews();
			addDailyDynamic();
			addProducts();
			addSdrSection();
			addJobSection();
			addSocialSection();
			addContactSection();
			addExperienceSection();
			addEducationSection();
			
			// Forcing sectionAdded to true makes this call always add a closing divider after the
			// last section.
			sectionAdded = true;
			addCutLine();
		}

		@Override
		public void run() {
			// Full rebuild that runs after profileCallback, loadWeibo or loadLinkedIn has bound
			// new data.
			bindUserIcon();
			bindHeader();
			bindNavigation();
			contentLayout.removeAllViews();
			addDailyDynamic();
			addProducts();
			addSdrSection();
			addJobSection();
			addSocialSection();
			addContactSection();
			addExperienceSection();
			addEducationSection();
			
			sectionAdded = true;
			addCutLine();
			getActivityHelper().hideLoading();
		}

	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	public Message getSimpleLoadDialogCancelMessage() {
		// The returned Message's callback closes this screen when the message is dispatched.
		return Message.obtain(mHandler, new Runnable(){
			@Override
			public void run() {
				finish();
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the superclass setup runs with these views
		// already inflated.
		super.setContentView(R.layout.user_profile);
		super.onCreate(savedInstanceState);
		
		contentLayout = (ViewGroup) findViewById(R.id.profile_content_layout);
		actionLayout = (ViewGroup) findViewById(R.id.profile_action_layout);
		inviteLayout = (ViewGroup) findViewById(R.id.invite_layout);
		addContactButton = (Button) findViewById(R.id.button_profile_add);
		messageButton = (Button) findViewById(R.id.button_message);
		vipButtonLayout = (ViewGroup) findViewById(R.id.vip_user_button_layout);
		addToContactLayout = (RelativeLayout) findViewById(R.id.button_add_to_contact);
		addToContactText = (TextView) findViewById(R.id.button_add_to_contact_text);
		cardExchangeLayout = (ViewGroup) findViewById(R.id.profile_card_exchange_layout);
		agreeButton = (Button) findViewById(R.id.button_agree_card_exchange);
		disagreeButton = (Button) findViewById(R.id.button_disagree_card_exchange);
		inviteButton = (Button) findViewById(R.id.button_invite);
		
		userIcon = (ImageView) findViewById(R.id.user_icon);
		birthdayIcon = (ImageView) findViewById(R.id.ic_birthday);
		vipIcon = (ImageView) findViewById(R.id.ic_vip);
		userNameText = (TextView) findViewById(R.id.text_user_name);
		memberVipIcon = (ImageView) findViewById(R.id.ic_member_vip);
		companyText = (TextView) findViewById(R.id.text_user_company);
		jobText = (TextView) findViewById(R.id.text_user_job);
		inflater = LayoutInflater.from(this);

		// Missing extras leave cardExchangeRequest false and uid, serverId and listPosition at -1.
		cardExchangeRequest  = getIntent().getBooleanExtra("extra_cardExchange", false);
		listPosition = getIntent().getIntExtra("extra_position", -1);
		uid = getIntent().getLongExtra("extra_uid", -1);
		serverId = getIntent().getLongExtra("extra_serverid", -1);
		getNavigationBarHelper().titleLabel.setText("");
		getNavigationBarHelper().showBackButton();
		// avatar is still null at this point, so this shows the default image for the uid before
		// any profile is bound.
		mUserIconImageLoader.showAvatarDefault(userIcon, uid, avatar);
		userNameText.setText("");
		birthdayIcon.setVisibility(View.GONE);
		memberVipIcon.setVisibility(View.GONE);
		jobText.setText("");
		companyText.setText("");
		actionLayout.setVisibility(View.GONE);
		vipButtonLayout.setVisibility(View.GONE);
		cardExchangeLayout.setVisibility(View.GONE);
		vipIcon.setVisibility(View.GONE);
		inviteLayout.setVisibility(View.GONE);
		// Allows bindNavigation to animate the invite bar once for this instance.
		inviteAnimationPending = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除ImageLoader占用的缓存
		if(sectionBuilder.productAdapter!=null){
			sectionBuilder.productAdapter.clearImageCache();
		}
	}

	@Override
	protected void onResume() {
		// Every resume reloads the profile: first the cached copy, then the network.
		loadProfile(true);		
		super.onResume();
	}

	/**
	 * Starts true and is set true again in onCreate; bindNavigation clears it the first time it
	 * schedules the invite animation.
	 */
	private boolean inviteAnimationPending = true;
	/**
	 * @param fromCache 是否先从缓存中读取
	 */
	protected void loadProfile(boolean fromCache) {
		// The cache is keyed by uid, so a screen opened with only a server id reads the -1 key. A
		// non-empty cached copy is bound and drawn at once; a bind error is only logged, and the
		// network request still goes out.
		if(fromCache){
			JSONObject json = getFileDiskCacheHelper().readCachedById(uid);
			profileFromCache = JSONUtils.isNotEmpty(json);
			if(profileFromCache){
				try {
					bindProfile(json);
					sectionBuilder.refresh();
				} catch (JSONException e) {
					LogUtils.printStackTrace(e);
				}
			}
		}
		// uid takes priority: extras uid 42 and serverId 7 load by uid, while uid -1 and serverId
		// 7 load by server id. bindProfile may replace uid from the response, so later resumes
		// load by uid.
		if (uid != -1) {
			getAppService().loadUserProfile(uid, profileCallback, getParentExtraSearchListResultBackStatisticsBean());
		} else if (serverId != -1) {
			getAppService().loadUserProfileByServerId(serverId, profileCallback, getParentExtraSearchListResultBackStatisticsBean());
		} else {
			finish();
		}
	}

	/**
	 * Copies one profile response into the activity's fields. Every builder method reads only
	 * these fields, so this must run before any rebuild. Missing keys fall back to defaults:
	 * counts become 0, ids keep their current values and most texts become trimmed empty strings.
	 */
	private final void bindProfile(JSONObject json) throws JSONException {
		JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
		profile = JSONUtils.getJSONObject(result, "Profile", JSONUtils.EMPTY_JSONOBJECT);
		friendsCount = JSONUtils.getInt(result, "frFriendsCount", 0);
		commonFriendsCount = JSONUtils.getInt(result, "commonFriendsCount", 0);
		commonFriendsArray = JSONUtils.getJSONArray(result, "commonFriendsArray", JSONUtils.EMPTY_JSONARRAY);
		newsCount = JSONUtils.getInt(result, "userNewsCount", 0);
		isFriend = JSONUtils.getBoolean(result, "isFriend", false);
		experienceArray = JSONUtils.getJSONArray(result, "ExperienceArray", null);
		educationArray = JSONUtils.getJSONArray(result, "EducationArray", null);
		productList = JSONUtils.getJSONArray(result, "productList", null);
		
		// The privacy digits come from privacySetting's binary string, bit 1 for phones and bit 0
		// for emails. A value of 2 gives "10", so phonePrivacy is 1 and emailPrivacy is 0; a value
		// of 1 gives "1", whose single character leaves phonePrivacy at 0.
		privacyBits = Integer.toBinaryString(JSONUtils.getInt(profile, "privacySetting", 0));
		phonePrivacy = privacyBits.length()>=2?Integer.valueOf(String.valueOf(privacyBits.charAt(privacyBits.length()-2))):0;
		emailPrivacy = privacyBits.length()>=1?Integer.valueOf(String.valueOf(privacyBits.charAt(privacyBits.length()-1))):0;
		
		// A server "id" other than -1 wins; otherwise "serverId" is used, and the current serverId
		// stays when both are missing.
		serverId = JSONUtils.getLong(profile, "id", -1)==-1?JSONUtils.getLong(profile, "serverId", serverId):JSONUtils.getLong(profile, "id", serverId);
		uid = JSONUtils.getLong(profile, "uid", uid);

		vipAuth = JSONUtils.getInt(profile, "vAuth", 0);
		memberLevel = JSONUtils.getInt(profile, "member", 0);
		avatar = JSONUtils.getString(profile, "avatar", "").trim();
		chineseName = JSONUtils.getString(profile, "chineseName", null);
		englishName = JSONUtils.getString(profile, "englishName", null);
		// The Chinese name comes first, then a space and the English name. Either may be absent:
		// only an English name "Lei" gives " Lei" with a leading space, and both absent give "".
		displayName = new StringBuilder().append(chineseName==null?"":chineseName).append(englishName==null?"":" "+englishName).toString();
		company = JSONUtils.getString(profile, "company", null);
		companyId = JSONUtils.getInt(profile, "companyId", 0);
		companyAddress = JSONUtils.getString(profile, "companyAddress", null);
		department = JSONUtils.getString(profile, "department", "").trim();
		job = JSONUtils.getString(profile, "job", "").trim();
		
		birthMonth = JSONUtils.getInt(profile, "birthMonth", -1);
		birthDay = JSONUtils.getInt(profile, "birthDay", -1);
		isBirthday = JSONUtils.getBoolean(profile, "isBirthDay", TimeUtil.isDifferenceOfBirthDay(birthMonth, birthDay));
		
		// A fixed substring is removed from the city before trimming.
		city = JSONUtils.getString(profile, "city", "").replaceAll("市辖区", "").trim();
		province = JSONUtils.getString(profile, "province", "").trim();
		country = JSONUtils.getString(profile, "country", "").trim();

		homePage = JSONUtils.getString(profile, "homePage", "").trim();
		// Hidden groups are set to null here, so the builder sections and the address-book export
		// skip them.
		email = emailPrivacy==0?JSONUtils.getString(profile, "emailAddress", null):null;
		secondaryEmail = emailPrivacy==0?JSONUtils.getString(profile, "email2nd", null):null;
		tertiaryEmail = emailPrivacy==0?JSONUtils.getString(profile, "email3rd", null):null;
		mobilePhone = phonePrivacy==0?JSONUtils.getString(profile, "mobilePhone", null):null;
		homePhone = phonePrivacy==0?JSONUtils.getString(profile, "homePhone", null):null;
		officePhone = phonePrivacy==0?JSONUtils.getString(profile, "officePhone", null):null;
		faxPhone = phonePrivacy==0?JSONUtils.getString(profile, "faxPhone", null):null;
		otherPhone1 = phonePrivacy==0?JSONUtils.getString(profile, "otherPhone1st", null):null;
		otherPhone2 = phonePrivacy==0?JSONUtils.getString(profile, "otherPhone2nd", null):null;
		otherPhone3 = phonePrivacy==0?JSONUtils.getString(profile, "otherPhone3rd", null):null;
		
		// When the current user's userMark is positive and uid is below -1, hidden groups are read
		// back regardless of privacy; for example, uid -5 with privacySetting 3 fills both phones
		// and emails again.
		if(getCurrentUser().userMark>0){
			if(uid<-1){
				//满足条件时忽略隐私设置，仍显示邮箱和电话
				if(emailPrivacy!=0){
					email = JSONUtils.getString(profile, "emailAddress", null);
					secondaryEmail = JSONUtils.getString(profile, "email2nd", null);
					tertiaryEmail = JSONUtils.getString(profile, "email3rd", null);
				}
				if(phonePrivacy!=0){
					mobilePhone = JSONUtils.getString(profile, "mobilePhone", null);
					homePhone = JSONUtils.getString(profile, "homePhone", null);
					officePhone = JSONUtils.getString(profile, "officePhone", null);
					faxPhone = JSONUtils.getString(profile, "faxPhone", null);
					otherPhone1 = JSONUtils.getString(profile, "otherPhone1st", null);
					otherPhone2 = JSONUtils.getString(profile, "otherPhone2nd", null);
					otherPhone3 = JSONUtils.getString(profile, "otherPhone3rd", null);
				}
			}
		}
		industryUniteCode = JSONUtils.getString(profile, "personIUCode", "").trim();
		if(StringUtils.isNotEmpty(industryUniteCode)){
			try {
				// The last two characters are parsed as the code, so "AB0312" gives 12. A
				// one-character code throws in substring and a non-numeric tail throws in parsing;
				// both keep the previous value, and any value not above 0 becomes 0.
				industryCode = Integer.valueOf(industryUniteCode.substring(industryUniteCode.length()-2));
			} catch (Exception e) {
				//解析失败时保持原值
			}
		}
		if(industryCode<=0){
			industryCode = 0;
		}
		summary = JSONUtils.getString(profile, "summary", null);
		// A missing "isContacts" gives -1, which bindHeader treats like any state other than 1.
		contactsState = JSONUtils.getInt(profile, "isContacts", -1);
		supplyInfo = JSONUtils.getString(profile, "supplyInfo", "").trim();
		demandInfo = JSONUtils.getString(profile, "demandInfo", "").trim();
		recruitInfo = JSONUtils.getString(profile, "recruitInfo", "").trim();
		recruitType = JSONUtils.getInt(profile, "recruitType", 0); //招聘，应聘
		markCode = JSONUtils.getInt(profile, "markCode", 0);//供求标记
		signature = JSONUtils.getString(profile, "signature", "").trim();
		signaturePic = JSONUtils.getString(profile, "signaturePic", "").trim();
		
		sinaWeiboId = JSONUtils.getLong(profile, "sinaWeiboId", 0);

		// LinkedIn个人信息
		linkedInId = JSONUtils.getString(profile, "linkedInId", "").trim();
		hasLinkedIn = StringUtils.isNotEmpty(linkedInId);
		qqNumber = JSONUtils.getString(profile, "imQq", "").trim();
		weChatId = JSONUtils.getString(profile, "weChat", "").trim();
		// The weibo request starts at most once per instance, and only while no weibo text exists
		// yet.
		if(sinaWeiboId>0&&StringUtils.isEmpty(sinaWeiboInfo)&&!sinaRequested){
			sinaRequested = true;
			loadWeibo();
		}
		
		// Unlike the weibo request, a LinkedIn request starts on every bind that has a linked id.
		if(hasLinkedIn){
			// 获取用户的LinkedIn签名
			loadLinkedIn();
		}
		
		// Keeps the current user's local friend list in step with the server's isFriend for this
		// uid.
		if(uid!=-1){
			if(isFriend){
				getCurrentUser().addFriendUid(uid);
			}else{
				getCurrentUser().removeFriendUid(uid);
			}			
		}

		// 微信号是否可见
		weChatVisible = JSONUtils.getBoolean(profile, "weChatValid", false);
		// QQ号码是否可见
		qqVisible = JSONUtils.getBoolean(profile, "imQqValid", false);
		// LinkedIn个人信息是否可以看
		linkedInVisible = JSONUtils.getBoolean(profile, "linkedInIdValid", false);
		// 微博账号是否可见
		sinaWeiboVisible = JSONUtils.getBoolean(profile, "sinaWeiboIdValid", false);
	}
	
	/**
	 * Set true once a profile has been painted from the disk cache or a response has been saved to
	 * it; profileCallback's onStart reads it to skip the loading indicator.
	 */
	private boolean profileFromCache;
	
	/**
	 * Fetches the weibo user, formats sinaWeiboInfo from the reply, then reruns the builder so the
	 * weibo row can appear.
	 */
	private void loadWeibo() {
		getAppService().loadSinaWeiboUser(this, sinaWeiboId,
				new DelegatingCallback() {
					StringBuffer weiboBuilder = new StringBuffer();

					public void handleResult(JSONObject json, LoadState loadState) throws Exception {
						String name = JSONUtils.getString(json, "name", "");
						sinaVerified = JSONUtils.getBoolean(json, "verified", false);
						String verified_reason = JSONUtils.getString(json, "verified_reason", "");
						String description = JSONUtils.getString(json, "description", "");
						
						JSONObject status = JSONUtils.getJSONObject(json, "status", JSONUtils.EMPTY_JSONOBJECT);
						String text = JSONUtils.getString(status, "text", "");
						JSONObject reTweetedJson = JSONUtils.getJSONObject(status, "retweeted_status", null);
						StringBuffer reTweetBuffer = new StringBuffer();
						if(JSONUtils.isNotEmpty(reTweetedJson)){
							String retweetedText = JSONUtils.getString(reTweetedJson, "text", "");
							String retweetedName = JSONUtils.getString(JSONUtils.getJSONObject(reTweetedJson, "user", JSONUtils.EMPTY_JSONOBJECT), "name", "");
							reTweetBuffer.append("RT @").append(retweetedName).append(": ").append(retweetedText).append("\n");
						}
						// The text is laid out as "@name"; then the verified reason for verified
						// accounts or the description for others, when non-empty; a blank line; an
						// optional "RT @name: text" line; and the latest status text. An
						// unverified "abc" with description "hi" and status "yo" gives "@abc\n",
						// the description label, "hi\n\n", then "yo".
						weiboBuilder.append("@").append(name).append("\n");
						if(sinaVerified){
							if(StringUtils.isNotEmpty(verified_reason)){
								weiboBuilder.append(getString(R.string.label_sina_verified));
								weiboBuilder.append(verified_reason);
								weiboBuilder.append("\n");
							}
						}else{
							if(StringUtils.isNotEmpty(description)){
								weiboBuilder.append(getString(R.string.label_sina_my_description));
								weiboBuilder.append(description);
								weiboBuilder.append("\n");
							}
						}
						weiboBuilder.append("\n");
						if(reTweetBuffer.length()>0){
							weiboBuilder.append(reTweetBuffer);
						}
						if(StringUtils.isNotEmpty(text)){
							weiboBuilder.append(text);
						}
						// The field is written here and read by the weibo row when the builder
						// reruns on the UI thread.
						sinaWeiboInfo = weiboBuilder.toString();
						runOnUiThread(sectionBuilder);
					}
					
					@Override
					public void onError(Exception e) {
						LogUtils.printStackTrace(e);
					}

					@Override
					public void onFinish(Object o, LoadState loadState) throws Exception {
						handleResult((JSONObject) o, loadState);
					}
					
				});
	}

	/**
	 * Requests the LinkedIn profile for linkedInId, stores the signature text and reruns the
	 * builder.
	 */
	private void loadLinkedIn() {
		getAppService().loadLinkedInProfile(linkedInId,
				new DelegatingCallback() {
					StringBuilder linkedInBuilder = new StringBuilder();

					public void handleResult(JSONObject json, LoadState loadState) throws Exception {
						// 响应内容未解析，签名保持为空
						linkedInSignature = linkedInBuilder.toString();
						runOnUiThread(sectionBuilder);
					}
					
					@Override
					public void onError(Exception e) {
						LogUtils.printStackTrace(e);
					}

					@Override
					public void onFinish(Object o, LoadState loadState) throws Exception {
						handleResult((JSONObject) o, loadState);
					}
					
				});
	}
}
