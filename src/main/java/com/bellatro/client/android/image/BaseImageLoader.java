/*
 * Loads images into ImageViews from HTTP URLs or local paths on a pool of three worker threads.
 * Decoded bitmaps are kept in an in-memory LRU keyed by url|width|height, and raw bytes go to an
 * on-disk context cache through ApiClient. displayImage serves a memory hit at once; on a miss it
 * queues a BitmapFetcher. The fetcher builds an ImageDataCallback through
 * newGetBitmapDataCallback, which subclasses override, and that callback reads its disk copy as it
 * is built. _doGetBitmapData then downloads with conditional headers or reads the file. The weak
 * view-to-URL map is checked before and after the fetch, and again on the main thread in
 * BitmapDisplayer, so a recycled view never shows an older image.
 */
package com.bellatro.client.android.image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpStatusException;
import com.bellatro.android.http.HttpTask;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.api.UserProfile;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseImageLoader {

    /**
     * When false, a memory miss is not queued and the view's ownership entry is dropped, so only
     * already cached bitmaps appear.
     */
    protected boolean mIsEnableImageLoad = true;

    protected ExecutorService mExecutorService;

    /**
     * Holds the URL each view last asked for. It is written on the UI thread and read by pool
     * threads, hence the synchronized wrapper; weak keys let discarded views be collected.
     */
    protected Map<ImageView, String> mImageViews;

    /**
     * No sizeOf override here, so LruCache counts each entry as 1 and cacheSize is the maximum
     * number of bitmaps held.
     */
    protected LruCache<String, Bitmap> mCache;

    private final ApiClient mAppServiceImpl;

    /**
     * One shared transparent drawable serves as the starting layer of every fade-in.
     */
    public static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

    protected int defaultResouceId;
    protected Context mContext;

    public BaseImageLoader(Context context, int cacheSize) {
        super();
        this.mContext = context;

        mCache = new LruCache<String, Bitmap>(cacheSize);
        // Three fixed threads, so at most three fetches run at once; later requests wait in the
        // executor's queue.
        mExecutorService = Executors.newFixedThreadPool(3);
        mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

        mAppServiceImpl = ApiClient.getInstance(mContext);
    }

    public BaseImageLoader(Context context, int cacheSize, int defaultResouceId) {
        this(context, cacheSize);
        setDefaultResouceId(defaultResouceId);
    }

    /**
     * Hands the URL to Fresco's view; a null view or URL does nothing.
     */
    public static final void display(SimpleDraweeView simpleDraweeView, String url) {
        if (simpleDraweeView != null && url != null) {
            simpleDraweeView.setImageURI(Uri.parse(url));
        }
    }

    /**
     * Cross-fades from transparent to the bitmap over 250 ms; it touches the view, so it must run
     * on the main thread.
     */
    public static final void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap)
        });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(250);
    }

    /**
     * Runs synchronously on the caller's thread. It does nothing when the URL is empty, or when
     * the callback already holds a disk-cached bitmap and request.refresh is false; otherwise it
     * replaces or fills responseCallback.mBitmap.
     */
    final void _doGetBitmapData(ImageRequest request, ImageDataCallback responseCallback) {
        String imgUrl = request.url;
        if ((responseCallback.mBitmap == null || request.refresh) && !StringUtils.isEmpty(imgUrl)) {
            // Any URL starting with "http", https included, goes to the network and everything
            // else is treated as a local source.
            if (imgUrl.startsWith("http")) {
                HttpTask httpTask = getAppService().createHttpThread(imgUrl, HttpMethod.GET, null, responseCallback);

                // 设置缓存校验
                String lastModified = responseCallback.getLastModifiedLocalMark();
                // The stored Last-Modified and ETag values let the server answer "not modified"
                // instead of resending the bytes; none are sent on a first download.
                if (StringUtils.isNotEmpty(lastModified)) {
                    httpTask.addHeader("If-Modified-Since", lastModified);
                }
                String etag = responseCallback.getEtagLocalMark();
                if (StringUtils.isNotEmpty(etag)) {
                    httpTask.addHeader("If-None-Match", etag);
                }

                httpTask.setConnectTimeout(8000);
                httpTask.setReadTimeout(20000);
                // run() is called directly, so the download blocks this worker thread and results
                // reach responseCallback before getBitmap returns.
                httpTask.run();
            } else {
                // load local file
                byte[] data = null;
                try {
                    data = IOUtils.getByteArrayData(imgUrl);

                    if (data == null || data.length == 0)
                        data = IOUtils.toByteArray(new File(imgUrl));

                    if (data == null || data.length == 0)
                        data = IOUtils.toByteArray(new File("/" + imgUrl.replaceAll("file:/+", "").trim()));

                } catch (Exception e) {
                }
                // Any read exception is swallowed above, so a failed local read leaves the
                // callback's bitmap as it was.
                if (data != null && data.length > 0) {
                    responseCallback.decodeBitmap(data);
                }
            }
        }
    }

    protected String cacheKey(ImageRequest request) {
        // Key format url|width|height, e.g. "a.jpg|-1|-1"; the same URL at two sizes gets two
        // entries, and a null URL becomes "null".
        return new StringBuilder(String.valueOf(request.url)).append("|").append(request.width).append("|").append(request.height).toString();
    }

    protected String cacheKey(String url, int width, int height) {
        // Must build exactly the same string as the ImageRequest overload, or fetched bitmaps will
        // never be found by displayImage.
        return new StringBuilder(String.valueOf(url)).append("|").append(width).append("|").append(height).toString();
    }

    /**
     * True means stale: the view now belongs to another URL or has no entry at all, e.g. after
     * removeImageViewReused or clearCache.
     */
    boolean checkImageViewReused(ImageRequest request) {
        String tag = mImageViews.get(request.imageView);
        return !(tag != null && tag.equals(request.url));
    }

    /**
     * Clearing ownership as well makes every in-flight fetch see its view as reused and drop its
     * result.
     */
    public void clearCache() {
        if (mCache != null)
            mCache.evictAll();
        if (mImageViews != null)
            mImageViews.clear();
    }

    public void displayImage(ImageView imageView, int resId, String url) {
        displayImage(imageView, resId, url, -1, -1);
    }

    public void displayImage(ImageView imageView, int resId, String url, int width, int height) {
        displayImage(imageView, resId, url, width, height, true);
    }

    /**
     * resId -1 means no placeholder. The placeholder is set before the empty-URL return, so an
     * empty URL still shows it. On a memory hit, a BitmapCallback stored under R.id.tag_callback
     * is called synchronously.
     */
    public void displayImage(ImageView imageView, int resId, String url, int width, int height, boolean refresh) {
        if (imageView != null) {
            // 支持添加默认显示资源
            if (resId != -1)
                imageView.setImageResource(resId);

            if (StringUtils.isEmpty(url))
                return;

            // Ownership is recorded before the lookup and queueing, so the fetcher's reuse checks
            // pass for this URL.
            mImageViews.put(imageView, url);
            Bitmap bitmap = mCache.get(cacheKey(url, width, height));
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);

                Object tag = imageView.getTag(R.id.tag_callback);
                if (tag != null && tag instanceof BitmapCallback) {
                    ((BitmapCallback) tag).call(bitmap, new ImageRequest(imageView, resId, url, width, height, refresh));
                }
            } else {
                // 支持添加默认显示资源
                if (resId != -1)
                    imageView.setImageResource(resId);

                if (mIsEnableImageLoad)
                    queuePhoto(new ImageRequest(imageView, resId, url, width, height, refresh));
                else
                    mImageViews.remove(imageView);
            }
        }
    }

    public void displayImage(ImageView imageView, String url) {
        // Uses defaultResouceId, which stays 0 unless a constructor or setDefaultResouceId set it,
        // and the -1,-1 size key.
        displayImage(imageView, defaultResouceId, url, -1, -1);
    }

    public void displayImage(ImageView imageView, String url, int width, int height) {
        displayImage(imageView, defaultResouceId, url, width, height, true);
    }

    public void displayImage(ImageView imageView, String url, int width, int height, boolean refresh) {
        displayImage(imageView, defaultResouceId, url, width, height, refresh);
    }

    public final ApiClient getAppService() {
        return mAppServiceImpl;
    }

    /**
     * Blocking and view-free: building the callback already loads the disk copy, and
     * _doGetBitmapData may replace it; null if nothing could be decoded.
     */
    public Bitmap getBitmap(ImageRequest request) {
        ImageDataCallback responseCallback = newGetBitmapDataCallback(request);
        _doGetBitmapData(request, responseCallback);
        return responseCallback.mBitmap;
    }

    public final UserProfile getCurrentUser() {
        return getAppService().getProfile();
    }

    /**
     * Subclass hook: overrides return callbacks with their own disk file name and cast the request
     * to their own request type.
     */
    protected ImageDataCallback newGetBitmapDataCallback(ImageRequest request) {
        return new ImageDataCallback(getAppService(), request);
    }

    /**
     * The returned Future is discarded, so a fetch cannot be cancelled except by its reuse checks.
     */
    public final void queuePhoto(ImageRequest imageToLoad) {
        mExecutorService.submit(new BitmapFetcher(imageToLoad));
    }

    public final void removeImageViewReused(ImageView imageView) {
        mImageViews.remove(imageView);
    }

    public void removeMemoryCache(String url) {
        // -1,-1 matches the key used by displayImage(view, resId, url) and displayImage(view,
        // url).
        removeMemoryCache(url, -1, -1);
    }

    public void removeMemoryCache(String url, int width, int height) {
        String key = cacheKey(url, width, height);
        mCache.remove(key);
    }

    public void setDefaultResouceId(int defaultResouceId) {
        this.defaultResouceId = defaultResouceId;
    }

    public void setEnableImageLoad(boolean isEnableImageLoad) {
        this.mIsEnableImageLoad = isEnableImageLoad;
    }

    /**
     * Walks the ContextWrapper chain down to an Activity; returns null for contexts that wrap
     * none, such as the application context.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Holds the decoded bitmap for one request and keeps three disk entries for it: the image
     * bytes, its Last-Modified and its ETag, all named from getImageCacheFileName.
     */
    public static class ImageDataCallback extends DelegatingCallback<byte[]> {
        protected ApiClient mAppServiceImpl;
        /**
         * 返回的图片
         */
        protected Bitmap mBitmap;

        /**
         * 下载请求
         */
        private ImageRequest photoToLoad;

        /**
         * For subclasses, which must set the fields their getImageCacheFileName reads before
         * calling init.
         */
        public ImageDataCallback() {
        }

        public ImageDataCallback(ApiClient appService, ImageRequest photoToLoad) {
            init(appService, photoToLoad);
        }

        /**
         * Recycles the previous bitmap first, so a network result replaces the disk one. mBitmap
         * ends null if decoding fails or data is empty.
         */
        private void decodeBitmap(byte[] data) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            if (data != null && data.length > 0)
                mBitmap = IOUtils.decodeBitmap(data, photoToLoad.width, photoToLoad.height);
        }

        private void deleteDiskCacheFile() {
            // Removing all three entries makes the next load a full download without conditional
            // headers.
            mAppServiceImpl.getContextCacheFile(getImageCacheFileName()).delete();
            mAppServiceImpl.getContextCacheFile(getImageLastModifiedCacheFileName()).delete();
            mAppServiceImpl.getContextCacheFile(getImageEtagCacheFileName()).delete();
        }

        private String getEtagLocalMark() {
            byte[] data = mAppServiceImpl.getContextCache(getImageEtagCacheFileName());
            // The stored bytes are turned back into text with the platform charset; null when no
            // ETag was saved.
            return data != null && data.length > 0 ? new String(data) : null;
        }

        private String getLastModifiedLocalMark() {
            byte[] data = mAppServiceImpl.getContextCache(getImageLastModifiedCacheFileName());
            return data != null && data.length > 0 ? new String(data) : null;
        }

        /**
         * Returns true whenever bytes existed, even if they failed to decode.
         */
        private boolean loadDiskCache() {
            String key = getImageCacheFileName();
            byte[] data = mAppServiceImpl.getContextCache(key);

            boolean isLoaded = data != null && data.length > 0;
            if (isLoaded)
                decodeBitmap(data);

            return isLoaded;
        }

        public String getImageCacheFileName() {
            // Default disk name derived from the URL; subclasses override it with id-based names.
            return CacheFileNames.urlKey(photoToLoad.url);
        }

        public String getImageEtagCacheFileName() {
            return CacheFileNames.etagKey(getImageCacheFileName());
        }

        public String getImageLastModifiedCacheFileName() {
            return CacheFileNames.lastModifiedKey(getImageCacheFileName());
        }

        public final void init(ApiClient appService, ImageRequest photoToLoad) {
            this.mAppServiceImpl = appService;
            this.photoToLoad = photoToLoad;
            // If bytes were on disk but decoded to null, the entries are deleted so the next
            // request downloads a fresh copy.
            boolean hasCache = loadDiskCache();
            if (hasCache && mBitmap == null)
                deleteDiskCacheFile();
        }

        @Override
        public void onError(Exception e) {
            // Only a 404 clears the disk copy; other errors keep it and any bitmap already loaded
            // from it.
            if (e instanceof HttpStatusException) {
                if (((HttpStatusException) e).getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    deleteDiskCacheFile(); // 代表资源不存在
                }
            }
        }

        @Override
        public void onFinish(byte[] result, LoadState state) throws Exception {
            // A null or empty result leaves the disk-loaded bitmap in place.
            if (result != null && result.length > 0) {
                decodeBitmap(result);

                String key = getImageCacheFileName();
                // Validators are stored only after the image bytes were saved; the lowercase
                // header names rely on the headers map using lowercase keys.
                if (mAppServiceImpl.putContextCache(key, result)) {
                    if (state != null && state.headers != null) {
                        String lastModified = state.headers.get("last-modified");
                        if (StringUtils.isNotEmpty(lastModified)) {
                            mAppServiceImpl.putContextCache(getImageLastModifiedCacheFileName(), lastModified.getBytes());
                        }
                        String etag = state.headers.get("etag");
                        if (StringUtils.isNotEmpty(etag)) {
                            mAppServiceImpl.putContextCache(getImageEtagCacheFileName(), etag.getBytes());
                        }
                    }
                }
            }
        }
    }

    public static class ImageRequest {
        /**
         * Defaults to true, and subclass request constructors leave it, so their requests always
         * go to the network.
         */
        public boolean refresh = true;
        public int defaultResouceId;
        public ImageView imageView;
        public int width;
        public int height;
        public String url;

        public ImageRequest() {
        }

        public ImageRequest(ImageView imageView, int defaultResouceId, String url, int width, int height, boolean isRefresh) {
            this.imageView = imageView;
            this.defaultResouceId = defaultResouceId;
            this.url = url;
            this.width = width;
            this.height = height;
            this.refresh = isRefresh;
        }
    }

    /**
     * Looked up in the view's R.id.tag_callback tag and called on the main thread after a bitmap
     * or placeholder is shown.
     */
    public interface BitmapCallback {
        public void call(Bitmap bitmap, ImageRequest request);
    }

    /**
     * 图片显示
     */
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageRequest request;

        public BitmapDisplayer(Bitmap bitmap, ImageRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            // Checked again on the main thread because the view may have been rebound while this
            // runnable was queued.
            if (checkImageViewReused(request))
                return;

            // A bitmap recycled in the meantime falls back to the request's default resource.
            if (bitmap != null && !bitmap.isRecycled())
                fadeInDisplay(request.imageView, bitmap);
            else
                // 支持添加默认显示资源
                request.imageView.setImageResource(request.defaultResouceId);

            Object tag = request.imageView.getTag(R.id.tag_callback);
            if (tag != null && tag instanceof BitmapCallback) {
                ((BitmapCallback) tag).call(bitmap, request);
            }
        }

    }

    /**
     * 图片加载访问器
     */
    class BitmapFetcher implements Runnable {
        ImageRequest request;

        BitmapFetcher(ImageRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            // Checking first skips the whole download for a view that has already moved on.
            if (checkImageViewReused(request))
                return;

            Bitmap bmp = getBitmap(request);
            if (bmp != null) {
                // Rebound during the fetch: the new bitmap is recycled and not cached.
                if (checkImageViewReused(request)) {
                    if (bmp != null)
                        bmp.recycle();
                    return;
                }
                if (bmp != null)
                    // 更新缓存
                    mCache.put(cacheKey(request), bmp);

                if (!checkImageViewReused(request)) {
                    BitmapDisplayer bd = new BitmapDisplayer(bmp, request);
                    // 主线程更新UI
                    Activity activity = findActivity(request.imageView.getContext());
                    if (activity == null)
                        new Handler(Looper.getMainLooper()).post(bd);
                    else if (!activity.isFinishing())
                        activity.runOnUiThread(bd);
                }
            }
        }
    }


}
