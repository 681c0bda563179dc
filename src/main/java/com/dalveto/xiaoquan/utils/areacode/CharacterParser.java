package com.dalveto.xiaoquan.utils.areacode;

import com.dalveto.xiaoquan.space.activity.Hanyu;

/**
 * Turns Chinese text into pinyin without tones, e.g. "中国" into "zhongguo", for sorting and
 * searching by spelling; other characters are kept as they are. The spelling itself is Hanyu's.
 */
public class CharacterParser {

    private static CharacterParser characterParser = new CharacterParser();

    private final Hanyu hanyu = new Hanyu();

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 把一段文字转成拼音（逐字连写）
     */
    public String getSelling(String chs) {
        return hanyu.getStringPinYin(chs);
    }
}
