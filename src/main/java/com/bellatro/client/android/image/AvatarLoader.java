/*
 * Resolves and displays user avatars on top of BaseImageLoader. showAvatar*, loadAvatarBitmap and
 * removeAvatarFromMemory first run toAvatarUrl, so every cache key and request uses the normalized
 * middle.jpg URL. The showAvatar overloads all end in showAvatarSizedRefresh. It binds the view in
 * mImageViews and serves a memory-cache hit at once; otherwise it shows a placeholder and queues
 * an AvatarRequest, whose AvatarCallback names the disk file by user id.
 */
package com.bellatro.client.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiClient;

public class AvatarLoader extends BaseImageLoader {

	public AvatarLoader(Context context, int cacheSize, int defaultResouceId) {
		super(context, cacheSize, defaultResouceId);
	}

	/**
	 * 显示网络地址或本地文件路径的头像，以"/"开头的按本地文件显示
	 */
	public static final void loadImage(SimpleDraweeView view, String urlOrPath) {
		if (urlOrPath != null && urlOrPath.startsWith("/")) {
			display(view, "file://" + urlOrPath);
		} else {
			display(view, urlOrPath);
		}
	}

	/**
	 * 显示资源中的默认头像
	 */
	public static final void loadImageResource(SimpleDraweeView view, int resId) {
		if (view != null) {
			view.setImageResource(resId);
		}
	}

	/**
	 * Example traces: "x/u9.png" becomes "x/u9middle.jpg"; a URL already ending in middle.jpg, or
	 * with no dot, is returned as is; null or empty with userId 1025 gives the image-host URL in
	 * shard 1025 % 512 = 1, ending in 1025_avatarmiddle.jpg. A negative userId yields a negative
	 * shard number.
	 */
	public static final String toAvatarUrl(long userId, String avatarUrl) {
		if (StringUtils.isNotEmpty(avatarUrl)) {
			// 判断是否已拼接url路径
			if (!avatarUrl.endsWith("middle.jpg")) {
				int point = avatarUrl.lastIndexOf(".");
				if (point != -1) {
					avatarUrl = avatarUrl.substring(0, point) + "middle.jpg";
				}
			}
		} else {
			avatarUrl = "http://s1.imagehost.example/USER_AVATAR/" + (userId % 512L) + "/" + userId + "_avatarmiddle.jpg";
		}
		return avatarUrl;
	}

	/**
	 * 同步加载头像(慎用)
	 */
	public Bitmap loadAvatarBitmap(long userId, String avatarUrl, boolean refresh) {
		// Blocks the calling thread until getBitmap returns; the request has no view, a
		// placeholder of -1 and sizes of -1, and the result is not put into mCache here.
		avatarUrl = toAvatarUrl(userId, avatarUrl);
		AvatarRequest request = new AvatarRequest(null, -1, avatarUrl, userId, -1, -1, refresh);
		return getBitmap(request);
	}

	protected AvatarCallback createRequestCallback(ImageRequest request) {
		return new AvatarCallback(getAppService(), (AvatarRequest) request);
	}

	/**
	 * 清除本地磁盘缓存的头像，缓存文件包括：头像的缩略图
	 */
	public void deleteAvatarCache(long userId) {
		// Only disk files under the user's sharded path and the middle and small paths derived
		// from it are deleted; memory-cache entries stay until removeAvatarFromMemory is called.
		String path = CacheFileNames.shardedIconPath(userId);
		String middlePath = CacheFileNames.middleIconPath(path);
		String smallPath = CacheFileNames.smallIconPath(path);
		getAppService().deleteCache(path);
		getAppService().deleteCache(middlePath);
		getAppService().deleteCache(smallPath);
	}

	/**
	 * 显示头像
	 * @param defaultResouceId 默认图片id
	 * @param avatarUrl 头像url
	 */
	public void showAvatar(ImageView imageView, int defaultResouceId, long userId, String avatarUrl) {
		showAvatarSized(imageView, defaultResouceId, userId, avatarUrl, -1, -1);
	}

	/**
	 * 显示头像，可指定是否刷新
	 */
	public void showAvatarRefresh(ImageView imageView, int defaultResouceId, long userId, String avatarUrl,
			boolean refresh) {
		showAvatarSizedRefresh(imageView, defaultResouceId, userId, avatarUrl, -1, -1, refresh);
	}

