/*
 * Checks resident ID numbers given as strings. verify normalizes the input and picks the 18- or
 * 15-digit form by regular expression. It then requires isProvince on the first two digits and
 * isBirthday on the embedded date; for 18 digits it also requires the last character to equal
 * checkCode's weighted-sum result. The helpers are static and keep no state.
 */
package com.dalveto.xiaoquan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号码校验（GB 11643-1999）：18 位号码校验省份代码、出生日期和末位校验码，
 * 15 位旧号码校验省份代码和出生日期。
 */
public class IDCard {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
            + "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    /**
     * @return 号码有效时为 true；末位 X 不分大小写
     */
    public boolean verify(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Trimming and upper-casing let surrounding spaces and a lowercase final x pass the
        // patterns below.
        String id = idCard.trim().toUpperCase(Locale.US);
        if (id.matches("\\d{17}[0-9X]")) {
            return isProvince(id) && isBirthday(id.substring(6, 14)) && id.charAt(17) == checkCode(id);
        }
        if (id.matches("\\d{15}")) {
            // The 15-digit form holds a two-digit year, so the digits "800101" become "19800101"
            // before the date check.
            return isProvince(id) && isBirthday("19" + id.substring(6, 12));
        }
        return false;
    }

    private static boolean isProvince(String id) {
        // The key and every listed code are wrapped in commas, so only a whole code matches, never
        // a digit pair spanning two neighbouring codes.
        return PROVINCES.contains("," + id.substring(0, 2) + ",");
    }

    /**
     * yyyyMMdd 是真实存在的日期，且在 1900 年之后、不晚于今天
     */
    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects impossible dates such as month 13 or day 32 instead of
        // rolling them into a later month or year.
        format.setLenient(false);
        try {
            Date birthday = format.parse(yyyyMMdd);
            return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !birthday.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private static char checkCode(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The regex in verify has already ensured the first 17 characters are digits, so
            // subtracting '0' gives 0 to 9.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 is 0 to 10, one index per entry of CHECK_CODES; for example, a sum of 13 gives
        // index 2 and 'X'.
        return CHECK_CODES[sum % 11];
    }
}
