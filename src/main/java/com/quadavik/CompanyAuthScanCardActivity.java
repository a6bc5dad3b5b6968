/*
 * Company authentication begins by scanning a business card. The scan button has the system camera
 * save a photo to a cache file, and an OK result for request 205 with that file present leads to
 * recognizeCard. recognizeCard loads scaled image bytes, sends them to scanCard, and opens
 * CompanyValidateActivity with the bytes, card URL and email when the response yields a URL or tip
 * text. An OK result from that screen, request 217, closes this one. The back key and the cancel
 * button both send a cancel event. cameraFile and cameraUri are static, so every instance of this
 * class shares them.
 */
package com.quadavik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.io.File;

import org.json.JSONObject;

/**
 * <p>名片扫描识别，企业认证入口</p>
 */
public class CompanyAuthScanCardActivity extends AbstractBaseActivity {
	
	/**
	 * Set by recognizeCard and later passed to the validation screen, so it must stay set until
	 * the scan response arrives.
	 */
	private byte[] cardData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.company_auth_scan_card_to_validate);
		super.onCreate(savedInstanceState);
		
		scanButton = findViewById(R.id.scan_button);
		scanButton.setOnClickListener(scanClickListener);
		
		/* 导航 */
		getNavigationBarHelper().titleLabel.setText(R.string.text_request_ocr_info_company_auth);
		getNavigationBarHelper().showBackButton();
		// The left navigation button is given the cancel listener, which sends an event and
		// finishes.
		getNavigationBarHelper().navLeft.setOnClickListener(cancelClickListener);
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Counting only ACTION_UP logs one event per back press, and the event is still dispatched
		// normally afterwards.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			/*
			 * 统计：扫描名片——>返回键取消
			 */
			MobclickAgentUtils.onEvent(this,"CertificationCancel");
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	final View.OnClickListener scanClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			takePhoto();
			/*
			 * 统计：扫描名片点击数
			 */
			MobclickAgentUtils.onEvent(CompanyAuthScanCardActivity.this,
					"CertificationScan");
		}
		
		/**
		 * 拍照
		 */
		void takePhoto(){
			//生成一个拍照文件
			cameraFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
			//生成Uri
			cameraUri = Uri.fromFile(cameraFile);
			//调用系统的拍照功能
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			//指定存储路径，这样就可以保存原图了
			intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.outputUri(cameraFile));
			//1表示最高质量
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// setFlags replaces any flags the intent already had with this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The result arrives in onActivityResult under 205, where the saved file is checked
			// before recognition.
			startActivityForResult(intent, 205);
		}
	};

	private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			/*
			 * 统计：扫描名片——>点击取消
			 */
			MobclickAgentUtils.onEvent(CompanyAuthScanCardActivity.this, "CertificationCancel");
			finish();
		}
	};
	
	private View scanButton;
	
	/**
	 * 系统照相机拍照存放的临时文件
	 */
	private static File cameraFile;
	
	/**
	 * A plain file URI for the photo, used by recognizeCard to read it back; the camera itself was
	 * given the URI from CameraFileProvider.
	 */
	private static Uri cameraUri;
	
	/**
	 * 识别名片
	 */
	private void recognizeCard(){
		// Cleared first so a failed load cannot reuse an earlier photo. Any exception leaves it
		// null, which shows a toast and stops before the upload.
		cardData = null;
		try {
			cardData = getActivityHelper().loadScaledImageBytes(cameraUri, true);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		
		if(cardData==null || cardData.length <= 0){
			Toast.makeText(this, R.string.text_can_not_get_image_data, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A scanning status is shown here and hidden in the posted runnable once the response is
		// handled.
		getActivityHelper().setStatusFromResId(R.string.text_scaning);
		getAppService().scanCard(1, cardData, new DelegatingCallback() {

			@Override
			public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
				handleData((JSONObject) data, loadState);
			}

			@Override
			public void onError(Exception error) {
				getActivityHelper().handleError(error);
			}

			public void handleData(JSONObject retobj, LoadCallback.LoadState loadState) throws Exception {
				// The card URL comes from Result.card.cardPic. If that is empty and Message.Tips
				// has text, the tip becomes the URL. Example: an empty cardPic with a non-empty
				// tip still opens the validation screen, with the tip text as its URL.
				JSONObject resultJo = JSONUtils.getJSONObject(retobj, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject cardJo = JSONUtils.getJSONObject(resultJo, "card", JSONUtils.EMPTY_JSONOBJECT);
				String cardUrlTmp = JSONUtils.getString(cardJo, "cardPic", "").trim();
				
				final String email = JSONUtils.getString(cardJo, "EmailAddress", "").trim();
				JSONObject messageJo = JSONUtils.getJSONObject(retobj, "Message", null);
				
				if(JSONUtils.isNotEmpty(messageJo)){
					String message = JSONUtils.getString(messageJo, "Tips", "").trim();
					if(StringUtils.isEmpty(cardUrlTmp) && StringUtils.isNotEmpty(message)){
						cardUrlTmp = message;
					}
				}
				
				final String cardUrl = cardUrlTmp;
				
				// The UI work is posted to the handler and skipped when the activity is finishing.
				// An empty URL shows a scan-failure toast instead of navigating.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(!isFinishing()){
							getActivityHelper().hideLoading();
							try {
								if(StringUtils.isNotEmpty(cardUrl)){
									Intent intent = new Intent(getMainActivity(), CompanyValidateActivity.class);
									intent.putExtra("extra_cardData", cardData);
									intent.putExtra("extra_cardUrl", cardUrl);
									intent.putExtra("extra_email", email);
									startActivityForResult(intent, 217);
									
									/* 
									 * 统计：名片——>扫描识别    
									 * 描述：识别成功后跳转到企业认证页面
									 */
									MobclickAgentUtils.onEvent(CompanyAuthScanCardActivity.this, 
											"CertificationIdentified");
								} else {
									Toast.makeText(getMainActivity(), R.string.text_scan_failure, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								LogUtils.printStackTrace(e);
							}
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK camera result is handled. The file's existence is checked again because the
		// camera may report success without saving; a null cameraFile does nothing.
		if (requestCode == 205) {
			if (resultCode == RESULT_OK) {
				//再次判断拍照文件存在
				if (cameraFile != null) {
					if(cameraFile.exists()){
						recognizeCard();
					}else{
						Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (requestCode == 217) {
			// The validation screen returns OK after authentication succeeds, so this entry screen
			// closes too.
			if(resultCode == RESULT_OK){
				/* 企业认证成功，关闭页面 */
				finish();
			}
		}
	}
}
