/*
 * Converts a Boolean, or the text "true" or "false" ignoring case and surrounding blanks, to a
 * boolean, and otherwise falls back to a default.
 */
package com.bellatro.android.util;

/**
 * 布尔值操作工具类
 */
public final class BooleanUtils {

    /**
     * 转换为<code>boolean</code>类型的值
     * 
     * @param obj 对象实例（Boolean 或 "true"/"false" 文本）
     * @param defValue 默认值
     * @return 转换成功且值不为null时，返回真实值，反之，则返回<code>defValue</code>
     */
    public static final boolean getBoolean(Object obj, boolean defValue) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        if (obj != null) {
            // Any object is converted through toString, so " TRUE " gives true while "1" or "yes"
            // give defValue.
            String text = obj.toString().trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return defValue;
    }
}
