/*
 * Validates user-entered text with regular expressions, strips HTML to plain text with Jsoup, and
 * limits repeated group posts. The checks cover names, company and job fields, email, mobile
 * numbers, contact details and blocked name terms. The nested GroupIdentical class stores the last
 * topic, and separately the last comment or reply, with a timestamp in per-user SharedPreferences
 * files. Its check methods read that record, so a save must follow each post for the duplicate and
 * one-minute rules to take effect.
 */
package com.bellatro.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.client.android.api.UserProfile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

/**
 * 字符操作工具类
 */
public class WordUtils{

    /**
     * Blocked terms looked for anywhere in the text by hasIllegalChineseNameString.
     */
    private static Pattern PATTERN_ILLEGAL_CHINESE_NAME = Pattern.compile("人脉通|商情通|名片通|业务笔记|人情通");

    /**
     * Three or more consecutive digits anywhere in the input.
     */
    private static Pattern THREE_NUMBER_PATTER = Pattern.compile("\\d{3,}");

    /**
     * 检查中文姓名合法性，只能是2-5个中文字符
     */
    public static final boolean checkChineseNameValidate(String name){
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]{2,5}");
        // The static Pattern.matches recompiles the pattern and requires the whole name to match,
        // so extra characters or spaces fail.
        return p.matches(p.pattern(),name);
    }

    /**
     * 检查英文姓名合法性
     */
    public static final boolean checkEnglishNameValidate(String name){
        // The trailing * lets an empty string pass; only ASCII letters, dots and spaces are
        // accepted.
        Pattern p = Pattern.compile("[a-zA-Z\\. ]*");
        return p.matches(p.pattern(),name);
    }

    /**
     * 检查用户输入公司和职位是否合法
     * 
     * @param word 要验证的字符串
     * @return true/false
     */
    public static final boolean checkUserCompanyAndJobInputValidate(String word){
        // 只允许中英文、下划线、空格、点及各种括号
        final String regex = "^[\u4E00-\u9FA5A-Za-z_ \\.\\(\\)（）\\[\\]【】\\{\\}]*$";
        Pattern p = Pattern.compile(regex);
        // The whole input must consist of allowed characters; digits are not among them, so text
        // with any digit fails and an empty string passes.
        return p.matches(regex,word);
    }

    public static final boolean companyNameHasThreeNumber(String companyname) {
        if (StringUtils.isNotEmpty(companyname)) {
            Matcher m = THREE_NUMBER_PATTER.matcher(companyname);
            // find searches anywhere: "Room 101" is true, "12a3" is false because no three digits
            // are adjacent.
            return m.find();
        }
        return false;
    }

    public static String filterHtml(String body) {
        try {
            if (StringUtils.isNotEmpty(body)) {
                // text() drops tags, decodes entities and collapses whitespace. On any Exception
                // or Error the original body is returned as is.
                body = Jsoup.parse(body).text().trim();
            }
        } catch (Exception e) {

        } catch (Error e) {

        }
        return body;
    }

    /**
     * 群组话题或评论是否含有联系方式
     * 
     * @param word
     */
    public static final boolean groupTopicOrCommentHasContactValidate(String word){
        // True for six or more consecutive digits, any @, or one of the keywords followed
        // somewhere later by six or more letters, digits or underscores.
        final String regex = "\\d{6,}|@|(微信|公共账号|公共帐号).*(\\d|[a-zA-Z]|_){6,}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(word);
        return m.find();
    }

    public static final boolean hasIllegalChineseNameString(String word){
        Matcher m = PATTERN_ILLEGAL_CHINESE_NAME.matcher(word);
        return m.find();
    }

    /**
     * 检查邮箱地址是否合法
     * 
     * @param email String
     * @return true if email is legal,otherwise false
     */
    public static boolean isEmail(String email){
        if(StringUtils.isEmpty(email)){
            return false;
        }else{
            // Requires a local part, an @, a domain label, an optional second label and at least
            // one alphabetic suffix such as ".com".
            final String regex = "^[\\w_-]+([\\.\\w_-]*[\\w_-]+)?@[\\w-]+(\\.[\\w-]+)?(\\.[a-zA-Z]+)+$";
            Pattern p = Pattern.compile(regex);
            return p.matches(regex,email);
        }
    }

    /**
     * 检查手机号码是否合法，可验证带+86前缀和不带前缀的手机号码
     * 
     * @param mobile String
     * @return true if mobile is legal,otherwise false
     */
    public static boolean isMobile(String mobile){
        if(StringUtils.isEmpty(mobile)){
            return false;
        }else{
            // Accepts an optional +86 with an optional space, an optional 0, then 1, a second
            // digit from 3, 4, 5, 7 or 8, and nine more digits.
            final String regex = "^(\\+86(\\s)?)?0?1(3|4|5|7|8)\\d{9}$";
            Pattern p = Pattern.compile(regex);
            return p.matches(regex,mobile);
        }
    }

    public static final class GroupIdentical {

        /**
         * @return 0=没有；1=相同内容；2=1分钟内不能发布
         */
        public static final int isLatestIdenticalGroupTopic(Activity activity, UserProfile user, String content) {
            // One preferences file per user id, so users on the same device do not block each
            // other.
            SharedPreferences pref = activity.getSharedPreferences("__latest_group_topic_content_" + user.uid, Context.MODE_PRIVATE);
            String groupTopicContent = pref.getString("content", "");
            long groupTopicTime = pref.getLong("time", 0);
            // Nothing saved yet (time 0 or empty content) returns 0.
            if (groupTopicTime > 0 && StringUtils.isNotEmpty(groupTopicContent)) {
                // Identical content returns 1 however old the record is; different content posted
                // within 60000 ms returns 2.
                if (groupTopicContent.equals(content)) {
                    return 1;
                } else if (System.currentTimeMillis() - groupTopicTime <= ( 60 * 1000)) {
                    return 2;
                }
            }
            return 0;
        }

        /**
         * @return 0=没有；1=相同内容；2=1分钟内不能发布
         */
        public static final int isLatestIdenticalGroupTopicCommentOrReply(Activity activity, UserProfile user, String content) {
            // A separate file from topics, so topics and comments or replies are throttled
            // independently.
            SharedPreferences pref = activity.getSharedPreferences("__latest_group_topic_content_comment_" + user.uid, Context.MODE_PRIVATE);
            String latestGroupTopicCommentOrReplyContent = pref.getString("content", "");
            long latestGroupTopicCommentOrReplyTime = pref.getLong("time", 0);
            if (latestGroupTopicCommentOrReplyTime > 0 && StringUtils.isNotEmpty(latestGroupTopicCommentOrReplyContent)) {
                if (latestGroupTopicCommentOrReplyContent.equals(content)) {
                    return 1;
                } else if (System.currentTimeMillis() - latestGroupTopicCommentOrReplyTime <= ( 60 * 1000)) {
                    return 2;
                }
            }
            return 0;
        }

        public static final void saveLatestIdenticalGroupTopic(Activity activity, UserProfile user, String content) {
            // commit writes synchronously, so the record is in place before the next check reads
            // it.
            activity.getSharedPreferences("__latest_group_topic_content_" + user.uid, Context.MODE_PRIVATE).edit()
                    .putString("content", content).putLong("time", System.currentTimeMillis()).commit();
        }

        public static final void saveLatestIdenticalGroupTopicCommentOrReply(Activity activity, UserProfile user, String content) {
            // Stores the current time as the start of the one-minute window used by
            // isLatestIdenticalGroupTopicCommentOrReply.
            activity.getSharedPreferences("__latest_group_topic_content_comment_" + user.uid, Context.MODE_PRIVATE).edit()
                    .putString("content", content).putLong("time", System.currentTimeMillis()).commit();
        }

    }

	}
