/*
 * Upper-cases whatever Hanyu.getStringPinYin returns for the name, building a new Hanyu on every
 * call.
 */
package com.dalveto.xiaoquan.utils;

import com.dalveto.xiaoquan.space.activity.Hanyu;

/**
 * 姓名的全拼（大写），用于成员按字母分组排序，例如 "张三" 得到 "ZHANGSAN"。
 */
public class ChineseToSpell {

    public static String getFullSpell(String name) {
        return new Hanyu().getStringPinYin(name).toUpperCase();
    }
}
