/*
 * Reads streams, files and URLs fully into byte arrays, writes byte arrays to files, decodes
 * images with power-of-two downsampling, encodes bitmaps as PNG or JPEG, and queries total device
 * memory. Failures are reported by returning null or false, and the stream and file readers and
 * writeFile also log them through LogUtils. readStream is the shared reader behind toByteArray,
 * copy and getByteArrayData, and it closes any non-null stream it is given. The image decoders
 * make two passes: the first reads only the bounds, and the second decodes with the sample size
 * computed from them.
 */
package com.bellatro.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 流、文件以及图片数据操作工具类
 */
public final class IOUtils {

    /**
     * 复制文件
     * 
     * @return 复制成功返回<code>true</code>
     */
    public static final boolean copy(File src, File dst) {
        // The whole source is read into memory first; a missing source returns false without
        // creating dst.
        byte[] data = toByteArray(src);
        return data != null && writeFile(dst, data);
    }

    /**
     * 解码图片数据
     * 
     * @return 数据为空或无法解码时返回 null
     */
    public static final Bitmap decodeBitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // decodeByteArray returns null for data it can't decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 按最大宽高解码图片数据（按2的幂缩小采样），宽高小于等于0时不限制
     */
    public static final Bitmap decodeBitmap(byte[] data, int maxWidth, int maxHeight) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
        // The flag must be reset, or the second call would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * 按最大宽高解码图片文件
     * 
     * @return 文件不存在或无法解码时返回 null
     */
    public static final Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        // The path must name an existing regular file; a directory returns null.
        if (StringUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Doubles the sample size while both halved sides still reach their limits, so downsampling
     * never takes either side below its limit. With 4000x3000 and limits of 1280, sample 2 gives
     * 2000x1500, and 4 would give 1000x750, so 2 is chosen. A zero or negative limit keeps sample
     * size 1, which decodes at full size.
     */
    private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * 图片转为PNG数据
     */
    public static final byte[] getBitmapData(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * 图片转为JPEG数据
     * 
     * @param quality 压缩质量 0-100
     */
    public static final byte[] getBitmapData(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * 读取地址（http/https/file URL）或本地路径的全部数据
     * 
     * @return 读取失败时返回 null
     */
    public static final byte[] getByteArrayData(String urlOrPath) {
        if (StringUtils.isEmpty(urlOrPath)) {
            return null;
        }
        try {
            URL url;
            try {
                // Text that is not a valid URL, such as "/sdcard/a.jpg" with no scheme, is treated
                // as a local file path.
                url = new URL(urlOrPath);
            } catch (MalformedURLException e) {
                return toByteArray(new File(urlOrPath));
            }
            // A failing openStream throws an IOException that is caught below; readStream closes
            // the opened stream.
            return readStream(url.openStream());
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    /**
     * 设备内存总量（字节）
     */
    public static final double getTotalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // The long byte count is widened to double.
        return memoryInfo.totalMem;
    }

    /**
     * 读取流的全部数据，读取完毕后关闭流
     * 
     * @return 读取失败时返回 null
     */
    public static final byte[] readStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks, but the whole content accumulates in memory, so very large
            // streams can exhaust the heap.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            // A partial read is discarded: failure returns null rather than the bytes read so far.
            return null;
        } finally {
            // Runs on success and on failure, so callers must not reuse the stream afterwards.
            closeQuietly(in);
        }
    }

    /**
     * 读取文件的全部数据
     * 
     * @return 文件不存在或读取失败时返回 null
     */
    public static final byte[] toByteArray(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            // FileNotFoundException can still occur if the file vanishes or can't be opened after
            // the check above.
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    /**
     * 写入文件（覆盖），必要时创建上级目录
     * 
     * @return 写入成功返回<code>true</code>
     */
    public static final boolean writeFile(File file, byte[] data) {
        if (file == null || data == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is ignored; if it fails, the FileOutputStream below throws and
            // false is returned.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // An existing file is truncated, so a failed write can leave it partly written.
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Swallows close errors, so in writeFile a close failure after a successful write still
     * reports true.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
