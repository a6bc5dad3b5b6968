/*
 * Implements Volley's ImageCache over an LruCache sized in bytes, each bitmap counting rowBytes ×
 * height, so maxSize is a byte budget and the default is 10 MiB.
 */
package com.bellatro.client.android.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> cache;

    public BitmapLruCache() {
        this(10 * 1024 * 1024);
    }

    public BitmapLruCache(int maxSize) {    // 最大内存
        cache = new LruCache<String, Bitmap>(maxSize) {
            protected int bitmapSize(String url, Bitmap value) {
                // A 100×100 ARGB_8888 bitmap has 400 row bytes, so it counts 400 × 100 = 40,000
                // bytes.
                return value.getRowBytes() * value.getHeight();
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
