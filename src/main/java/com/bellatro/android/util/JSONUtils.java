/*
 * Reads typed values from org.json objects, falling back to a caller-supplied default. It also
 * turns arrays of objects into lists of string maps and builds arrays and objects from strings or
 * id lists. Each typed getter looks the key up as given. When the key is missing or holds JSON
 * null, it retries once with the first letter's case flipped by oneWordUpperOrLowerCase, so
 * "UserName" and "userName" both match. Exceptions during lookup or conversion are swallowed and
 * the default is kept. getCharacter is built on getObject, and the Object, JSONArray and
 * JSONObject getters first require a non-empty object and name.
 */
package com.bellatro.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON操作工具类
 */
public final class JSONUtils {

    /**
     * 空的JSON数组
     */
    public static final JSONArray EMPTY_JSONARRAY = new JSONArray() {

        // Reports zero length whatever it holds, so isEmpty and isNotEmpty treat this shared
        // instance as empty even if values are put into it.
        @Override
        public int length() {
            return 0;
        }

    };

    /**
     * 空的JSON对象
     */
    public static final JSONObject EMPTY_JSONOBJECT = new JSONObject() {

        // Same zero-length override as EMPTY_JSONARRAY, so this object counts as empty for isEmpty
        // and the getters that check isNotEmpty.
        @Override
        public int length() {
            return 0;
        }

    };

    /**
     * JSONArray to List
     * 
     * @param array 被转换的JSONArray
     */
    public static List<Map<String,String>> convertJSON(JSONArray array){
        // Elements that are not JSON objects are skipped, so the list can be shorter than the
        // array; the length passed here only sizes the backing store.
        List<Map<String,String>> list = new ArrayList<Map<String,String>>(array.length());
        JSONObject json = null;
        for(int i = 0,size = array.length();i < size;i++){
            // optJSONObject gives null for an element that is a number, string or nested array
            // instead of throwing, which drives the skip below.
            json = array.optJSONObject(i);
            if(json == null){
                continue;
            }
            Map<String,String> map = new HashMap<String,String>();
            for(Iterator<String> it = json.keys();it.hasNext();){
                String key = it.next();
                // optString renders non-string values such as numbers and booleans as their text,
                // which is how every map value ends up a String.
                String value = json.optString(key);
                map.put(key,value);
            }
            list.add(map);
        }
        return list;
    }

    /**
     * 从{@link JSONObject}对象中获取关键字等于<code>name</code>的boolean类型的值
     * 
     * @param json JSONObject实例
     * @param name 关键字
     * @param defValue 默认值，返回该参数值当原值为null时
     * @return 如果获取成功且值为null时，返回<code>defValue</code>，否则返回真实值
     */
    public static boolean getBoolean(JSONObject json, String name, boolean defValue) {
        // A missing key, a null json, or a value getBoolean cannot read as a boolean throws inside
        // this block; the catch leaves defValue as the result.
        try {
            if(name != null || json != null){
                // isNull is true both for an absent key and for an explicit JSON null, so either
                // case leads to the alternate-case retry (e.g. "IsVip" is retried as "isVip").
                if(json.isNull(name)){
                    // 换另一个关键字名再试试一次
                    name = oneWordUpperOrLowerCase(name);
                    if(!json.isNull(name)){
                        defValue = json.getBoolean(name);
                    }
                }else{
                    defValue = json.getBoolean(name);
                }
            }
        } catch (Exception e) {}
        return defValue;
    }

    /**
     * 从{@link JSONObject}对象中获取关键字等于<code>name</code>的<code>char</code>类型的值
     * 
     * @param json JSONObject实例
     * @param name 关键字
     * @param defValue 默认值，返回该参数值当原值为null时
     * @return 如果获取成功且值为null时，返回<code>defValue</code>，否则返回真实值
     */
    public static char getCharacter(JSONObject json, String name, char defValue) {
        // getObject falls back to the boxed defValue, so value holds either the stored value or
        // defValue.
        Object value = getObject(json, name, defValue);
        // Any stored value is turned into text first, so a number or boolean still yields a
        // character.
        String text = value != null? String.valueOf(value) : "";
        // Example: a stored 123 gives text "123" and returns '1'; a stored empty string gives ""
        // and falls back to defValue.
        return text.length() > 0? Character.valueOf(text.charAt(0)) : defValue;
    }

