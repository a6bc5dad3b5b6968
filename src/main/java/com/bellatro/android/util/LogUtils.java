/*
 * Thin wrappers over android.util.Log. Each message goes through String.valueOf, so a null message
 * prints as "null", and the methods without a tag parameter log under one fixed tag.
 */
package com.bellatro.android.util;

import android.util.Log;

/**
 * 日志输出工具类（android.util.Log 的封装）
 */
public final class LogUtils {

    /**
     * 未指定标签时使用的日志标签
     */
    private static final String TAG = "rmt";

    public static final void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static final void e(String tag, String msg, Exception e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static final void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static final void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static final void println(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static final void printStackTrace(Throwable e) {
        // Logs at warn level with the stack trace and no message text.
        Log.w(TAG, e);
    }
}
