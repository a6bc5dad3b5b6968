/*
 * Adds platform, OS release and device model to a request parameter map, overwriting any values
 * already under those keys.
 */
package com.bellatro.android.util;

import android.os.Build;

import java.util.Map;

/**
 * 资讯接口统计参数
 */
public final class NewsStatisticsUtils {

    /**
     * 在请求参数中加入统计参数：平台、系统版本、机型
     * 
     * @param params 请求参数
     */
    public static final void addStatisticsParam(Map<String, String> params) {
        params.put("platform", "android");
        // String.valueOf turns a null field into the text "null", so no null value is ever put.
        params.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
        params.put("model", String.valueOf(Build.MODEL));
    }
}
