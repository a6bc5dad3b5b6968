package com.bellatro.android.util;

/**
 * 屏幕尺寸换算工具类
 */
public final class DisplayUtil {

    /**
     * dip 换算为 px
     * 
     * @param dipValue dip 值
     * @param density 屏幕密度（DisplayMetrics.density）
     * @return 四舍五入后的像素值
     */
    public static final int dip2px(float dipValue, float density) {
        return (int) (dipValue * density + 0.5f);
    }
}
