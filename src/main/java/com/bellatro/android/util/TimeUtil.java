/*
 * Formats and parses dates for display with shared SimpleDateFormat patterns, builds relative-time
 * labels, and composes year ranges for profile entries. Each shared format is locked while in use
 * because SimpleDateFormat keeps mutable state. The Last-Modified format uses US-locale names and
 * is fixed to GMT in the static block. Arbitrary patterns are handled either by a new formatter
 * per call (format) or by formatCached. formatCached creates one formatter per pattern on first
 * use and reuses it under the map's lock.
 */
package com.bellatro.android.util;

import android.content.Context;

import com.quadavik.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class TimeUtil {

    static final SimpleDateFormat lastupdateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Day and month names use the US locale so the output does not depend on the device language.
     */
    static final SimpleDateFormat LAST_MODIFIED_FORAMT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    static final SimpleDateFormat meetingDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    static final SimpleDateFormat meetingformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    static final SimpleDateFormat visitorformat = new SimpleDateFormat("MM-dd HH:mm");
    static final SimpleDateFormat productformat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat MEETING_COMMENT_CREATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
    public static final Map<String, SimpleDateFormat> formatCached = new HashMap<String, SimpleDateFormat>();
    static {
        LAST_MODIFIED_FORAMT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * @return 当前时间戳
     */
    public static String currentTimestamp() {
        synchronized (lastupdateformat) {
            return lastupdateformat.format(new Date());
        }
    }

    public static String currentTimestamp(long time) {
        synchronized (lastupdateformat) {
            return lastupdateformat.format(new Date(time));
        }
    }

    public static String format(String format, long currentTimeMillis) {
        // A new formatter per call avoids locking; an invalid pattern throws
        // IllegalArgumentException to the caller.
        return new SimpleDateFormat(format).format(new Date(currentTimeMillis));
    }

    /**
     * 格式视讯会议结束时间，以000000结尾时顺延一天
     */
    public static Date formatEndMeetingDate(String date) throws ParseException {
        synchronized (meetingDateFormat) {
            Date time = meetingDateFormat.parse(date);
            // An end time of exactly 000000 is midnight of that day, so it is moved to midnight of
            // the next day; setDate normalises overflow, so a month's last day rolls into the next
            // month.
            if (date.endsWith("000000")) {
                time.setDate(time.getDate() + 1);
            }
            return time;
        }
    }

    /**
     * 格式会议时间（时间+日期）
     */
    public static String formatGroupEventTime(Date date) {
        synchronized (meetingformat) {
            return meetingformat.format(date);
        }
    }

    /**
     * 格式约见评论创建时间
     */
    public static Date formatMeetingCommentCreateTime(String createTime) throws ParseException {
        synchronized (MEETING_COMMENT_CREATE_TIME_FORMAT) {
            return MEETING_COMMENT_CREATE_TIME_FORMAT.parse(createTime);
        }

    }

    /**
     * 格式会议时间，date为null时使用当前时间
     */
    public static String formatMeetingDateTime(Date date) {
        synchronized (meetingformat) {
            String ret = "";
            try {
                // A null date is replaced by the current time; any formatting failure yields an
                // empty string.
                ret = meetingformat.format(date == null ? new Date() : date);
            } catch (Exception e) {}
            return ret;
        }

    }

    /**
     * 我的访客时间
     */
    public static String formatMyVisitDateTime(long time) {
        synchronized (visitorformat) {
            String ret = "";
            try {
                // A non-positive time passes null to format, which throws; the catch turns that
                // into an empty string.
                ret = visitorformat.format(time > 0 ? new Date(time) : null);
            } catch (Exception e) {}
            return ret;
        }

    }

    /**
     * 产品时间
     */
    public static String formatProductDateTime(Date date) {
        synchronized (productformat) {
            return productformat.format(date);
        }
    }

    public static Date formatStartMeetingDate(String date) throws ParseException {
        synchronized (meetingDateFormat) {
            return meetingDateFormat.parse(date);
        }
    }

    public static String formatTimeDifference(long lastupdate) {
        long difference = System.currentTimeMillis() - lastupdate;
        // 转成秒
        long result = difference / 1000;
        // Seconds are bucketed with integer division: 90 s gives 1 minute, 7199 s gives 1 hour,
        // 200000 s gives 2 days. Future timestamps fall into the first label.
        return result <= 0 ? "刚刚" : result < 60 ? "刚刚"
                : result < 60 * 60 ? (result / 60) + "分钟前" : result < 60 * 60 * 24 ? (result / 60 / 60) + "小时前"
                        : (result / 60 / 60 / 24) + "天前";
    }

    public static String formatTimeDifferenceAtJMessage(long lastupdate) {
        String time = "";
        Calendar calendar = Calendar.getInstance();
        // Truncates the calendar to midnight today in the default time zone, the boundary for the
        // "today" branch.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (lastupdate >= calendar.getTimeInMillis()) {// 今天
            // 转成秒
            long difference = (System.currentTimeMillis() - lastupdate) / 1000;
            // Within today: under 300 seconds is the first label, under an hour gives minutes,
            // otherwise whole hours.
            time = difference < 5 * 60 ? "刚刚" : difference < 60 * 60 ? (difference / 60) + "分钟前" : (difference / 60 / 60) + "小时前";
        } else {
            // Moves the boundary back to midnight yesterday; anything older is shown as month-day
            // through the cached formatter.
            calendar.add(Calendar.DATE, -1);
            if (lastupdate >= calendar.getTimeInMillis()) {// 昨天
                time = "昨天";
            } else {
                time = goodDifferenceformat(lastupdate, "MM-dd");
            }
        }
        return time;
    }

    /**
     * @return Last-Modified使用的GMT时间格式
     */
    public static DateFormat getLastModifiedDateFormat() {
        return LAST_MODIFIED_FORAMT;
    }

    /**
     * 判断当前日期是否处于生日之前3天
     * 
     * @param month
     * @param day
     */
    public static final boolean isDifferenceOfBirthDay(int month, int day) {

        Calendar actual = Calendar.getInstance();
        // Calendar months are zero-based, so month is the 1-based month; the year stays the
        // current one.
        actual.set(Calendar.MONTH, month - 1);
        // Targets midnight after the birthday, so the window runs from midnight two days before
        // the birthday until the birthday ends. Example: birthday on day 10 gives day 8 00:00 to
        // day 11 00:00.
        actual.set(Calendar.DAY_OF_MONTH, day + 1);
        actual.set(Calendar.HOUR_OF_DAY, 0);
        actual.set(Calendar.MINUTE, 0);
        actual.set(Calendar.SECOND, 0);
        actual.set(Calendar.MILLISECOND, 0);
        long value = actual.getTimeInMillis();
        long now = System.currentTimeMillis();
        // The three-day span is 259200000 ms, which fits in an int; non-positive month or day
        // always returns false.
        return month > 0 && day > 0 && now < value && now > (value - (3 * 24 * 60 * 60 * 1000));
    }

    /**
     * 计算教育时间差异
     * 
     * @param startTime
     * @param endTime
     */
    public static final String getUserProfileEducationTimeDifference(Context context, int startTime, int endTime) {
        StringBuffer timeAreaBuffer = new StringBuffer();
        // Example: start 2010 and end 0 gives "2010 - " plus the so-far text; start 0 and end 2014
        // gives "2014".
        if (startTime > 0) {
            timeAreaBuffer.append(startTime);
            timeAreaBuffer.append(" - ");
        }
        if (endTime <= 0) {
            timeAreaBuffer.append(context.getString(R.string.text_so_far));
        } else {
            timeAreaBuffer.append(endTime);
        }
        return timeAreaBuffer.toString();
    }

    public static final String getUserProfileExperienceTimeDifference(Context context, int startYear, int startMonth, int endYear,
                                                                      int endMonth){
        StringBuffer buffer = new StringBuffer();
        // Example: 2012, 3, 0, 0 gives "2012-3 - " plus the so-far text; months are not
        // zero-padded.
        if(startYear > 0){
            buffer.append(startYear);
        }
        if(startMonth > 0){
            buffer.append("-").append(startMonth);
        }
        if(buffer.length() > 0){
            buffer.append(" - ");
        }
        // endMonth is ignored when endYear is not positive.
        if(endYear <= 0){
            buffer.append(context.getString(R.string.text_so_far));
        }else{
            buffer.append(endYear);
            if(endMonth > 0){
                buffer.append("-").append(endMonth);
            }
        }
        return buffer.toString();
    }

    public static final String goodDifferenceformat(long lastupdate, String format) {
        synchronized (formatCached) {
            // Each distinct pattern string creates one formatter on first use and keeps it in the
            // map.
            if (formatCached.get(format) == null) {
                formatCached.put(format, new SimpleDateFormat(format));
            }
            return formatCached.get(format).format(new Date(lastupdate));
        }
    }
}
