/*
 * Loads company logos: it builds the CDN URL from the company id and stores bytes on disk under
 * companyIconPath(companyId) instead of a URL-derived name. Requests come in through displayLogo
 * and run through the base fetcher, whose newGetBitmapDataCallback is overridden here.
 */
package com.bellatro.client.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bellatro.client.android.api.ApiClient;

public class CompanyLogoLoader extends BaseImageLoader {

    public CompanyLogoLoader(Context context, int cacheSize, int defaultResouceId) {
        super(context, cacheSize, defaultResouceId);
    }

    public static final String logoUrl(int companyId) {
        // companyId % 64 picks the shard directory, e.g. id 130 gives
        // ".../COMPANY_LOGO/2/130.jpg".
        return "http://s1.cdn.example/COMPANY_LOGO/" + companyId % 64 + "/" + companyId + ".jpg";
    }

    public void displayLogo(ImageView imageView, int resId, int companyId) {
        displayLogoSized(imageView, resId, companyId, -1, -1);
    }

    /**
     * Unlike displayImage there is no null or empty check and no tag callback on a memory hit.
     * With loading disabled, the whole view-ownership map is cleared, not just this view's entry.
     */
    public void displayLogoSized(ImageView imageView, int resId, int companyId, int width, int height) {
        String url = logoUrl(companyId);
        mImageViews.put(imageView, url);
        Bitmap bitmap = mCache.get(cacheKey(url, width, height));
        if (bitmap != null && !bitmap.isRecycled())
            imageView.setImageBitmap(bitmap);
        else {
            // 支持添加默认显示资源
            if (resId != -1)
                imageView.setImageResource(resId);

            if (mIsEnableImageLoad)
                queuePhoto(new CompanyLogoRequest(imageView, resId, companyId, url, width, height));
            else
                mImageViews.clear();
        }
    }

    @Override
    protected ImageDataCallback newGetBitmapDataCallback(ImageRequest request) {
        // The cast means only CompanyLogoRequest may reach this loader's fetcher.
        return new CompanyLogoCallback(getAppService(), (CompanyLogoRequest) request);
    }

    /**
     * refresh keeps its default of true, so each queued logo is re-requested with conditional
     * headers even after a disk hit.
     */
    static class CompanyLogoRequest extends ImageRequest {
        public int companyId;

        public CompanyLogoRequest(ImageView imageView, int defaultResouceId, int companyId, String url, int width, int height) {
            this.imageView = imageView;
            this.defaultResouceId = defaultResouceId;
            this.companyId = companyId;
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }

    public static class CompanyLogoCallback extends ImageDataCallback {
        private CompanyLogoRequest request;

        public CompanyLogoCallback(ApiClient appService, CompanyLogoRequest request) {
            // request must be assigned before init, because init calls the overridden
            // getImageCacheFileName, which reads it.
            this.request = request;
            init(appService, request);
        }

        @Override
        public String getImageCacheFileName() {
            return CacheFileNames.companyIconPath(request.companyId);
        }
    }
}
