package com.dalveto.xiaoquan.im_view;

import com.dalveto.xiaoquan.utils.IMDataHelper;

import java.util.Comparator;

/**
 * Orders space members by index letter, A to Z, with "#" (names not starting with a letter) last.
 */
public class PinyinComparator implements Comparator<IMDataHelper.MemberInfo> {

    @Override
    public int compare(IMDataHelper.MemberInfo o1, IMDataHelper.MemberInfo o2) {
        if (o1.sortLetters.equals(o2.sortLetters)) {
            return 0;
        }
        if (o1.sortLetters.equals("#")) {
            return 1;
        }
        if (o2.sortLetters.equals("#")) {
            return -1;
        }
        return o1.sortLetters.compareTo(o2.sortLetters);
    }
}
