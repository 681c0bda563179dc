package com.dalveto.xiaoquan.utils.timepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为日期
 */
public class JudgeDate {

    /**
     * True when the text is a real date in the given pattern (no 2月30日 and the like).
     */
    public static boolean isDate(String str_input, String rDateFormat) {
        if (str_input == null) {
            return false;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(rDateFormat);
        formatter.setLenient(false);
        try {
            formatter.parse(str_input);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
