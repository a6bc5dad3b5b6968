/*
 * Takes the card fields from the Intent sent by the edit screen, gets a photo, shrinks and encodes
 * it, and uploads both. Tapping photoLayout opens a dialog: the camera returns under request 202
 * and the gallery under 204. Both end in processImage, which stores JPEG bytes in the photo view's
 * tag. The submit text reads that tag and calls submit, which builds a JSON object for
 * getAppService().uploadBusinessCard. A "back" value of 1 in the reply shows a dialog whose OK
 * button sets RESULT_OK and finishes, and the edit screen then closes as well.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “填写资料”界面
 * 
 */
public class BusinessCardImageActivity extends AbstractBaseActivity{
	/**
	 * phone and email are null when the edit screen held them back for matching the login account;
	 * isExpress is 0 unless that screen sent 1.
	 */
	private String englishName, companyName, companyAddress, industryUnionCode, job, phone, email, address;
	private int isExpress;
	
	private ImageView photoView;
	private ViewGroup photoLayout;
	private TextView buttonText;
	//拍照URI、文件
	private static File tempImageFile;
	private static Uri tempImageUri;
	
	/**
	 * The tag set by processImage is the only handoff of photo bytes. With no tag, or an empty
	 * array, only a toast is shown.
	 */
	private final View.OnClickListener submitListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			byte[] photoData = null;
			
			if(photoView.getTag(R.id.tag_data) != null)
				photoData = (byte[]) photoView.getTag(R.id.tag_data);
			
