/*
 * Orders members by their sort-letter string: "#" comes after every other value, two "#" compare
 * equal, and all other pairs use String.compareTo.
 */
package com.dalveto.xiaoquan.utils;

import com.dalveto.xiaoquan.model.QXMember;

import java.util.Comparator;

/**
 * 按排序字母（sortLetters）比较成员：字母按 A-Z 排列，"#" 排在最后。
 */
public class PinyinQXmember implements Comparator<QXMember> {

    @Override
    public int compare(QXMember lhs, QXMember rhs) {
        String l = lhs.getSortLetters();
        String r = rhs.getSortLetters();
        if ("#".equals(l)) {
            return "#".equals(r) ? 0 : 1;
        }
        if ("#".equals(r)) {
            return -1;
        }
        return l.compareTo(r);
    }
}
