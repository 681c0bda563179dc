/*
 * Sorts a copy of the list, but first rewrites each item's first letter in place. The items
 * themselves are changed, even though the caller's list keeps its order.
 */
package com.dalveto.xiaoquan.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 把成员列表整理成按首字母分组的顺序：首字母不是 A-Z 的归入 "#"，
 * 按 A-Z 排列，"#" 排在最后，同一字母内按全拼排列。返回排好序的新列表，原列表的顺序不变。
 */
public class ConvertData {

    public static <T extends IAutoConvertLetter> List<T> convert(List<T> list) {
        List<T> result = new ArrayList<>(list);
        for (T item : result) {
            String letter = item.getFirstLetter().toUpperCase();
            // A lower-case "b" becomes "B". A digit, a Chinese character or a string longer than
            // one character, such as "AB", becomes "#".
            item.setFirstLetter(letter.matches("[A-Z]") ? letter : "#");
        }
        Collections.sort(result, new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                String l = lhs.getFirstLetter();
                String r = rhs.getFirstLetter();
                if (!l.equals(r)) {
                    if ("#".equals(l)) {
                        return 1;
                    }
                    if ("#".equals(r)) {
                        return -1;
                    }
                    return l.compareTo(r);
                }
                // Items with the same letter are ordered by full spelling, so ZHANGSAN comes
                // before ZHAOLIU.
                return lhs.getFullLetter().compareTo(rhs.getFullLetter());
            }
        });
        return result;
    }
}