	/**
	 * 显示指定大小的头像
	 */
	public void showAvatarSized(ImageView imageView, int defaultResouceId, long userId, String avatarUrl,
			int reqWidth, int reqHeight) {
		// The plain and sized variants always pass refresh = true; only the Refresh variants let
		// the caller choose.
		showAvatarSizedRefresh(imageView, defaultResouceId, userId, avatarUrl, reqWidth, reqHeight, true);
	}

	/**
	 * 显示可刷新的指定大小的头像
	 */
	public void showAvatarSizedRefresh(ImageView imageView, int defaultResouceId, long userId, String avatarUrl,
			int reqWidth, int reqHeight, boolean refresh) {
		// The URL is normalized before the userId check, so the cache key, the view binding and
		// the queued request all use the same string.
		avatarUrl = toAvatarUrl(userId, avatarUrl);
		// Ids of zero or below never load: the view's binding is removed, and it shows the
		// placeholder unless defaultResouceId is -1.
		if (userId <= 0) {
			mImageViews.remove(imageView);
			if (defaultResouceId != -1) {
				imageView.setImageResource(defaultResouceId);
			}
			return;
		}
		mImageViews.put(imageView, avatarUrl);
		Bitmap bitmap = mCache.get(cacheKey(avatarUrl, reqWidth, reqHeight));
		if (bitmap != null && !bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
			// On a hit, a BitmapCallback stored under R.id.tag_callback is notified synchronously
			// with a new request describing this display.
			Object callback = imageView.getTag(R.id.tag_callback);
			if (callback != null && callback instanceof BitmapCallback) {
				((BitmapCallback) callback).call(bitmap, new AvatarRequest(imageView, defaultResouceId, avatarUrl,
						userId, reqWidth, reqHeight, refresh));
			}
		} else {
			// The placeholder covers the view while the request waits in the queue; -1 leaves the
			// current image in place.
			if (defaultResouceId != -1) {
				imageView.setImageResource(defaultResouceId);
			}
			if (mIsEnableImageLoad) {
				queuePhoto(new AvatarRequest(imageView, defaultResouceId, avatarUrl, userId, reqWidth, reqHeight,
						refresh));
			} else {
				// Clears only this view's binding.
				mImageViews.remove(imageView);
			}
		}
	}

	/**
	 * 显示默认的头像
	 */
	public void showAvatarDefault(ImageView imageView, long userId, String avatarUrl) {
		// Uses the loader's inherited defaultResouceId instead of a per-call one.
		showAvatarSized(imageView, defaultResouceId, userId, avatarUrl, -1, -1);
	}

	/**
	 * 使用默认图片显示头像，可指定是否刷新
	 */
	public void showAvatarDefaultRefresh(ImageView imageView, long userId, String avatarUrl, boolean refresh) {
		showAvatarSizedRefresh(imageView, defaultResouceId, userId, avatarUrl, -1, -1, refresh);
	}

	/**
	 * 删除内存中的头像缓存
	 */
	public void removeAvatarFromMemory(long userId, String avatarUrl) {
		avatarUrl = toAvatarUrl(userId, avatarUrl);
		removeMemoryCache(avatarUrl);
	}

	@Override
	protected ImageDataCallback newGetBitmapDataCallback(ImageRequest request) {
		return createRequestCallback(request);
	}

	public static class AvatarCallback extends ImageDataCallback {
		private AvatarRequest request;

		public AvatarCallback(ApiClient apiClient, AvatarRequest request) {
			this.request = request;
			init(apiClient, request);
		}

		@Override
		public String getImageCacheFileName() {
			// The disk file name depends only on userId, so every URL for one user shares a single
			// cache file, the same path deleteAvatarCache removes.
			return CacheFileNames.shardedIconPath(request.userId);
		}
	}

	static class AvatarRequest extends ImageRequest {
		public long userId;

		public AvatarRequest(ImageView imageView, int defaultResouceId, String avatarUrl, long userId, int reqWidth,
				int reqHeight, boolean refresh) {
			this.imageView = imageView;
			this.defaultResouceId = defaultResouceId;
			this.url = avatarUrl;
			this.width = reqWidth;
			this.height = reqHeight;
			this.refresh = refresh;
			this.userId = userId;
		}
	}

}
