/*
 * Loads images from arbitrary URLs but names each disk file by linkedinKey rather than by URL.
 * displayUrl follows the base memory-then-queue path, and the overridden callback supplies the
 * key-based file name.
 */
package com.bellatro.client.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bellatro.client.android.api.ApiClient;

public class UrlImageLoader extends BaseImageLoader {

    public UrlImageLoader(Context context, int cacheSize, int defaultResouceId) {
        super(context, cacheSize, defaultResouceId);
    }

    /**
     * Unlike the other loaders, this one queues the fetch even when image loading is disabled.
     */
    public void displayUrl(ImageView imageView, int resId, String linkedinKey, String url, int width, int height) {
        mImageViews.put(imageView, url);
        Bitmap bitmap = mCache.get(cacheKey(url, width, height));

        if (bitmap != null && !bitmap.isRecycled())
            imageView.setImageBitmap(bitmap);
        else {
            // 支持添加默认显示资源
            if (resId != -1)
                imageView.setImageResource(resId);

            queuePhoto(new UrlImageRequest(imageView, resId, linkedinKey, url, width, height));
        }
    }

    @Override
    protected ImageDataCallback newGetBitmapDataCallback(ImageRequest request) {
        // The cast means only UrlImageRequest may reach this loader's fetcher.
        return new UrlImageCallback(getAppService(), (UrlImageRequest) request);
    }

    static class UrlImageRequest extends ImageRequest {
        public String linkedinKey;

        public UrlImageRequest(ImageView imageView, int defaultResouceId, String linkedinKey, String url, int width, int height) {
            this.imageView = imageView;
            this.defaultResouceId = defaultResouceId;
            this.linkedinKey = linkedinKey;
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }

    public static class UrlImageCallback extends ImageDataCallback {
        private UrlImageRequest request;

        public UrlImageCallback(ApiClient appService, UrlImageRequest request) {
            this.request = request;
            init(appService, request);
        }

        @Override
        public String getImageCacheFileName() {
            // Different URLs with the same key share one file, and a null key gives
            // "/.icon/linkedin/null".
            return CacheFileNames.linkedinIconPath(request.linkedinKey);
        }
    }
}
