/*
 * Loads industry icons: the URL comes from the industry id and bytes are stored on disk under
 * industryIconPath(industryId). One id is served from a bundled drawable without a fetch. The rest
 * follows the base loader's memory-then-queue path, with a callback that swaps in the id-based
 * file name.
 */
package com.bellatro.client.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quadavik.R;
import com.bellatro.client.android.api.ApiClient;

public class IndustryIconLoader extends BaseImageLoader {

    public IndustryIconLoader(Context context, int cacheSize, int defaultResouceId) {
        super(context, cacheSize, defaultResouceId);
    }

    public static final String industryIconUrl(int industryId) {
        // The id is multiplied by 1000 in the file name, e.g. id 7 gives "7000_middleicon.png".
        return "http://sqt.cdn.example/sqt/pic/industry/" + industryId * 1000 + "_middleicon.png";
    }

    public void displayIndustryIcon(ImageView imageView, int resId, int industryId, int width, int height) {
        String url = industryIconUrl(industryId);

        // Recorded even for the bundled case, so a pending fetch for an older URL on this view is
        // dropped.
        mImageViews.put(imageView, url);

        // -1000 maps to a bundled drawable and never touches the cache or network.
        if (industryId == -1000)
            imageView.setImageResource(R.drawable.sqt_my_collection_middleicon);
        else {
            Bitmap bitmap = mCache.get(cacheKey(url, width, height));
            if (bitmap != null && !bitmap.isRecycled())
                imageView.setImageBitmap(bitmap);
            else {
                // 支持添加默认显示资源
                if (resId != -1)
                    imageView.setImageResource(resId);

                if (mIsEnableImageLoad)
                    queuePhoto(new IndustryIconRequest(imageView, resId, industryId, url, width, height));
                else
                    mImageViews.clear();
            }
        }
    }

    @Override
    protected ImageDataCallback newGetBitmapDataCallback(ImageRequest request) {
        // The cast means only IndustryIconRequest may reach this loader's fetcher.
        return new IndustryIconCallback(getAppService(), (IndustryIconRequest) request);
    }

    static class IndustryIconRequest extends ImageRequest {
        public int industryId;

        public IndustryIconRequest(ImageView imageView, int defaultResouceId, int industryId, String url, int width, int height) {
            this.imageView = imageView;
            this.defaultResouceId = defaultResouceId;
            this.industryId = industryId;
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }

    public static class IndustryIconCallback extends ImageDataCallback {
        private IndustryIconRequest request;

        public IndustryIconCallback(ApiClient appService, IndustryIconRequest request) {
            // request is set first because init reads it through the overridden
            // getImageCacheFileName.
            this.request = request;
            init(appService, request);
        }

        @Override
        public String getImageCacheFileName() {
            // Gives "industry/icon/<id>.png", e.g. id 7 gives "industry/icon/7.png".
            return CacheFileNames.industryIconPath(request.industryId);
        }
    }
}
