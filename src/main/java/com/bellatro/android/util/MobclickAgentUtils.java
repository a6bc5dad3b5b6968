/*
 * Static pass-through to Umeng's MobclickAgent: each method forwards its arguments unchanged and
 * adds no checks.
 */
package com.bellatro.android.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计的封装：每个事件都交给 MobclickAgent
 */
public final class MobclickAgentUtils {

    public static final void onError(Context context) {
        MobclickAgent.onError(context);
    }

    public static final void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static final void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    /**
     * Pair with onEventEnd using the same eventId and label so the SDK can match the two ends of a
     * timed event.
     */
    public static final void onEventBegin(Context context, String eventId, String label) {
        MobclickAgent.onEventBegin(context, eventId, label);
    }

    public static final void onEventEnd(Context context, String eventId, String label) {
        MobclickAgent.onEventEnd(context, eventId, label);
    }

    /**
     * Pair with onPageEnd under the same page name.
     */
    public static final void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static final void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * Pair with onPause for the same context.
     */
    public static final void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static final void onPause(Context context) {
        MobclickAgent.onPause(context);
    }
}
