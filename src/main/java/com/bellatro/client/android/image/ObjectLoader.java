/*
 * Displays images for objects identified by a numeric id, on top of BaseImageLoader. showObject
 * binds the view to the URL in mImageViews and serves a usable memory-cache bitmap directly.
 * Otherwise it shows the placeholder and queues an ObjectRequest, and the matching ObjectCallback
 * names its disk file by objectId.
 */
package com.bellatro.client.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bellatro.client.android.api.ApiClient;

public class ObjectLoader extends BaseImageLoader {

	public ObjectLoader(Context context, int cacheSize, int defaultResouceId) {
		super(context, cacheSize, defaultResouceId);
	}

	public void showObject(ImageView imageView, int defaultResouceId, long objectId, String urlString, int reqWidth,
			int reqHeight) {
		mImageViews.put(imageView, urlString);
		Bitmap bitmap = mCache.get(cacheKey(urlString, reqWidth, reqHeight));
		// Unlike the picture and avatar loaders, a hit here notifies no BitmapCallback.
		if (bitmap != null && !bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
		} else {
			if (defaultResouceId != -1) {
				imageView.setImageResource(defaultResouceId);
			}
			if (mIsEnableImageLoad) {
				queuePhoto(new ObjectRequest(imageView, defaultResouceId, objectId, urlString, reqWidth, reqHeight));
			} else {
				mImageViews.clear();
			}
		}
	}

	@Override
	protected ImageDataCallback newGetBitmapDataCallback(ImageRequest request) {
		// Casts to ObjectRequest, so only requests built by showObject fit.
		return new ObjectCallback(getAppService(), (ObjectRequest) request);
	}

	public static class ObjectCallback extends ImageDataCallback {
		private ObjectRequest request;

		ObjectCallback(ApiClient apiClient, ObjectRequest request) {
			this.request = request;
			init(apiClient, request);
		}

		@Override
		public String getImageCacheFileName() {
			// The disk file depends only on objectId, not on the URL or size.
			return CacheFileNames.weiboIconPath(request.objectId);
		}
	}

	static class ObjectRequest extends ImageRequest {
		public long objectId;

		public ObjectRequest(ImageView imageView, int defaultResouceId, long objectId, String objectUrl,
				int reqWidth, int reqHeight) {
			this.imageView = imageView;
			this.defaultResouceId = defaultResouceId;
			this.objectId = objectId;
			this.url = objectUrl;
			this.width = reqWidth;
			this.height = reqHeight;
		}
	}
}
