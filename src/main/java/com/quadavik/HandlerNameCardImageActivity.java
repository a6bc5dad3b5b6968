package com.quadavik;

import java.io.File;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.IOUtils;
import com.bellatro.client.android.image.PhotoImageLoader;
import com.bellatro.client.android.image.CacheFileNames;

/**
 * 名片图片：显示一张名片的图片，可旋转。返回时若已旋转，旋转后的图片存回名片图片的本地缓存（或拍照的文件），
 * 并以 extra_hasRotated 和 extra_nameCardId 告知名片列表刷新图片。
 */
public class HandlerNameCardImageActivity extends AbstractBaseActivity {

	private int nameCardId;
	private String imageSrc;

	private ImageView imageView;
	private PhotoImageLoader imageLoader;

	/** 是否已旋转 */
	private boolean hasRotated;

	/**
	 * Each tap rotates whatever bitmap is on screen, so the turns add up. Four taps bring the
	 * image back to where it started, yet hasRotated stays true and the image is still saved.
	 */
	private final View.OnClickListener rotateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bitmap bitmap = getShownBitmap();
			// Nothing to turn until the image has been shown.
			if (bitmap != null) {
				imageView.setImageBitmap(BitmapUtils.rotaingImageView(90, bitmap));
				hasRotated = true;
			}
		}
	};

	/**
	 * Returns null while the view holds no drawable or a drawable that is not a bitmap.
	 */
	private Bitmap getShownBitmap() {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		return null;
	}

	private boolean isLocalFile() {
		return imageSrc != null && imageSrc.startsWith("file:///");
	}

	/** 名片图片在本地缓存中的名字 */
	private String getCacheName() {
		// onCreate reads and saveRotatedImage writes under this one key, so a saved rotation
		// replaces the cached bytes that a later open decodes.
		return CacheFileNames.cardImagePath(getCurrentUser().uid, nameCardId, PhotoImageLoader.photoUrl(imageSrc));
	}

	/** 把旋转后的图片存回原处 */
	private void saveRotatedImage() {
		Bitmap bitmap = getShownBitmap();
		if (bitmap == null) {
			return;
		}
		byte[] data = IOUtils.getBitmapData(bitmap, 90);
		if (isLocalFile()) {
			IOUtils.writeFile(new File(Uri.parse(imageSrc).getPath()), data);
		} else {
			getAppService().putContextCache(getCacheName(), data);
		}
	}

	@Override
	public void finish() {
		// Without a turn no result is set, so the caller receives the default cancelled result and
		// no card id.
		if (hasRotated) {
			// The image is stored before the result is set and super.finish() runs, so it is
			// already in place when the caller hears that the card was rotated.
			saveRotatedImage();
			Intent data = new Intent();
			data.putExtra("extra_hasRotated", true);
			data.putExtra("extra_nameCardId", nameCardId);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.handler_namecard_image);
		super.onCreate(savedInstanceState);

		// Defaults to 0 when the extra is missing.
		nameCardId = getIntent().getIntExtra("extra_nameCardId", 0);
		imageSrc = getIntent().getStringExtra("extra_nameCardImageSrc");

		imageView = (ImageView) findViewById(R.id.image);
		findViewById(R.id.button_rotate).setOnClickListener(rotateClickListener);

		if (imageSrc != null) {
			if (isLocalFile()) {
				imageView.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(imageSrc).getPath()));
			} else {
				byte[] data = getAppService().getContextCache(getCacheName());
				if (data != null && data.length > 0) {
					imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
				} else {
					// Not cached yet: the loader fetches it and keeps it under the same name.
					imageLoader = new PhotoImageLoader(this, 1, -1);
					int size = getResources().getDisplayMetrics().widthPixels;
					imageLoader.displayPhoto(imageView, -1, nameCardId, PhotoImageLoader.photoUrl(imageSrc), size, size);
				}
			}
		}

		getNavigationBarHelper().titleLabel.setText(R.string.text_name_card_image);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageLoader != null) {
			// imageLoader exists only when the image had to be fetched; it stays null for local
			// files and cache hits.
			imageLoader.clearCache();
		}
	}
}