    /**
     * 从{@link JSONObject}对象中获取关键字等于<code>name</code>的<code>double</code>类型的值
     * 
     * @param json JSONObject实例
     * @param name 关键字
     * @param defValue 默认值，返回该参数值当原值为null时
     * @return 如果获取成功且值为null时，返回<code>defValue</code>，否则返回真实值
     */
    public static double getDouble(JSONObject json, String name, double defValue) {
        // org.json's getDouble also accepts numeric strings, so both 2.5 and "2.5" are read; other
        // strings throw and keep defValue.
        try {
            if(name != null || json != null){
                if(json.isNull(name)){
                    // 换另一个关键字名再试试一次
                    name = oneWordUpperOrLowerCase(name);
                    if(!json.isNull(name)){
                        defValue = json.getDouble(name);
                    }
                }else{
                    defValue = json.getDouble(name);
                }
            }
        } catch (Exception e) {}
        return defValue;
    }

    /**
     * 从{@link JSONObject}对象中获取关键字等于<code>name</code>的<code>float</code>类型的值
     * 
     * @param entity JSONObject实例
     * @param name 关键字
     * @param defValue 默认值，返回该参数值当原值为null时
     * @return 如果获取成功且值为null时，返回<code>defValue</code>，否则返回真实值
     */
    public static float getFloat(JSONObject entity, String name, float defValue) {
        try {
            if(name != null || entity != null){
                if(entity.isNull(name)){
                    // 尝试另一个命名
                    name = oneWordUpperOrLowerCase(name);
                    if(!entity.isNull(name)){
                        // The value is read as text and parsed by Float.valueOf, so 1.5 and "1.5"
                        // both work; non-numeric text throws NumberFormatException, which is
                        // caught.
                        defValue = Float.valueOf(entity.getString(name));
                    }
                }else{
                    defValue = Float.valueOf(entity.getString(name));
                }
            }
        } catch (Exception e) {}
        return defValue;
    }

    /**
     * 从{@link JSONObject}对象中获取关键字等于<code>name</code>的int类型的值
     * 
     * @param json JSONObject实例
     * @param name 关键字
     * @param defValue 默认值，返回该参数值当原值为null时
     * @return 如果获取成功且值为null时，返回<code>defValue</code>，否则返回真实值
     */
    public static int getInt(JSONObject json, String name, int defValue) {
        try {
            if(name != null || json != null){
                if(json.isNull(name)){
                    name = oneWordUpperOrLowerCase(name);
                    if(!json.isNull(name)){
                        // org.json's getInt narrows numeric values, so a stored 3.9 is read as 3
                        // rather than falling back to defValue.
                        defValue = json.getInt(name);
                    }
                }else{
                    defValue = json.getInt(name);
                }
            }
        } catch (Exception e) {}
        return defValue;
    }

    /**
     * 从{@link JSONObject}对象中获取关键字等于<code>name</code>的{@link JSONArray}类型的值
     * 
     * @param json 被操作的{@link JSONObject}实例
     * @param name 指定的json数组对应的标识（键）
     * @param defValue 默认值，返回该参数值当原值为null时
     * @return 如果获取成功且值为null时，返回<code>defValue</code>，否则返回真实值
     */
    public static JSONArray getJSONArray(JSONObject json, String name, JSONArray defValue) {
        // Returns defValue without any lookup when json is null or has no keys, or when the name
        // fails the non-empty check.
        if (isNotEmpty(json) && StringUtils.isNotEmpty(name)) {
            try {
                if (!json.isNull(name)) {
                    defValue = json.getJSONArray(name);
                }else{
                    // 尝试另一个命名
                    name = oneWordUpperOrLowerCase(name);
                    if(!json.isNull(name)){
                        defValue = json.getJSONArray(name);
                    }
                }
            } catch (Exception e) {}
        }
        return defValue;
    }

