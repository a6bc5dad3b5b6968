/*
 * Converts arbitrary objects to numbers by parsing their toString() text, keeping a default when
 * parsing fails. It also formats doubles to two decimals and drops a trailing ".00", optionally
 * adding thousands grouping and a currency prefix. The two shared DecimalFormat instances are
 * configured once in the static block. Each formatting method locks the instance it uses, since
 * DecimalFormat holds mutable state.
 */
package com.bellatro.android.util;

import java.text.DecimalFormat;

/**
 * 数字操作工具类
 */
public final class NumberUtils {

    /**
     * 小数格式 - 1.00 ≈ 1
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");
    /**
     * 千分位小数格式（包含小数点） - 1000.26 ≈ 1,000.26
     */
    public static final DecimalFormat THOUSAND_DECIMAL_FORMAT = new DecimalFormat(",##0.00");

    static {
        // Grouping is switched off explicitly so the plain format never inserts separators.
        DECIMAL_FORMAT.setGroupingUsed(false);//不启用分组
        THOUSAND_DECIMAL_FORMAT.setGroupingUsed(true);
    }

    /**
     * 转换为<code>double</code>类型的值
     * 
     * @param obj 对象实例
     * @param defValue 默认值
     * @return 转换成功且值不为null时，返回真实值，反之，则返回<code>defValue</code>
     */
    public static final double getDouble(Object obj,double defValue){
        if(obj != null){
            try {
                // Parsing goes through the text form, so an Integer 5 and a String "5.5" both
                // convert; unparseable text leaves defValue.
                defValue = Double.valueOf(obj.toString());
            } catch (Exception e) {}
        }
        return defValue;
    }

    /**
     * 转换为<code>float</code>类型的值
     * 
     * @param obj 对象实例
     * @param defValue 默认值
     * @return 转换成功且值不为null时，返回真实值，反之，则返回<code>defValue</code>
     */
    public static final float getFloat(Object obj,float defValue){
        if(obj != null){
            try {
                defValue = Float.valueOf(obj.toString());
            } catch (Exception e) {}
        }
        return defValue;
    }

    /**
     * 转换为<code>int</code>类型的值
     * 
     * @param obj 对象实例
     * @param defValue 默认值
     * @return 转换成功且值不为null时，返回真实值，反之，则返回<code>defValue</code>
     */
    public static final int getInt(Object obj,int defValue){
        if(obj != null){
            try {
                // Integer.valueOf rejects decimal text, so a Double 3.0 (text "3.0") returns
                // defValue rather than 3.
                defValue = Integer.valueOf(obj.toString());
            } catch (Exception e) {}
        }
        return defValue;
    }

    /**
     * 转换为<code>long</code>类型的值
     * 
     * @param obj 对象实例
     * @param defValue 默认值
     * @return 转换成功且值不为null时，返回真实值，反之，则返回<code>defValue</code>
     */
    public static final long getLong(Object obj,long defValue){
        if(obj != null){
            try {
                // Same rule as getInt: "7" converts, "7.0" or text beyond long range keeps
                // defValue.
                defValue = Long.valueOf(obj.toString());
            } catch (Exception e) {}
        }
        return defValue;
    }

    /**
     * 浮点型数字转换为字符串<br/>
     * 考虑到可能含有小数部分，仅保留两位小数
     * 
     * @param number 被转换的浮点型数字
     */
    public static final String toString(double number){
        //1.00 ≈ 1
        synchronized (DECIMAL_FORMAT) {
            // Example: 2.0 formats as "2.00" and becomes "2"; 2.5 stays "2.50" because only the
            // exact ".00" text is removed.
            return DECIMAL_FORMAT.format(number).replace(".00", "").trim();
        }
    }

    public static final String toThousandString(double number) {
        synchronized (THOUSAND_DECIMAL_FORMAT) {
            // Example: 1000 formats as "1,000.00" and becomes "1,000"; 1000.26 stays "1,000.26".
            return THOUSAND_DECIMAL_FORMAT.format(number).replace(".00", "").trim();
        }
    }

    public static final String toThousandSymbolString(double number){
        //1000.26 ≈ ￥ 1,000.26
        synchronized (THOUSAND_DECIMAL_FORMAT) {
            // Same output as toThousandString with a currency symbol and space in front.
            return "￥ "+THOUSAND_DECIMAL_FORMAT.format(number).replace(".00", "").trim();
        }
    }

}
