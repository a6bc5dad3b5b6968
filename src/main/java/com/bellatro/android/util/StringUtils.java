/*
 * Emptiness and equality checks over strings, JSON values, collections, maps and arrays, plus text
 * conversion helpers. The varargs isEmpty and isNotEmpty both delegate to the single-object
 * isEmpty but differ at the edges: isEmpty() with no arguments is true, while isNotEmpty() with
 * none is false.
 */
package com.bellatro.android.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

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
     * 判断内容是否为空：null；JSON数组、JSON对象、集合、Map 以及数组没有元素；其他对象（String、Editable 等）文本长度为0。
     * 
     * @param obj 对象实例
     * @return 为空时返回<code>true</code>
     */
    public static final boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof JSONArray) {
            return ((JSONArray) obj).length() == 0;
        }
        if (obj instanceof JSONObject) {
            return ((JSONObject) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Array.getLength also covers primitive arrays, so new int[0] is empty.
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        // No trimming: callers trim first when blanks must count as empty.
        String text = obj.toString();
        // A toString() that returns null also counts as empty.
        return text == null || text.length() == 0;
    }

    /**
     * 多个内容全部为空时才返回<code>true</code>，只要有一个不为空就返回<code>false</code>
     * 
     * @param objs 对象实例
     */
    public static final boolean isEmpty(Object... objs) {
        // A reference-type array argument, or a literal null, resolves to this overload rather
        // than isEmpty(Object) because Object[] is the more specific parameter, so a String[] is
        // checked element by element.
        if (objs != null) {
            for (Object obj : objs) {
                if (!isEmpty(obj)) {
                    return false;
                }
            }
        }
        // A null or empty argument list gives true.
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
        // Unlike isEmpty(Object...), an empty argument list gives false here.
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
            // Both null gives true; exactly one null gives false.
            return a == b;
        }
        // Compares text, so the Integer 1 and the String "1" are equal.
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
        // Rint equality detects whole numbers, so -3.0 gives "-3". Infinity is excluded because
        // casting it to long would give Long.MAX_VALUE. NaN fails the equality and prints "NaN".
        if (d == Math.rint(d) && !Double.isInfinite(d)) {
            return String.valueOf((long) d);
        }
        return String.valueOf(d);
    }
}