    /**
     * 从{@link JSONObject}对象中获取关键字等于<code>name</code>的{@link JSONObject}类型的值
     * 
     * @param json 被操作的{@link JSONObject}实例
     * @param name 指定的json对象对应的标识（键）
     * @param defValue 默认值，返回该参数值当原值为null时
     * @return 如果获取成功且值为null时，返回<code>defValue</code>，否则返回真实值
     */
    public static JSONObject getJSONObject(JSONObject json,String name,JSONObject defValue){
        // Same guard as getJSONArray: an empty or null object, or an empty name, returns defValue
        // directly.
        if (isNotEmpty(json) && StringUtils.isNotEmpty(name)) {
            try {
                if (!json.isNull(name)) {
                    defValue = json.getJSONObject(name);
                }else{
                    // 尝试另一个命名
                    name = oneWordUpperOrLowerCase(name);
                    if(!json.isNull(name)){
                        defValue = json.getJSONObject(name);
                    }
                }
            } catch (Exception e) {}
        }
        return defValue;
    }

    /**
     * 从{@link JSONObject}对象中获取关键字等于<code>name</code>的<code>long</code>类型的值
     * 
     * @param json JSONObject实例
     * @param name 关键字
     * @param defValue 默认值，返回该参数值当原值为null时
     * @return 如果获取成功且值为null时，返回<code>defValue</code>，否则返回真实值
     */
    public static long getLong(JSONObject json, String name, long defValue) {
        try {
            // Here both json and name must be non-null before any lookup is attempted.
            if(name != null && json != null){
                if(json.isNull(name)){
                    // 尝试另一个命名
                    name = oneWordUpperOrLowerCase(name);
                    if(!json.isNull(name)){
                        defValue = json.getLong(name);
                    }
                }else{
                    defValue = json.getLong(name);
                }
            }
        } catch (Exception e) {}
        return defValue;
    }

    /**
     * 从{@link JSONObject}对象中获取关键字等于<code>name</code>的值
     * 
     * @param json JSONObject实例
     * @param name 关键字
     * @param defValue 默认值，返回该参数值当原值为null时
     * @return 如果获取成功且值为null时，返回<code>defValue</code>，否则返回真实值
     */
    public static Object getObject(JSONObject json, String name, Object defValue) {
        try {
            if(isNotEmpty(json) && StringUtils.isNotEmpty(name)){
                // JSON null is mapped to Java null so that it triggers the retry rather than being
                // returned as a value.
                Object value = json.isNull(name)? null : json.get(name);
                if(value == null){
                    // 尝试另一个命名
                    name = oneWordUpperOrLowerCase(name);
                    if(!json.isNull(name)){
                        value = json.get(name);
                    }
                }

                // When neither spelling has a non-null value, the caller's defValue is returned
                // unchanged.
                if(value != null){
                    defValue = value;
                }
            }
        } catch (Exception e) {}
        return defValue;
    }

    /**
     * 从{@link JSONObject}对象中获取关键字等于<code>name</code>的String类型的值
     * 
     * @param json JSONObject实例
     * @param name 关键字
     * @param defValue 默认值，返回该参数值当原值为null时
     * @return 如果获取成功且值为null时，返回<code>defValue</code>，否则返回真实值
     */
    public static String getString(JSONObject json, String name, String defValue) {
        if(name != null || json != null){
            try {
                if(json.isNull(name)){
                    // 尝试另一个命名
                    name = oneWordUpperOrLowerCase(name);
                    if(!json.isNull(name)){
                        defValue = json.getString(name);
                    }
                }else{
                    defValue = json.getString(name);
                }
            } catch (Exception e) {}
        }
        // Whether the result came from the object or from defValue, the four-letter text "null" is
        // returned as an empty string; a Java null defValue is returned as null.
        return "null".equals(defValue)?"":defValue;
    }

