package com.quadavik.app.msg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.demo.tools.BitmapLoader;

import com.quadavik.AbstractListActivity;
import com.quadavik.CameraFileProvider;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.app.me.MeEditorMyPhoneActivity;
import com.quadavik.app.msg.controller.ChatInputController;
import com.quadavik.app.msg.controller.ContactActionController;
import com.quadavik.db.MyFriendsSyncDb;
import com.quadavik.db.TempUserInfoDb;
import com.quadavik.event.EmptyEvent;
import com.quadavik.event.IdEvent;
import com.quadavik.event.RecordIdEvent;
import com.quadavik.event.TextEvent;
import com.quadavik.event2.IdTimeEvent;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.MessageAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.message.JMessageSessions;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MessageActivityV2 extends AbstractListActivity {
	
	/**
	 * 更多选项按钮点击事件监听器，点击更多图标按钮后跳转到聊天消息设置页面
	 */
	private final View.OnClickListener moreOptionsListener = new View.OnClickListener() {// 「更多」按钮监听器
		
		@Override
		public void onClick(View view) {
			//将最近收到的聊天记录一并发送到设置页面
			StringBuilder moreMessages = new StringBuilder();
			Conversation conversation = JMessageClient.getSingleConversation(conversationId);
			if(conversation!=null){
				int n = 1;
				List<Message> messages = conversation.getMessagesFromNewest(0, 100);
				for (Message message : messages) {
					if(message.getDirect()==MessageDirect.receive){
						moreMessages.append(n).append(": ");
						MessageContent msgContent = message.getContent();
						if(msgContent instanceof TextContent){
							TextContent textContent = (TextContent) msgContent;
							moreMessages.append(textContent.getText());
						}else if(msgContent instanceof ImageContent){
							ImageContent imageContent = (ImageContent) msgContent;
							moreMessages.append("[图片][").append(imageContent.getImg_link()).append("]");
						}else {
							if(msgContent.getContentType()!=null){
								moreMessages.append("["+msgContent.getContentType().name()+"]");
							}
							moreMessages.append("[").append(msgContent.toJson()).append("]");
						}
						moreMessages.append("\n");
						n++;
					}
					if(n>10){
						break;
					}
				}
				
			}
			
			Intent intent = new Intent(MessageActivityV2.this,MessageSettingsActivity.class);
			intent.putExtra("extra_longTargetUserUid", targetUid);
			intent.putExtra("extra_stringMoreMessages", moreMessages.toString());
			startActivity(intent);
		}
	};
	
	/**
	 * 联系人操作控制器，通过此对象来控制聊天详情页面综合信息区域的控件
	 */
	public ContactActionController profileController;
	/**
	 * 聊天输入框和语音部分控制器，通过此对象来控制聊天输入框位置区域的控件
	 */
	public ChatInputController chatController;
	
	/**
	 * 适配器对象
	 */
	public MessageAdapter messageAdapter;
	
	/**
	 * 浏览到的商品信息的json字符串，本页面用于临时保存以便消息发送成功后通知消息接收方浏览到的商品
	 */
	public String jsonBrowseProductMsgBody;
	/**
	 * 对商机浏览信息的json字符串，本页面用于临时保存以便消息发送成功后通知消息接收方浏览的商机
	 */
	public String jsonBrowseBidInterestMsgBody;
	
	/**
	 * 临时保存的图片附件文件
	 */
	private static File photoFile;
	
	/**
	 * 临时保存图片附件的uri
	 */
	private static Uri photoUri;
	
	/**
	 * 消息对象identity
	 */
	private long targetUid;
	
	/**
	 * 用于在更新标题操作过程中存储聊天用户名称
	 */
	private String userName;
	
	///////////////////////////JMessage相关成员变量 BEGIN////////////////////////
	
	/**
	 * 会话id
	 */
	private String conversationId;
	
	/**
	 * 是否滚动到底部
	 */
	private boolean scrollToBottomPending=true;
	
	///////////////////////////JMessage相关成员变量 END////////////////////////
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.message_detail_v2);
		super.onCreate(savedInstanceState);
		
		targetUid = getIntent().getLongExtra("extra_uid", 0);
		conversationId=String.valueOf(targetUid*3);
		userName = getIntent().getStringExtra("extra_uName");
		if(!StringUtils.isEmpty(userName)){
	        if(userName.indexOf(" ")!=-1){
	        	userName = userName.substring(0, userName.indexOf(" ")).trim();
	        }else{
	        	Pattern pattern = Pattern.compile("[a-zA-Z\\. ]*"); 
				Matcher matcher = pattern.matcher(userName);
				if (matcher.find()) { 
				    String group = matcher.group(); 
				    userName = group;
				}
	        	userName = userName.trim();
	        }
		}
		jsonBrowseProductMsgBody = getIntent().getStringExtra("extra_jsonStringBrowseProductMsgBody");
		jsonBrowseBidInterestMsgBody = getIntent().getStringExtra("extra_jsonStringBrowseBidInterestMsgBody");
		
        ////////////////////////////////////初始化控制器 BEGIN/////////////////////////////////
		
        profileController = new ContactActionController(this, targetUid);
        profileController.refreshActions();
        
        chatController = new ChatInputController(this, targetUid);
        
        ////////////////////////////////////初始化控制器 END/////////////////////////////////
        
        ////////////////////////////////////初始化数据适配器 BEGIN/////////////////////////////////
        
        messageAdapter=new MessageAdapter(this, getListView(), targetUid);
        setListAdapter(messageAdapter);
        ////////////////////////////////////初始化数据适配器 END/////////////////////////////////
        
		getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        
        ////////////////////////////////////初始化列表对象 BEGIN/////////////////////////////////
		
		// 将语音按钮与当前会话和列表适配器绑定
		chatController.voiceButton.bind(this, messageAdapter, targetUid);
		
		//点击列表收起聊天输入法
		getListView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						chatController.resetInputState();
						break;
				
					default:
						break;
				}
				return false;
			}
		});
		
        ////////////////////////////////////初始化列表对象 END/////////////////////////////////
        
        ////////////////////////////////////注册事件接受器 BEGIN/////////////////////////////////
		
		JMessageClient.registerEventReceiver(this);
		
        ////////////////////////////////////注册事件接受器 END/////////////////////////////////
        
		//设置标题
		getNavigationBarHelper().titleLabel.setText(StringUtils.isNotEmpty(userName)?userName:getString(R.string.v3_text_message));
		userName = null;
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().showRightButton(R.drawable.nav_control_more, moreOptionsListener);
		if(targetUid==2228595L){
			getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		}
		updateTitle();
	}
	
	private void updateTitle() {
		if(StringUtils.isEmpty(userName)){
			UserAdapterBean queryFriend = MyFriendsSyncDb.queryFriend(getCurrentUser().uid, targetUid);
			if(queryFriend==null){
				queryFriend = TempUserInfoDb.queryTempUser(targetUid);
			}
			if(queryFriend!=null){
				userName = queryFriend.mChineseName;
				getNavigationBarHelper().titleLabel.setText(StringUtils.isNotEmpty(userName)?userName:getString(R.string.v3_text_message));
			}else{
				//获取名称
				getAppService().getUserProfile(targetUid, new DelegatingCallback() {
					
					public void handleResponse(JSONObject json, LoadCallback.LoadState state) throws Exception {
						final JSONObject resultJsonObject = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
	        			final JSONObject profileJsonObject = JSONUtils.getJSONObject(resultJsonObject, "Profile",JSONUtils.EMPTY_JSONOBJECT);
	        			
	        			userName = JSONUtils.getString(profileJsonObject, "chineseName", "").trim();
						mHandler.post(this);
					}
					@Override
					public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
						handleResponse((JSONObject) result, state);
					}
					@Override
					public void run() {
						getNavigationBarHelper().titleLabel.setText(StringUtils.isNotEmpty(userName)?userName:getString(R.string.v3_text_message));
					}
				}, null);
			}
		}
	}

	///////////////////////////////////////////////////////////media button Begin///////////////////////////////////////////////////////
	
	/**
	 * 开始拍照
	 */
	public void takePhoto(){
		photoFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
		photoUri = Uri.fromFile(photoFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.outputUri(photoFile));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 202);
	}
	
	/**
	 * 开始选择图片
	 */
	public void pickImage(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 204);
	}
	
	/**
	 * 交换名片
	 */
	@OnClick(value={R.id.card_exchage_btn}, parentId={R.id.exchange_btn_layout})
	public void cardExchageClick(View view){
		if(getCurrentUser().isFriend(targetUid) || getCurrentUser().hasSentFriendRequest(targetUid)){
			
			return;
		}
		
		final EditText editText = new EditText(this);
		editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editText.setHintTextColor(Color.GRAY);
		editText.setHint(R.string.text_i_please_add_you_to_my_friends);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.text_send_friend_request);
		builder.setView(editText);
		builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener);
		
		builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String greetings = editText.getText().toString().trim();
				greetings = StringUtils.isEmpty(greetings)?getString(R.string.text_i_please_add_you_to_my_friends):greetings;
				getAppService().sendFriendRequest(targetUid, greetings, -1, -1, null);
				profileController.cardExchangeText.setText(R.string.text_already_sent_add_to_contact_request);
				profileController.cardExchangeText.setCompoundDrawables(null, null, null, null);
				profileController.cardExchangeText.setEnabled(false);
			}
		});
		builder.show();
	}
	
	/**
	 * 向给我意见
	 */
	@OnClick(value={R.id.feedback_to_me_btn})
	public void feedbackToMeClick(View view){
		getActivityHelper().setStatusFromResId(R.string.text_request_sending);
		getAppService().requestFeedbackToMe(new DelegatingCallback() {
			
			public void handleResponse(JSONObject json, LoadCallback.LoadState state) throws Exception {
				getActivityHelper().hideLoading();
			}
			
			@Override
			public void onError(Exception error) {
				getActivityHelper().handleError(error);
			}
			
			@Override
			public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
				handleResponse((JSONObject) result, state);
			}
		});
	}
	
	/**
	 * 呼叫人工客服
	 * @param view
	 */
	@OnClick(value={R.id.custom_feedback_to_me_btn})
	public void openCustomerServiceHotlineClick(View view){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("呼叫人工客服");
		dialog.setMessage(R.string.text_customer_service_phone_number);
		dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivityHelper().dialPhone(getString(R.string.text_customer_service_phone_number));
			}
		});
		dialog.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener);
		dialog.show();
	}
	
	@OnClick(value={R.id.phone_exchage_btn}, parentId={R.id.exchange_btn_layout})
	public void phoneExchangeClick(View view){
		if(getCurrentUser().hasPhone()){
			//直接申请联系方式交换
			JMessageSessions.sendPhoneExchangeRequest(this, targetUid);
		}else{
			Intent intent = new Intent(this,MeEditorMyPhoneActivity.class);
			intent.putExtra("extra_booleanPostEventBusAtEditOk", true);
			startActivity(intent);
		}
	}
	
	@OnClick(value={R.id.wechat_exchage_btn}, parentId={R.id.exchange_btn_layout})
	public void wechatExchangeClick(View view){
		String wechat = getCurrentUser().wechat;
		if(StringUtils.isEmpty(wechat)){
			
			final EditText editText = new EditText(this);
			editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			editText.setHintTextColor(Color.GRAY);
			editText.setHint(R.string.text_please_input_your_wechat_number);
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.text_please_input_your_wechat_number);
			builder.setView(editText);
			builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener);
			
			builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String wechat = editText.getText().toString().trim();
					if(StringUtils.isEmpty(wechat)){
						Toast.makeText(MessageActivityV2.this, R.string.text_please_input_your_wechat_number, Toast.LENGTH_SHORT).show();
					}else{
						getCurrentUser().wechat = wechat;
						getAppService().saveUserProfile(false, null);
						JMessageSessions.sendWeiXinExchangeRequest(MessageActivityV2.this, targetUid);
					}
				}
			});
			builder.show();
			
			return;
		}
		JMessageSessions.sendWeiXinExchangeRequest(this, targetUid);
	}
	
	///////////////////////////////////////////////////////////media button End///////////////////////////////////////////////////////
	
	@Override
	public void finish() {
		//退出页面时清空未读消息
		JMessageSessions.clearUnread(getApplicationContext(), targetUid);
		if(getPACN()==null){
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("extra_tabbarIndex", 2);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		super.finish();
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	
	///////////////////////////////////////////JMessage Code BEGIN/////////////////////////////////////
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		boolean photoReady = false;
		
		if (requestCode == 204) {
			
			if(resultCode==RESULT_OK){
				try {
					photoFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
					photoUri = Uri.fromFile(photoFile);
					
					byte[] byteArray = IOUtils.readStream(getContentResolver().openInputStream(data.getData()));
					IOUtils.writeFile(photoFile,byteArray);
					photoReady = true;
				} catch (Exception e) {
					e.printStackTrace();
					photoReady = false;
					Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				}
			}
		}else if(requestCode == 202){
			if (resultCode == RESULT_OK) {
				photoReady = true;
			}
		}
		if(photoReady){
			JMessageSessions.clearUnread(this, targetUid);
			try {
				Bitmap bitmapFromFile = BitmapLoader.getBitmapFromFile(photoFile.getPath(), 720, 1280);
				String localPath = BitmapLoader.saveBitmapToLocal(this, bitmapFromFile);
				File imageFile=new File(localPath);
				Message imageMessage=JMessageClient.createSingleImageMessage(conversationId,imageFile);
				JMessageSessions.sendMessage(this, imageMessage);
				chatController.resetInputState();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "图片发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		JMessageClient.unRegisterEventReceiver(this);
		JMessageSessions.clearCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(chatController!=null){
					//刷新被移入或移出黑名单操作的屏蔽状态
					chatController.refreshBlockState();
					//非平台客服会话时检查封禁状态
					if(targetUid!=2228595L){
						chatController.checkBanned();
					}
				}
			}
		}, 250);
		
		JMessageClient.enterSingleConversaion(conversationId);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		JMessageClient.exitConversaion();
	}
	
	///////////////////////////////////////JMessage接收消息广播 BEGIN/////////////////////////////////////////
	
	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}
	
	@Override
	protected boolean isNeedRefreshHeaderView() {
		return true;
	}
	
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}
	
	/**
	 * 加载更多聊天记录
	 */
	@Override
	public void loadData(final boolean refresh) {
		prepareForLaunchData(refresh);
		getAppService().runOnBackstageThread(new Runnable() {
			@Override
			public void run() {
				final int count = messageAdapter.getCount();
				
				if(messageAdapter.startPosition==Integer.MAX_VALUE){
					//获取会话
					Conversation conversation = JMessageClient.getSingleConversation(conversationId);
					if(conversation!=null){
						messageAdapter.startPosition = conversation.getAllMessage().size()-20;
					}
				}else{
					messageAdapter.startPosition = messageAdapter.startPosition - 20;
				}
				messageAdapter.startPosition = messageAdapter.startPosition<0?0:messageAdapter.startPosition;
				
				final int selectedItemPosition = getListView().getSelectedItemPosition();
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						messageAdapter.reloadMessages();
						notifyLaunchDataCompleted(refresh, true);
						if(!scrollToBottomPending && count==messageAdapter.getCount()){
							Toast toast = Toast.makeText(MessageActivityV2.this, R.string.text_no_more_chat_messages, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dip2px(10, getResources().getDisplayMetrics().density)+getResources().getDimensionPixelSize(R.dimen.app_title_height)*2);
							toast.show();
						}
						getListView().post(new Runnable() {
							@Override
							public void run() {
								getListView().setSelection(scrollToBottomPending?messageAdapter.getCount()-1:selectedItemPosition);
								scrollToBottomPending = false;
							}
						});
					}
				});
			}
		});
	}
	
	public void onEventMainThread(MessageEvent event) {
        if(event!=null && event.getMessage()!=null){
        	cn.jpush.im.android.api.model.Message message = event.getMessage();
        	if(message.getFromID().equals(conversationId)){
        		messageAdapter.reloadMessages();
        		messageAdapter.scrollToBottom();
        		//收到当前会话的消息时清空未读消息
        		JMessageSessions.clearUnread(getApplicationContext(), targetUid);
        	}
        }
    }
	
	///////////////////////////////////////JMessage接收消息广播 END/////////////////////////////////////////
	
	///////////////////////////////////////Atuo Message Listener Begin//////////////////////////////////////////////////
	
	/**
	 * 刷新消息合法接收状态
	 * @param event
	 */
	public void onEventMainThread(IdTimeEvent event) {
		if(event!=null && (event.code==15 || event.code==16)){
			if(chatController!=null){
				//刷新被移入或移出黑名单操作的屏蔽状态
				chatController.refreshBlockState();
			}
		}
	}
	
	/**
	 * 当前用户已有手机号码时申请交换联系方式
	 * @param event
	 */
	public void onEventMainThread(TextEvent event) {
		if(event!=null){
			if(getCurrentUser().hasPhone()){
				//申请联系方式交换
				JMessageSessions.sendPhoneExchangeRequest(this, targetUid);
			}
		}
	}
	
	/**
	 * 刷新消息列表
	 * @param event
	 */
	public void onEventMainThread(EmptyEvent event) {
		if(event!=null){
			if(messageAdapter!=null){
				messageAdapter.reset(false);
			}
		}
	}
	
	/**
	 * 当前聊天对象相关事件，刷新联系人操作区域
	 */
	public void onEventMainThread(IdEvent event){
		if(event!=null && event.id==targetUid){
			if(profileController!=null){
				profileController.refreshActions();
			}
		}
	}
	
	/**
	 * 当前聊天对象相关事件，刷新联系人操作区域和消息列表
	 */
	public void onEventMainThread(RecordIdEvent event){
		if(event!=null && event.id==targetUid){
			if(profileController!=null){
				profileController.refreshActions();
			}
			//刷新消息列表
			if(messageAdapter!=null){
				messageAdapter.reset(false);
			}
		}
	}
	
	///////////////////////////////////////Atuo Message Listener End//////////////////////////////////////////////////
	
}
