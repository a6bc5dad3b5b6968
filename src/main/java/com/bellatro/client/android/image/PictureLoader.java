/*
 * Loads product pictures through BaseImageLoader, and offers static helpers that rewrite URLs to
 * their middle.jpg variant for SimpleDraweeView display. showImage follows the bind, cache-hit,
 * placeholder-and-queue path. cacheImageAsync warms mCache off the caller's thread on a private
 * single-thread executor. PictureCallback names disk files by account uid, category and URL.
 */
package com.bellatro.client.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PictureLoader extends BaseImageLoader {
	/**
	 * One worker thread, so prefetch tasks run one at a time in submission order.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public PictureLoader(Context context, int cacheSize, int defaultResouceId) {
		super(context, cacheSize, defaultResouceId);
	}

	/**
	 * 转换为中等尺寸图片的地址
	 */
	public final static String toMiddleUrl(String imageUrl) {
		// Example: "p/a.png" becomes "p/amiddle.jpg"; null or empty gives ""; with no dot,
		// substring(0, -1) throws, the exception is logged and the input comes back unchanged.
		try {
			imageUrl = StringUtils.isNotEmpty(imageUrl) ? imageUrl.substring(0, imageUrl.lastIndexOf("."))
					+ "middle.jpg" : "";
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		return imageUrl;
	}

	public static final void displayMiddleImage(SimpleDraweeView imageView, String url) {
		// URLs already ending in middle.jpg are shown as is; all others, including null, go
		// through toMiddleUrl.
		if (url != null && url.endsWith("middle.jpg")) {
			displayImage2(imageView, url);
		} else {
			displayImage2(imageView, toMiddleUrl(url));
		}
	}

	public static final void displayImage2(SimpleDraweeView imageView, String url) {
		display(imageView, url);
	}

	/**
	 * 缓存图片
	 */
	public final void cacheImageAsync(final int categoryId, final String url, final int width, final int height) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The cache check runs inside the task, at execution time, so a picture cached by
				// an earlier queued task is not fetched again.
				if (!isCached(url, width, height)) {
					PictureRequest request = new PictureRequest(null, -1, categoryId, url, width, height);
					Bitmap bitmap = getBitmap(request);
					// Only a usable bitmap is stored; a null or recycled result leaves the cache
					// untouched.
					if (bitmap != null && !bitmap.isRecycled()) {
						mCache.put(cacheKey(request), bitmap);
					}
				}
			}
		});
	}

	public void showImage(ImageView imageView, int defaultResouceId, int categoryId, String url,
			int reqWidth, int reqHeight) {
		mImageViews.put(imageView, url);
		Bitmap bitmap = mCache.get(cacheKey(url, reqWidth, reqHeight));
		if (bitmap != null && !bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
			// On a hit, a BitmapCallback tagged under R.id.tag_callback is notified synchronously
			// with a new request.
			Object callback = imageView.getTag(R.id.tag_callback);
			if (callback != null && callback instanceof BitmapCallback) {
				((BitmapCallback) callback).call(bitmap, new PictureRequest(imageView, defaultResouceId, categoryId,
						url, reqWidth, reqHeight));
			}
		} else {
			if (defaultResouceId != -1) {
				imageView.setImageResource(defaultResouceId);
			}
			if (mIsEnableImageLoad) {
				queuePhoto(new PictureRequest(imageView, defaultResouceId, categoryId, url, reqWidth, reqHeight));
			} else {
				// With loading disabled, only this view's binding is dropped.
				mImageViews.remove(imageView);
			}
		}
	}

	/**
	 * 判断图片是否已缓存
	 */
	public final boolean isCached(String url, int width, int height){
		Bitmap bitmap = mCache.get(cacheKey(url, width, height));
		return bitmap != null && !bitmap.isRecycled();
	}

	@Override
	public Bitmap getBitmap(ImageRequest request) {
		ImageDataCallback callback = newGetBitmapDataCallback(request);
		// Fetches through _doGetBitmapData only when the new callback holds no usable bitmap, then
		// returns whatever the callback holds, which may be null.
		if (callback.mBitmap == null || callback.mBitmap.isRecycled()) {
			_doGetBitmapData(request, callback);
		}
		return callback.mBitmap;
	}

	@Override
	protected ImageDataCallback newGetBitmapDataCallback(ImageRequest request) {
		return new PictureCallback(getAppService(), (PictureRequest) request);
	}

	static class PictureRequest extends ImageRequest {
		public int categoryId;

		public PictureRequest(ImageView imageView, int defaultResouceId, int categoryId, String url, int reqWidth, int reqHeight) {
			this.imageView = imageView;
			this.defaultResouceId = defaultResouceId;
			this.categoryId = categoryId;
			this.url = url;
			this.width = reqWidth;
			this.height = reqHeight;
		}
	}

	public static class PictureCallback extends ImageDataCallback {
		private PictureRequest request;

		public PictureCallback(ApiClient apiClient, PictureRequest request) {
			this.request = request;
			init(apiClient, request);
		}

		@Override
		public String getImageCacheFileName() {
			// The file name includes the signed-in account uid, so the same url is cached
			// separately per account and per category.
			return CacheFileNames.productImagePath(mAppServiceImpl.getAccount().uid, request.categoryId, request.url);
		}
	}

}
