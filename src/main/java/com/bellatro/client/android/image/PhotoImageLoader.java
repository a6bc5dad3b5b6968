/*
 * Loads card photos. The disk name is scoped to the current user's uid and to the card id, or to a
 * key from the URL when there is no card id. Display uses the base memory-then-queue path with a
 * callback that supplies that name.
 */
package com.bellatro.client.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bellatro.client.android.api.ApiClient;

public class PhotoImageLoader extends BaseImageLoader {

    public PhotoImageLoader(Context context, int cacheSize, int defaultResouceId) {
        super(context, cacheSize, defaultResouceId);
    }

    public static final String photoUrl(String photo) {
        // photo must be non-null; http and https values pass through unchanged, anything else gets
        // the CDN base prepended.
        if (!photo.startsWith("http"))
            photo = "http://s1.cdn.example/" + photo;
        return photo;
    }

    /**
     * url is used as given; one not starting with "http" is read as a local file by the base
     * fetch.
     */
    public void displayPhoto(ImageView imageView, int resId, int cardId, String url, int width, int height) {
        mImageViews.put(imageView, url);
        Bitmap bitmap = mCache.get(cacheKey(url, width, height));
        if (bitmap != null && !bitmap.isRecycled())
            imageView.setImageBitmap(bitmap);
        else {
            // 支持添加默认显示资源
            if (resId != -1)
                imageView.setImageResource(resId);

            if (mIsEnableImageLoad)
                queuePhoto(new PhotoImageRequest(imageView, resId, cardId, url, width, height));
            else
                mImageViews.clear();
        }
    }

    @Override
    protected ImageDataCallback newGetBitmapDataCallback(ImageRequest request) {
        // The cast means only PhotoImageRequest may reach this loader's fetcher.
        return new PhotoImageCallback(getAppService(), (PhotoImageRequest) request);
    }

    static class PhotoImageRequest extends ImageRequest {
        public int cardId;

        public PhotoImageRequest(ImageView imageView, int defaultResouceId, int cardId, String url, int width, int height) {
            this.imageView = imageView;
            this.defaultResouceId = defaultResouceId;
            this.cardId = cardId;
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }

    public static class PhotoImageCallback extends ImageDataCallback {
        private PhotoImageRequest request;

        public PhotoImageCallback(ApiClient appService, PhotoImageRequest request) {
            this.request = request;
            init(appService, request);
        }

        @Override
        public String getImageCacheFileName() {
            // Reads the current profile's uid while the callback is being built, so files land
            // under the user signed in at that moment.
            return CacheFileNames.cardImagePath(mAppServiceImpl.getProfile().uid, request.cardId, request.url);
        }
    }
}
