/*
 * Publishes a daily post made of text and an optional photo, then reports the outcome in a modal
 * dialog. The photo comes from the camera or the gallery through startActivityForResult.
 * onActivityResult hands it to loadPhoto, which downsamples it, shows it and stores its JPEG bytes
 * in the image view's R.id.tag_data tag. The publish listener reads that tag, sends text and bytes
 * through getAppService().publishDailyDynamic, and on a successful response saves the text on the
 * current user and shares it via SdrShareHelper. The camera file and its URI live in static fields
 * between launching the camera and handling its result.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.share.SdrShareHelper;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.DelegatingCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class PublishDailyDynamicActivity extends AbstractBaseActivity {

	/**
	 * Besides showing the preview, this view's R.id.tag_data tag holds the JPEG bytes to upload;
	 * null means no photo.
	 */
	private ImageView imageView;
	private EditText contentInput;

	/**
	 * Set when Publish is tapped and read again in the asynchronous response, where it is saved as
	 * the user's last post.
	 */
	private String content;

	private SdrShareHelper dynamicPublisher;

	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.publish_daily_dynamic);
		super.onCreate(savedInstanceState);

		imageView = (ImageView) findViewById(R.id.image);
		contentInput = (EditText) findViewById(R.id.text);

		imageView.setOnClickListener(photoClickListener);
		
		getNavigationBarHelper().titleLabel.setText(R.string.text_publish_daily_dynamic_title);
		getNavigationBarHelper().showCancelText();

		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_publish);
		getNavigationBarHelper().navRightText.setOnClickListener(publishClickListener);

		dynamicPublisher = new SdrShareHelper(PublishDailyDynamicActivity.this);
	}

	/**
	 * Plain file URI of the current camera output. It is static, so it is shared by all instances
	 * of this activity, and loadPhoto decodes from it when the result intent carries no data.
	 */
	private static Uri photoUri;

	// 选择或删除配图
	final android.view.View.OnClickListener photoClickListener = new View.OnClickListener() {
		// Recorded when the menu opens and read when an item is chosen, because index 2 means
		// Delete with a photo and Cancel without one.
		boolean hasImage;

		// 选择照相
		void takePhoto() {
			// A millisecond timestamp in the name gives each capture its own file in the app cache
			// directory.
			cacheFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
			photoUri = Uri.fromFile(cacheFile);

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to the provider URI, while photoUri keeps the file URI that
			// loadPhoto later decodes.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.outputUri(cacheFile));
			takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 202 is matched in onActivityResult as a camera result.
			startActivityForResult(takePictureIntent, 202);
		}

		// 相册选择照片
		void pickPhoto() {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 204 is matched in onActivityResult as a gallery result.
			startActivityForResult(intent, 204);
		}

		// 删除照片
		void clearImage() {
			// With the tag cleared, Publish sends no image bytes and this menu drops the Delete
			// entry.
			imageView.setTag(R.id.tag_data, null);
			imageView.setImageResource(R.drawable.add_product_pic_with_word_background);
		}

		@Override
		public void onClick(View v) {
			hasImage = imageView.getTag(R.id.tag_data) != null;

			// With a photo: camera, gallery, delete, cancel (4 items). Without one: camera,
			// gallery, cancel (3 items).
			String[] chooseItems = new String[hasImage ? 4 : 3];
			chooseItems[0] = getString(R.string.text_take_photo_by_camera);
			chooseItems[1] = getString(R.string.text_take_photo_by_gallery);
			if (hasImage) {
				chooseItems[2] = getString(R.string.text_delete);
				chooseItems[3] = getString(R.string.text_cancel);
			} else {
				chooseItems[2] = getString(R.string.text_cancel);
			}
			new AlertDialog.Builder(getMainActivity()).setItems(chooseItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel (index 3, or index 2 without a photo) matches no action and only
					// closes the dialog.
					switch (which) {
					case 0:
						takePhoto();
						break;
					case 1:
						pickPhoto();
						break;
					case 2:
						if (hasImage) {
							clearImage();
						}
						break;
					}
					dialog.dismiss();
				}
			}).show();
		}
	};

	private final android.view.View.OnClickListener publishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			content = contentInput.getText().toString().trim();
			// Null when no photo has been loaded or it was deleted.
			final byte[] imageData = (byte[]) imageView.getTag(R.id.tag_data);// 图片

			// 如果没有内容但有图片，使用分享图片的默认文字作为内容
			if (StringUtils.isEmpty(content) && imageData != null && imageData.length > 0) {
				content = getString(R.string.text_share_picture);
			}

			// If there is neither text nor image, a toast is shown and no request is made.
			if (StringUtils.isEmpty(content)) {
				PublishDailyDynamicActivity.this.showToast(PublishDailyDynamicActivity.this
						.getString(R.string.text_toast_input), 0);
			} else {
				getActivityHelper().setStatusFromResId(R.string.text_publishing);

				// The analytics event fires only when the user has no saved last post, meaning
				// this is their first publish. The label argument is a fixed string.
				if (StringUtils.isEmpty(getCurrentUser().lastDailyDynamic) && StringUtils.isNotEmpty(content)) {
					MobclickAgentUtils.onEvent(PublishDailyDynamicActivity.this, "FirstReleasedUGC",
						"\u6bcf\u65e5\u52a8\u6001\u7684\u7528\u6237\u6570");
				}

				// The request runs asynchronously; onFinish forwards the response to
				// handleResponse, and failures go to onError.
				getAppService().publishDailyDynamic(content, imageData, new DelegatingCallback() {

					private int publishResult;

					public void handleResponse(JSONObject resp, LoadCallback.LoadState state) throws Exception {
						getActivityHelper().hideLoading();

						// A missing Result object becomes an empty object, so "back" falls back to
						// -1 and the publish counts as failed. A missing url becomes "".
						JSONObject ret = JSONUtils.getJSONObject(resp, "Result", JSONUtils.EMPTY_JSONOBJECT);
						publishResult = JSONUtils.getInt(ret, "back", -1);
						String imageUrl = JSONUtils.getString(ret, "url", "").trim();

						// Only back == 1 counts as success; only then is the text saved on the
						// user and the post shared with the uploaded image URL and the local
						// bytes.
						if (publishResult == 1) {
							getCurrentUser().lastDailyDynamic = content;
							getCurrentUser().save();

							dynamicPublisher.shareDynamic(content, imageUrl, imageData);// 分享动态到SDR
						}

						// The dialog is posted through mHandler rather than built inside the
						// callback.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(PublishDailyDynamicActivity.this);
								builder.setMessage(publishResult == 1 ? R.string.text_publish_update_successful
										: R.string.text_publish_update_failure);
								builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										// RESULT_OK is set after failure as well as success, so
										// the caller cannot tell them apart from the result code.
										setResult(Activity.RESULT_OK);
										finish();
									}
								});
								// Neither the back key nor an outside touch can close the dialog,
								// so the user must press OK, which finishes the activity.
								builder.setCancelable(false);
								AlertDialog alertDialog = builder.show();
								alertDialog.setCanceledOnTouchOutside(false);
							}
						});
					}

					@Override
					public void onError(Exception e) {
						getActivityHelper().handleError(e);

					}

					@Override
					public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
						// The result is assumed to be a JSONObject; any other type throws
						// ClassCastException here.
						handleResponse((JSONObject) result, state);
					}

				});
			}
		}
	};

	/**
	 * Static like photoUri. It is only used to check that the camera actually wrote the file
	 * before decoding it.
	 */
	private static File cacheFile;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 202 and 204 match the launches above. Code 207 triggers bindLinkedIn on the share
		// helper, and 203 is decoded from its intent like a gallery result.
		if (requestCode == 207) {
			if (resultCode == RESULT_OK) {
				dynamicPublisher.bindLinkedIn();
			}
		} else if (requestCode == 204) {
			// 相册返回
			if (resultCode == RESULT_OK) {
				try {
					loadPhoto(data);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 202) {
			// 拍照返回
			if (resultCode == RESULT_OK) {
				if (cacheFile != null) {
					if (cacheFile.exists()) {
						try {
							// Passing null skips the intent and makes loadPhoto decode straight
							// from photoUri.
							loadPhoto(null);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// The camera reported success but the output file does not exist.
						Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		} else if (requestCode == 203) {
			if (resultCode == RESULT_OK) {
				try {
					loadPhoto(data);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes each source in two passes: the first, with inJustDecodeBounds set, only reads the
	 * size. The longer side divided by 640 (truncated) becomes inSampleSize. Example: a 3000x4000
	 * image gives 4000/640 = 6.25 → 6, about 500x667 after decoding. Anything under 1280 px gives
	 * 0 or 1, which BitmapFactory treats as no downsampling. OutOfMemoryError is caught as well,
	 * so a failed decode leaves bitmap null.
	 */
	private void loadPhoto(Intent data) {
		Bitmap bitmap = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		if (data != null) {
			try {
				int samplesize;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				bitmap = DialogButtonListeners.decodeUri(this, data.getData(), opts);
				int width = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
				opts.inJustDecodeBounds = false;

				samplesize = (int) (width / 640.0f);
				opts.inSampleSize = samplesize;
				bitmap = DialogButtonListeners.decodeUri(this, data.getData(), opts);

			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} catch (OutOfMemoryError e) {
				LogUtils.printStackTrace(e);
			}
		}

		// This runs when there is no intent or decoding it failed, falling back to the camera file
		// URI.
		if (bitmap == null) {
			try {
				int samplesize;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				bitmap = DialogButtonListeners.decodeUri(this, photoUri, opts);
				int width = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
				opts.inJustDecodeBounds = false;

				samplesize = (int) (width / 640.0f);
				opts.inSampleSize = samplesize;
				bitmap = DialogButtonListeners.decodeUri(this, photoUri, opts);

			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} catch (OutOfMemoryError e) {
				LogUtils.printStackTrace(e);
			}
		}

		if (bitmap != null) {
			// The preview shows the decoded bitmap, while the tag holds its re-encoded JPEG
			// (quality 90), which is what gets uploaded.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			imageView.setImageBitmap(bitmap);
			imageView.setTag(R.id.tag_data, baos.toByteArray());
		} else {
			// Shown when neither the intent data nor photoUri could be decoded; the previous photo
			// and tag are kept.
			Toast.makeText(this, "no crop photo.", Toast.LENGTH_SHORT).show();
		}
	}
}
