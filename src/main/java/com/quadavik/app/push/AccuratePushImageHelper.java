/*
 * Loads a picture from a file path into a bitmap, keeps its encoded bytes, then shrinks the bitmap
 * for on-screen display. mImageData is taken before scaling, so it reflects the bitmap as loaded
 * rather than the smaller display copy.
 */
package com.quadavik.app.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/**
 * 精准推送图片帮助类
 */
public class AccuratePushImageHelper extends AbstractBaseAdapter.AdapterBean {

    /** 系列化常量 */
    private static final long serialVersionUID = -8288994479942210130L;

    /** 路径 */
    public String mPath;

    /** Bitmap */
    public Bitmap mBitmap;

    /** bitmap data */
    public byte[] mImageData;

    /**
     * Leaves every field null.
     */
    public AccuratePushImageHelper() {}

    public AccuratePushImageHelper(Context context, String path) {
        this.mPath = path;
        // If loading yields null, the encoded bytes and scaling are skipped, and only mPath is
        // set.
        this.mBitmap = BitmapUtils.getScaleScanCardPictureBitmap(path);
        if (mBitmap != null) {
            mImageData = IOUtils.getBitmapData(mBitmap, 90);
            scaleBitmap(context);
        }
    }

    private void scaleBitmap(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 显示宽度
        int viewWidth = (dm.widthPixels - DisplayUtil.dip2px(60.0f, dm.density)) / 4;
        // 宽度缩放
        float scaleWidth = viewWidth * 1.0f / mBitmap.getWidth();
        // 长度缩放
        float scaleHeight = viewWidth * 1.0f / mBitmap.getHeight();
        // 以较大的数值为缩放标准
        float scale = scaleHeight >= scaleWidth ? scaleHeight : scaleWidth;
        // Scaling happens only when scale is between 0 and 1, so the bitmap is shrunk but never
        // enlarged. For a 900x450 bitmap with viewWidth 225, the scales are 0.25 and 0.5. The
        // larger one, 0.5, gives 450x225, so the shorter side fills viewWidth.
        if (scale < 1 && scale > 0) {
            // 按比例缩放
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(mBitmap,
                    (int) (mBitmap.getWidth() * scale),
                    (int) (mBitmap.getHeight() * scale), true);
            // The old bitmap is recycled and replaced only when createScaledBitmap returned a new
            // object. If it returned the same one, mBitmap is kept unchanged.
            if (mBitmap != null && !mBitmap.isRecycled() && scaledBitmap != mBitmap) {
                mBitmap.recycle();
                mBitmap = scaledBitmap;
            }
        }
    }

}
