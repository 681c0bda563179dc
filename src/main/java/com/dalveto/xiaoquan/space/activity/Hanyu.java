/*
 * Converts a string to pinyin run by run. Each stretch of characters in the Han range goes as a
 * whole to one shared ICU Transliterator, spaces are stripped from the result, and all other
 * characters are copied one by one.
 */
package com.dalveto.xiaoquan.space.activity;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音，用于成员按拼音首字母排序。
 * 汉字按姓名读音转成不带声调的小写拼音，音节之间不留空格；其他字符原样保留。
 * 例如 "单田芳" 得到 "shantianfang"，"Tom张" 得到 "Tomzhang"。
 */
public class Hanyu {

    /**
     * Built on first use and shared by all instances, so it is created only once.
     */
    private static Transliterator transliterator;

    /**
     * Synchronized because the shared transliterator is both created lazily and used here; two
     * threads can neither build it twice nor use it at the same time.
     */
    private static synchronized String toLatin(String han) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Lower");
        }
        return transliterator.transliterate(han);
    }

    /**
     * A null str throws on length(), and "" returns "".
     */
    public String getStringPinYin(String str) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            if (isHan(str.charAt(i))) {
                // 连续的一段汉字一起转换，姓名的多音字按姓氏读音
                int end = i;
                while (end < str.length() && isHan(str.charAt(end))) {
                    end++;
                }
                // Removes the spaces the transliterator puts between syllables, so a name's
                // syllables come out joined.
                builder.append(toLatin(str.substring(i, end)).replace(" ", ""));
                i = end;
            } else {
                builder.append(str.charAt(i));
                i++;
            }
        }
        return builder.toString();
    }

    /**
     * Characters from U+4E00 to U+9FA5 inclusive count as Han. Anything past U+9FA5, or in other
     * CJK blocks, is copied unchanged.
     */
    private static boolean isHan(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }
}
