/*
 * Bitmap helpers: ZXing QR code rendering, loading a photo file bounded to 1280 px on its longer
 * side and turned upright from its EXIF orientation, shrinking a bitmap into JPEG data aimed at 32
 * KB, and cropping to a centered circle. The scan-card loader chains IOUtils.decodeBitmap, an
 * exact rescale, readPictureDegree and rotaingImageView, recycling each intermediate bitmap it
 * replaces. None of the methods recycles a bitmap passed in by the caller.
 */
package com.bellatro.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片操作工具类
 */
public final class BitmapUtils {

    /**
     * 微信分享缩略图的边长（像素）
     */
    static final int WX_THUMB_SIZE = 100;

    /**
     * 微信分享缩略图数据的上限（32K）
     */
    static final int WX_THUMB_MAX_BYTES = 32 * 1024;

    /**
     * 名片扫描图片的最长边（像素）
     */
    static final int SCAN_CARD_MAX_SIDE = 1280;

    /**
     * 生成二维码图片（黑色码点，白色底）
     * 
     * @param content 二维码内容
     * @param size 边长（像素）
     * @return 内容为空或无法编码时返回 null
     */
    public static final Bitmap createQRCode(String content, int size) {
        // Null or empty content and a non-positive size return null here instead of reaching the
        // encoder.
        if (StringUtils.isEmpty(content) || size <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // The UTF-8 hint allows non-ASCII text such as Chinese, and MARGIN 1 keeps a
            // one-module quiet zone instead of the wider default.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // QRCodeWriter scales the modules up so the matrix is exactly size by size.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major layout puts pixel (x, y) at index y*size + x, so with size 200 the
                    // pixel (3, 2) is at 403.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // The stride equals size because each row in pixels is exactly size entries long.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            // Encoding failures, such as content too long for a QR code, are logged and give null.
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    /**
     * 读取名片扫描图片，最长边缩小到1280像素以内，并按照拍摄方向旋转
     * 
     * @return 文件无法解码时返回 null
     */
    public static final Bitmap getScaleScanCardPictureBitmap(String path) {
        // Power-of-two sampling only approaches the limit, so 4000x3000 decodes at sample 2 to
        // 2000x1500; the rescale below then uses 1280/2000 = 0.64 to give 1280x960.
        Bitmap bitmap = IOUtils.decodeBitmap(path, SCAN_CARD_MAX_SIDE, SCAN_CARD_MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSide > SCAN_CARD_MAX_SIDE) {
            float scale = (float) SCAN_CARD_MAX_SIDE / maxSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same object, so only a different result allows the
            // old one to be recycled without freeing the bitmap being returned.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        // Rotation comes last, so the width and height used above refer to the unrotated image.
        int degree = readPictureDegree(path);
        if (degree != 0) {
            Bitmap rotated = rotaingImageView(degree, bitmap);
            // Same guard as above against recycling the bitmap that will be returned.
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        return bitmap;
    }

    /**
     * 微信分享缩略图数据：缩放到100x100以内，JPEG压缩到32K以内
     */
    public static final byte[] getWxThumbData(Bitmap bitmap) {
        // The scale is capped at 1, so small images are not enlarged; 400x300 gives 0.25 and a
        // 100x75 thumbnail.
        float scale = Math.min(1f, (float) WX_THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, ...) keeps very thin images from reaching a zero dimension, which
        // createScaledBitmap rejects.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        byte[] data;
        int quality = 90;
        // Quality steps down 90, 80, ... 10; if quality 10 is still over 32 KB, that oversized
        // result is returned.
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            quality -= 10;
        } while (data.length > WX_THUMB_MAX_BYTES && quality > 0);
        // Only the thumbnail created here is recycled, never the caller's bitmap.
        if (thumb != bitmap) {
            thumb.recycle();
        }
        return data;
    }

    /**
     * 读取图片文件的拍摄方向
     * 
     * @return 旋转角度：0、90、180 或 270
     */
    public static final int readPictureDegree(String path) {
        try {
            // A missing orientation tag counts as normal, and other values such as flips also map
            // to 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
            }
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            return 0;
        }
    }

    /**
     * 旋转图片
     * 
     * @param angle 角度（顺时针）
     * @return 旋转后的新图片
     */
    public static final Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // For 90 or 270 the new bitmap has its width and height swapped, e.g. 1280x960 becomes
        // 960x1280.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 裁剪为圆形图片（以短边为直径，居中）
     */
    public static final Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int diameter = Math.min(width, height);
        // ARGB_8888 lets the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The circle is drawn first as a mask; SRC_IN then keeps source pixels only where the mask
        // is opaque.
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Center crop of the longer side: 300x200 gives diameter 200, left 50 and top 0, so the
        // source rect is (50,0)-(250,200).
        int left = (width - diameter) / 2;
        int top = (height - diameter) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + diameter, top + diameter),
                new Rect(0, 0, diameter, diameter), paint);
        return output;
    }
}