    /**
     * 判断{@link JSONArray}是否为空
     *
     * @param jsons 需要判断的json
     * @return 为空时返回true,否则返回false
     */
    public static boolean isEmpty(JSONArray jsons) {
        // A null array counts as empty; the check goes through length(), so EMPTY_JSONARRAY always
        // reports empty.
        return jsons == null || jsons.length() == 0;
    }

    /**
     * 判断{@link JSONObject}是否为空,json为Null时返回true
     *
     * @param json 需要判断的{@link JSONObject}
     * @return 为空时返回true,否则返回false
     */
    public static boolean isEmpty(JSONObject json) {
        // A null object counts as empty; going through length() means EMPTY_JSONOBJECT always
        // reports empty.
        return json == null || json.length() == 0;
    }

    /**
     * 判断{@link JSONArray}是否为非空
     *
     * @param jsons 需要判断的json
     * @return 不为空时返回true,否则返回false
     */
    public static boolean isNotEmpty(JSONArray jsons) {
        return !isEmpty(jsons);
    }

    /**
     * 判断{@link JSONObject}是否非空
     *
     * @param json 要判断的{@link JSONObject}
     * @return 不为空时返回true,否则返回false
     */
    public static boolean isNotEmpty(JSONObject json) {
        return !isEmpty(json);
    }

    /**
     * 生成新的{@link JSONArray}对象
     * 
     * @param jsonString 字符串表示
     * @return 若jsonString不是有效的json格式或为空时，返回null
     */
    public static JSONArray newJSONArray(String jsonString) {
        if(StringUtils.isNotEmpty(jsonString)){
            try {
                // Parse failures are logged and fall through to return null, so callers must
                // handle null as well as a valid array.
                return new JSONArray(jsonString);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * 将id列表转换为{@link JSONArray}
     * 
     * @param uidList id列表
     * @return 列表为空时返回空的{@link JSONArray}
     */
    public static JSONArray newJSONArray(List<Long> uidList) {
        // This overload never returns null: a null or empty list yields a new empty array,
        // distinct from the shared EMPTY_JSONARRAY.
        JSONArray jsonArray = new JSONArray();
        if (uidList != null && !uidList.isEmpty()) {
            for (Long uid : uidList) {
                jsonArray.put(uid);
            }
            return jsonArray;
        }
        return jsonArray;
    }

    /**
     * 生成新的{@link JSONObject}对象
     * 
     * @param jsonString 字符串表示
     * @return 构造为{@link JSONObject}对象，若jsonString不是有效的json格式或为null时，返回null
     */
    public static JSONObject newJSONObject(String jsonString) {
        if(StringUtils.isNotEmpty(jsonString)){
            try {
                // As with newJSONArray, invalid JSON is logged and null is returned rather than an
                // exception being thrown.
                return new JSONObject(jsonString);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * 变更原键名首字符为反序
     * 
     * @param name 原名称
     * @return 如果首字符为大写，则返回时变更为小写，反之亦然
     */
    private static String oneWordUpperOrLowerCase(String name) {
        // charAt(0) throws on an empty name; the public getters call this inside a try or after a
        // non-empty check, so that case ends in the default.
        char ch = name.charAt(0);
        char ch1 = Character.toUpperCase(ch);
        String nameTemp = null;
        // If toUpperCase leaves the first character unchanged (already upper case, or a digit or
        // symbol), it is lowered instead. For a non-letter the result is then the same name.
        if (ch == ch1) {
            ch1 = Character.toLowerCase(ch);
            // replaceFirst changes the first occurrence of that character, which is the one at
            // index 0. Example: "UserId" becomes "userId".
            nameTemp = name.replaceFirst(String.valueOf(ch), String.valueOf(ch1));
        } else {
            // Lower-case start is raised: "userId" becomes "UserId".
            nameTemp = name.replaceFirst(String.valueOf(ch), String.valueOf(ch1));
        }
        return nameTemp;
    }

}
