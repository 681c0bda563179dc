/*
 * Formats dates, times, money and numbers for display, and turns date labels into Unix seconds.
 * Most methods parse a "yyyy-MM-dd HH:mm:ss" string or a year-month label with a fresh
 * SimpleDateFormat. The two ThreadLocal formatters give each thread its own instance, because
 * SimpleDateFormat keeps mutable state. Most parse failures are caught and mapped to a fallback:
 * an empty string, null, a fixed value or the current time.
 */
package com.dalveto.xiaoquan.utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class StringUtil {

    /**
     * Date-only parser used by getBirthday.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * Full date-time parser used by getJoinTime.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater1 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };






    /**
     *  修改时间格式
     */
    public static String dataFormat(String timeStr){
        // The closer the time is to now, the shorter the form. A different calendar year gives
        // yyyy/MM/dd, and an earlier day of this year gives MM/dd HH:mm. The same day, or a later
        // day this year, gives HH:mm. Input that does not parse returns "".
        String timeRecord="";
        Date now=new Date();
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);//输入时间的格式
        try {
            Date date=dateFormat.parse(timeStr);
            Calendar oldCalendar = Calendar.getInstance();
            oldCalendar.setTime(date);
            Calendar nowCalendar = Calendar.getInstance();
            if(nowCalendar.get(Calendar.YEAR)-oldCalendar.get(Calendar.YEAR) != 0){
                dateFormat=new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                timeRecord=dateFormat.format(date);
            }else if((nowCalendar.get(Calendar.DAY_OF_YEAR) - oldCalendar.get(Calendar.DAY_OF_YEAR)) > 0){
                dateFormat=new SimpleDateFormat("MM/dd HH:mm", Locale.US);
                timeRecord=dateFormat.format(date);
            }else{
                dateFormat=new SimpleDateFormat("HH:mm", Locale.US);
                timeRecord=dateFormat.format(date);
            }

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return timeRecord;
    }

    /**
     * Returns the whole hours until timeStr as a string, capped at "48". Past or current times
     * give "-1", and null, empty or unparseable input gives "48".
     */
    public static String compareData(String timeStr){
        String timeRecord="";
        if(timeStr == null || "".equals(timeStr)){
            return "48";
        }
        try {
            Date now=new Date();
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);//输入时间的格式
            Date endData=dateFormat.parse(timeStr);
            // 2*24*60*60*1000 is 172,800,000 ms, well inside int range. Exactly 48 hours ahead
            // falls to the next branch and still yields "48".
            if(endData.getTime()-now.getTime()>2*24*60*60*1000){
                timeRecord ="48";
            }else if(endData.getTime()-now.getTime()>0) {
                // Integer division truncates: 5 h 59 min ahead is 21,540,000 ms, which becomes
                // "5".
                timeRecord = String.valueOf((endData.getTime() - now.getTime()) / 1000 / 60 / 60);
            }else {
                timeRecord = "-1";
            }
        }catch (ParseException e) {
            timeRecord ="48";
            e.printStackTrace();
        }
        return timeRecord;
    }

    /**
     * Same year and day rules as dataFormat, except that earlier days this year show only MM/dd,
     * without the time.
     */
    public static String msgDataFormat(String timeStr){
        String timeRecord="";
        Date now=new Date();
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);//输入时间的格式
        try {
            Date date=dateFormat.parse(timeStr);
            Calendar oldCalendar = Calendar.getInstance();
            oldCalendar.setTime(date);
            Calendar nowCalendar = Calendar.getInstance();
            if(nowCalendar.get(Calendar.YEAR)-oldCalendar.get(Calendar.YEAR) != 0){
                dateFormat=new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                timeRecord=dateFormat.format(date);
            }else if((nowCalendar.get(Calendar.DAY_OF_YEAR) - oldCalendar.get(Calendar.DAY_OF_YEAR)) > 0){
                dateFormat=new SimpleDateFormat("MM/dd", Locale.US);
                timeRecord=dateFormat.format(date);
            }else{
                dateFormat=new SimpleDateFormat("HH:mm", Locale.US);
                timeRecord=dateFormat.format(date);
            }

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return timeRecord;
    }

    /**
     * Round-trips through yyyy-MM-dd, so the output is zero-padded and any trailing text such as a
     * time is dropped, because parse reads only the leading part. Unparseable input gives "".
     */
    public static String getBaseFormat(String timeStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = null;
        String times = "";
        try {
            date = dateFormat.parse(timeStr);
        } catch (ParseException e) {
            return times;
        }

        times = dateFormat.format(date);

        return  times;
    }

    /**
     * Returns the month and day without padding, each followed by its unit character, or null when
     * the date does not parse.
     */
    public static String getBirthday(String timeStr) {
        String tiemStr = null;
        try {
            Date mPublishData = dateFormater.get().parse(timeStr);
            if (mPublishData == null) {
                return "";
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mPublishData);
            // Calendar.MONTH counts from 0, so 1 is added for display.
            int mMonth = calendar.get(Calendar.MONTH)+1;
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            tiemStr = mMonth + "月"  + mDay + "日";
            return tiemStr;
        } catch (ParseException e) {
        }

        return tiemStr;
    }

    /**
     * Same idea with the year included, read from a full date-time string; returns null on a parse
     * failure.
     */
    public static String getJoinTime(String timeStr) {
        String tiemStr = null;
        try {
            Date mPublishData = dateFormater1.get().parse(timeStr);
            if (mPublishData != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mPublishData);
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH)+1;
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                tiemStr = mYear+ "年"+ mMonth + "月" + mDay + "日";
            }
        } catch (ParseException e) {
        }

        return tiemStr;
    }



    /**
     * A null amount gives "￥0". Otherwise the device's default locale decides the currency symbol
     * and grouping.
     */
    public static final String rmbFormat(Double money) {

        if (money == null) {
            return "￥0";
        }

        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        String moneyString = numberFormat.format(money);

        return moneyString;
    }

    /**
     * Reformats yyyy-MM-dd HH:mm:ss as yyyy/MM/dd HH:mm; null, empty or unparseable input gives
     * "".
     */
    public static final String dataWrapFormat(String time) {
        if(time == null || "".equals(time)) {
            return "";
        }
        Date date = null;
        String timeString = "";
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            date=dateFormat.parse(time);
            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        } catch (ParseException e) {
            e.printStackTrace();
            return timeString;
        }

        timeString = dateFormat.format(date);

        return timeString;
    }

    public static String decimalFormat(Long value) {

        if (value == null) {
            return "0";
        }

        // Groups thousands with no decimals, so 1234567 becomes "1,234,567"; the separator follows
        // the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        return decimalFormat.format(value);
    }






    public static int getYear() {
        Calendar c = Calendar.getInstance();//当前日期
        int year = c.get(Calendar.YEAR);//年
        return year;
    }

    public static int getMonth() {
        Calendar c = Calendar.getInstance();//当前日期
        int month = c.get(Calendar.MONTH)+1;//月
        return month;
    }

    public static int getDay() {
        Calendar c = Calendar.getInstance();//当前日期
        int day = c.get(Calendar.DATE);//日
        return day;
    }

    public static String getTimestamp(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        Date date = new Date();
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing fails, date still holds the current time, so the result is now in Unix
        // seconds. Otherwise it is the start of the given month in the default time zone.
        return date.getTime()/1000+"";
    }

    public static long getTimesTamp(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
        Date date = new Date();
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Same fallback to the current time on a parse failure; the result is in Unix seconds.
        return date.getTime()/1000;
    }

    // 返回给定月份的天数
    public static int printfWeeks(String date) throws Exception {
//        给出String类型的时间
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
        // Parse errors are thrown to the caller. The parsed date falls on day 1, and
        // getActualMaximum then gives 28 to 31, for example 29 for February of a leap year.
        Date date1 = dateFormat.parse(date);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date1);
        int last = calendar.getActualMaximum(Calendar.DATE);
        return  last;
    }

    public static String getPhoneNumTamp(String phonenum){
        // Only 11-character input is split 3-4-4, so "abcdefghijk" becomes "abc-defg-hijk";
        // anything else, including null, gives "".
        if(phonenum!=null && phonenum.length()==11){
            return phonenum.substring(0,3)+"-"+phonenum.substring(3,7)+"-"+phonenum.substring(7,phonenum.length());
        }else{
            return "";
        }
    }

    public static String getDecimalFormat(String msg){
        String temp = "0.00";
        if(msg !=null){
            try {
                DecimalFormat nDecimalFormat = new DecimalFormat("#.00");
                float floattemp = Float.parseFloat(msg);
                // "#.00" keeps two decimals but no integer zero, so 0.5 formats as ".50" and -0.5
                // as "-.50", and the branches below add the zero back. Non-numeric input leaves
                // "0.00".
                temp = nDecimalFormat.format(floattemp);
                if(temp.startsWith(".")){
                    temp = "0"+temp;
                }else if(temp.startsWith("-.")){
                    temp = "-0"+temp.substring(1);
                }
            }catch (Exception e){

            }
        }

        return  temp;
    }

    //把Unix时间戳转换成时间
    public String TimeStamp2Date(String timestampString){
        // The input is Unix seconds, multiplied by 1000 to get milliseconds for Date. Formatting
        // uses the default time zone, and non-numeric input throws NumberFormatException.
        Long timestamp = Long.parseLong(timestampString) * 1000;
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));
        return date;
    }

    public static String convertZEROWhenNull(String value){

        if(value == null || "".equals(value)){
            return "0";
        }

        return value;
    }

    //获得当前日期前30天的时间戳
    public static String getThirtyDayBeforeTime(){
        Calendar theCa = Calendar.getInstance();
        theCa.setTime(new Date());
        // Subtracts 30 calendar days from now, keeping the time of day, and returns Unix seconds.
        theCa.add(Calendar.DATE, -30);
        Date date = theCa.getTime();
        return String.valueOf(date.getTime() / 1000);
    }

    public static String getTimeDatetamp(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date();
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Falls back to the current time when the day label does not parse.
        return date.getTime()/1000+"";
    }
}