			if(photoData == null || photoData.length <= 0){
				Toast.makeText(BusinessCardImageActivity.this, "请"+getString(R.string.text_business_card_info16), Toast.LENGTH_SHORT).show();
			}else
				submit(photoData);
		}
	};
	
	private final View.OnClickListener pickPhotoListener = new View.OnClickListener(){
		void takePhoto(){
			// The current time in milliseconds keeps each cache file name distinct. The camera
			// gets the provider URI, while tempImageUri keeps the file URI whose path processImage
			// reads.
			tempImageFile = new File(getAppService().getCacheDir()+"/take_"+System.currentTimeMillis()+".jpg");
			tempImageUri = Uri.fromFile(tempImageFile);
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.outputUri(tempImageFile));
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(cameraIntent, 202);
		}
		void pickPhoto(){
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
			openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			openAlbumIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(openAlbumIntent, 204);
		}
		@Override
		public void onClick(View v) {
			// Item 0 starts the camera and item 1 the gallery, in the order of
			// R.array.take_picture_choose.
			new AlertDialog.Builder(getMainActivity()).setItems(R.array.take_picture_choose, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						takePhoto();
						break;
					case 1:
						pickPhoto();
						break;
					default:
						break;
					}
				}}).show();
		}
	};
	
	/**
	 * 处理拍照和打开相册获取到的图片URI信息
	 */
	private void processImage(final Uri pictureUri){
		// Tries two IOUtils reads of the file path, then falls back to the content resolver.
		// Exceptions and out-of-memory errors are only logged and leave the bitmap null, and then
		// nothing on screen changes.
		Bitmap originalBitmap = null;
		
		byte[] imageData = null;
		
		ByteArrayOutputStream baostream = new ByteArrayOutputStream();
		
		try {
			imageData = IOUtils.toByteArray(new File(pictureUri.getPath()));
			if(imageData == null || imageData.length == 0) {
	            imageData = IOUtils.getByteArrayData(pictureUri.getPath());
			}
			if(imageData == null || imageData.length == 0){
				originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pictureUri);
			}else {
				originalBitmap = IOUtils.decodeBitmap(imageData, 1280, 1280);
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		} catch (OutOfMemoryError oom) {
			LogUtils.printStackTrace(oom);
		}
		
		if(originalBitmap != null){
			int bmpWidth = originalBitmap.getWidth();
	        int bmpHeight = originalBitmap.getHeight();
	        int dstWidth = bmpWidth, dstHeight = bmpHeight;
	        // The long side aims at 1280 unless that would push the short side below 600, in which
	        // case scale becomes 0. For example, 4000x3000 gives 0.32 against 600/3000=0.2 and
	        // becomes 1280x960. 4000x1000 gives 0.32 against 0.6 and is kept as is. A square 2000
	        // gives 0.64, so 1280x1280.
	        float scale = 0;
	        float minWidth = 1280f;
	        float minHeight = 600f;
	        if(bmpWidth > bmpHeight){
	        	scale = minWidth / bmpWidth;
	        	if(scale < (minHeight / bmpHeight))
	        		scale = 0;
	        }else if(bmpWidth < bmpHeight){
	        	
	        	scale = minWidth / bmpHeight;
	        	if(scale < (minHeight / bmpWidth))
	        		scale = 0;
	        }else if(bmpWidth == bmpHeight){
	        	scale = minWidth / bmpWidth;
	        }
	        
	        // Only shrinks: 800x600 gives 1.6 and is left alone, as is scale 0.
	        if(scale < 1.0f && scale > 0.0f){
		        dstWidth = (int) (bmpWidth * scale);
		        dstHeight = (int) (bmpHeight * scale);
		        LogUtils.i("产品图片处理", "bmpWidth=" + bmpWidth + ", bmpHeight=" + bmpHeight + "; dstWidth=" + dstWidth
		        		+ ", dstHeight=" + dstHeight + "; scale=" + scale);
		        
		        if(dstWidth > 0 && dstHeight > 0){
			        Bitmap newBitmap = Bitmap.createScaledBitmap(originalBitmap, dstWidth, dstHeight, true);
			        // createScaledBitmap can return the same object, so the source is recycled
			        // only when a new bitmap came back.
			        if(newBitmap != originalBitmap){
			        	originalBitmap.recycle();
			        	originalBitmap = newBitmap;
			        }
		        }
	        }

	        if(originalBitmap == null || originalBitmap.isRecycled())
	        	return;
	        // The rotation is read from the file path, and the rotated copy replaces the scaled
	        // one.
	        int degree = BitmapUtils.readPictureDegree(pictureUri.getPath()); 
	        if(degree!=0){
	        	Bitmap newBitmap = BitmapUtils.rotaingImageView(degree,originalBitmap);
	        	originalBitmap.recycle();
	        	originalBitmap = newBitmap;
	        }
			// The tag gets the quality-90 JPEG bytes, which are what gets uploaded; the view shows
			// the bitmap itself.
			originalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baostream);
						
			photoView.setImageBitmap(originalBitmap);
			
			photoView.setTag(R.id.tag_data, baostream.toByteArray());
			// The button text changes once a photo is in place.
			buttonText.setText(R.string.text_business_card_info26);
		}
	}
	
	public void submit(byte[] photoData) {
        try {
                JSONObject jsonObject = new JSONObject();
                // org.json drops a key whose value is null, so a held-back phone, email or address
                // is simply absent from the request.
                jsonObject.put("englishName", englishName);
                jsonObject.put("company", companyName);
                jsonObject.put("job", job);
                jsonObject.put("phone", phone);
                jsonObject.put("email", email);
                jsonObject.put("personIUCode", industryUnionCode);
                jsonObject.put("companyAddress", companyAddress);
                jsonObject.put("isExpress", isExpress);
                jsonObject.put("expressAddress", address);
                // The status message stays until handleResult calls hideLoading.
                getActivityHelper().setStatusFromResId(R.string.text_submiting);
                getAppService().uploadBusinessCard(jsonObject, photoData, new DelegatingCallback() {
                        int result;
                        @Override
                        public void onError(Exception error) {
                                getActivityHelper().handleError(error);
                        }
    
                        @Override
                        public void onFinish(Object data, LoadCallback.LoadState state) throws Exception {
                                handleResult((JSONObject) data, state);
                        }
                        
                        public void handleResult(JSONObject data, LoadCallback.LoadState state) throws Exception {
                            getActivityHelper().hideLoading();
                            // A missing "Result" object falls back to an empty one, and a missing
                            // "back" to -1, so either one counts as failure.
                            JSONObject jResult = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
                            result = JSONUtils.getInt(jResult, "back", -1);
                            
                            // The user's businessCardStatus is set to 0 only when back is 1.
                            if(result == 1)
                            	getCurrentUser().businessCardStatus = 0;
                            
                            // The dialog or toast is shown through mHandler, not directly inside
                            // the callback.
                            mHandler.post(new Runnable(){
                                @Override
                                public void run() {
                                    if( result == 1){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(BusinessCardImageActivity.this);
                                        builder.setMessage(R.string.text_business_card_info27);
                                    
                                        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });
                                            
                                        // The dialog cannot be cancelled, so only OK closes it,
                                        // which sets RESULT_OK for the edit screen's 233 branch.
                                        builder.setCancelable(false);
                                        builder.show().setCanceledOnTouchOutside(false);
                                    }else{
                                    	Toast.makeText(BusinessCardImageActivity.this, R.string.text_submit_failure, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                
        } catch (JSONException e) {
                LogUtils.printStackTrace(e);
        }
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 204) {
			if(resultCode == Activity.RESULT_OK){
				// The gallery's content URI goes straight to processImage.
				Uri selectedImage = data.getData();
				processImage(selectedImage);
			}
		}else if(requestCode == 202) {
			if(resultCode == Activity.RESULT_OK){
				if(tempImageFile != null){
					// The camera can report success without writing the file, so the file is
					// checked first and a toast covers the missing case.
					if (tempImageFile.exists()){
						processImage(tempImageUri);
					}else{
						Toast.makeText(BusinessCardImageActivity.this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.business_card_image);
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		// Keys must match those the edit screen writes, including the spelling mEmaill.
		englishName = intent.getStringExtra("mEnglishName");
		companyName = intent.getStringExtra("mCompanyName");
		companyAddress = intent.getStringExtra("mCompanyAddress");
		industryUnionCode = intent.getStringExtra("mIndustryUnionCode");
		job = intent.getStringExtra("mJob");
		phone = intent.getStringExtra("mPhone");
		email = intent.getStringExtra("mEmaill");
		address = intent.getStringExtra("mAddress");
		isExpress = intent.getIntExtra("mIsExpress", 0);
		
		photoView = (ImageView) findViewById(R.id.business_card_photo);
		photoLayout = (ViewGroup) findViewById(R.id.business_card_layout);
		buttonText = (TextView) findViewById(R.id.business_card_button_text);
		
		// The whole photo layout, not just the image, opens the source dialog.
		photoLayout.setOnClickListener(pickPhotoListener);
		
		//初始化顶栏
		getNavigationBarHelper().titleLabel.setText(R.string.text_business_card_info0);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_submit);
		getNavigationBarHelper().navLeftText.setText(R.string.text_back);
		// Submit reads the photo from the tag; the text fields were fixed in onCreate.
		getNavigationBarHelper().navRightText.setOnClickListener(submitListener);
	}
	
}
