package com.bellatro.android.util;

import java.util.ArrayList;

/**
 * 字符串操作工具类
 */
public final class StringUtils {

    /**
     * 空的字符串数组
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * 空的字符串列表
     */
    public static final ArrayList<String> EMPTY_LIST_ARRAY = new ArrayList<String>();

    /**
     * 判断内容是否为空（null 或长度为0）。String、Editable 以及 CharSequence 类的对象都按其文本判断。
     * 
     * @param obj 对象实例
     * @return null 或文本长度为0时返回<code>true</code>
     */
    public static final boolean isEmpty(Object obj) {
        // No trimming: callers trim first when blanks must count as empty.
        String text = obj != null ? obj.toString() : null;
        return text == null || text.length() == 0;
    }

    /**
     * 多个内容全部为空时才返回<code>true</code>，只要有一个不为空就返回<code>false</code>
     * 
     * @param objs 对象实例
     */
    public static final boolean isEmpty(Object... objs) {
        if (objs != null) {
            for (Object obj : objs) {
                if (!isEmpty(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断内容是否不为空
     * 
     * @param obj 对象实例
     */
    public static final boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * 多个内容全部不为空时才返回<code>true</code>（表单必填项检查）
     * 
     * @param objs 对象实例
     */
    public static final boolean isNotEmpty(Object... objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (Object obj : objs) {
            if (isEmpty(obj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 比较两个内容的文本是否相同，两者都为 null 时视为相同
     */
    public static final boolean isEquals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equals(b.toString());
    }

    /**
     * 转换为<code>String</code>类型的值
     * 
     * @param obj 对象实例
     * @param defValue 默认值
     * @return 值不为null时，返回其文本，反之，则返回<code>defValue</code>
     */
    public static final String getString(Object obj, String defValue) {
        return obj != null ? obj.toString() : defValue;
    }

    /**
     * 数值显示：整数不带小数部分（12.0 ≈ "12"），其他原样显示（12.5 ≈ "12.5"）
     */
    public static final String doubleTrans(double d) {
        if (d == Math.rint(d) && !Double.isInfinite(d)) {
            return String.valueOf((long) d);
        }
        return String.valueOf(d);
    }
}
