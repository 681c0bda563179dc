/*
 * Turns a message timestamp into display text relative to a given now, comparing calendar year and
 * day of year in the device's default time zone. Because now is passed in, the same time can be
 * formatted against any reference moment.
 */
package com.dalveto.xiaoquan.im_utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间的显示文字
 */
public class TimeFormatUtils {

    /**
     * 相对 now 显示 time：当天 "HH:mm"，前一天 "昨天"，同一年 "MM-dd"，更早 "yyyy-MM-dd"。
     * brief 为 false（聊天页的时间条）时，昨天及更早的日期后面再加 " HH:mm"。
     *
     * @param now   当前时间（毫秒）
     * @param time  要显示的时间（毫秒）
     * @param brief true 用于会话列表，只显示日期
     */
    public static String formatTime(long now, long time, boolean brief) {
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(now);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Date date = new Date(time);
        String hourMinute = new SimpleDateFormat("HH:mm", Locale.US).format(date);

        String day;
        if (isSameDay(nowCal, cal)) {
            return hourMinute;
        }
        Calendar yesterday = (Calendar) nowCal.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday is found by moving a copy of now back one day, which also works across a year
        // end. Now on 1 January and a time on 31 December of the year before gives "昨天".
        if (isSameDay(yesterday, cal)) {
            day = "昨天";
        } else if (nowCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            day = new SimpleDateFormat("MM-dd", Locale.US).format(date);
        } else {
            day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        }
        // With brief false, a time yesterday at 09:05 gives "昨天 09:05".
        return brief ? day : day + " " + hourMinute;
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
