/*
 * Converts Chinese characters into toneless lowercase pinyin with pinyin4j, leaving other
 * characters as they are. One shared output format is configured in the static block and passed to
 * every lookup. Each method tests characters one at a time against a CJK range pattern before
 * asking PinyinHelper for readings. For a character with several readings the first is used.
 * getPinyinWithWord is the exception: it can pick the second or third reading and keeps each
 * Chinese character after its pinyin.
 */
package com.bellatro.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换为拼音工具类
 */
public final class PinyinUtil {

    static final HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();
    /**
     * Matches a single character in the range U+4E00 to U+9FA5; characters outside it, including
     * letters, digits and punctuation, are passed through untranslated.
     */
    static final Pattern CHINESE_WORD_PATTERN = Pattern.compile("[\\u4E00-\\u9FA5]");
    static {
        // 输出小写
        PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // 不带音调
        PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // 特殊发音字符``带v``输出
        PINYIN_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 获取指定汉字的拼音
     * 
     * @param ch char类型字符
     * @return 如果为字母或者不需要进行翻译的词则原样返回
     */
    public static String getPinyin(char ch){
        // Starts as the character itself, so a non-Chinese character, or one with no reading, is
        // returned unchanged.
        String result = Character.toString(ch);
        try {
            Matcher m = CHINESE_WORD_PATTERN.matcher(Character.toString(ch));
            if (m.find()){
                // 对第一音作为最终拼音结果
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, PINYIN_FORMAT);
                if (pinyins != null && pinyins.length > 0) {
                    result = pinyins[0];
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            LogUtils.printStackTrace(e);
        }
        return result;
    }

    /**
     * 将字符串中的中文转化为拼音,其他字符不变
     * 
     * @param source 待转换字符串
     * @return 包含所有拼音的字符串
     */
    public static String getPinyin(String source){
        // source must be non-null; surrounding whitespace is trimmed before conversion.
        char[] chs = source.trim().toCharArray();
        StringBuilder sbPinyin = new StringBuilder();
        try {
            for (char ch : chs) {
                Matcher m = CHINESE_WORD_PATTERN.matcher(Character.toString(ch));
                if (m.find()){
                    // 对第一音作为最终拼音结果
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, PINYIN_FORMAT);
                    // A Chinese character with no reading adds nothing here, unlike the
                    // single-char overload, which returns the character.
                    if (pinyins != null && pinyins.length > 0) {
                        sbPinyin.append(pinyins[0]);
                    }
                }else{
                    sbPinyin.append(ch);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The exception ends the loop, so only the pinyin built so far is returned.
            LogUtils.printStackTrace(e);
        }
        return sbPinyin.toString();
    }

    /**
     * 获取字符所对应的多音字位置的拼音，然后生成带对应拼音的字符串
     * 
     * @param source 待转换字符串
     * @param pinyinIndex 拼音索引（0 ~ 2）
     * @return 每个汉字前带有其拼音的字符串
     */
    public static String getPinyinWithWord(String source, int pinyinIndex) {
        // Same trimming and non-null requirement as getPinyin(String).
        char[] chs = source.trim().toCharArray();
        StringBuilder sbPinyin = new StringBuilder();
        try {
            for (char ch : chs) {
                Matcher m = CHINESE_WORD_PATTERN.matcher(Character.toString(ch));
                if (m.find()){
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, PINYIN_FORMAT);
                    if (pinyins != null) {
                        // An index other than 1 or 2, or one beyond the readings available, falls
                        // back to the first reading. Example: a character with two readings and
                        // pinyinIndex 2 gets reading 0.
                        if (pinyinIndex == 2 && pinyins.length > 2) {
                            sbPinyin.append(pinyins[2]);
                        } else if (pinyinIndex == 1 && pinyins.length > 1){
                            sbPinyin.append(pinyins[1]);
                        } else if (pinyins.length > 0) {
                            sbPinyin.append(pinyins[0]);
                        }
                    }
                    // The Chinese character follows its pinyin, so a two-character word becomes
                    // pinyin1 char1 pinyin2 char2 with no separators.
                    sbPinyin.append(ch);
                }else{
                    sbPinyin.append(ch);
                }

            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            LogUtils.printStackTrace(e);
        }
        return sbPinyin.toString();
    }

}
