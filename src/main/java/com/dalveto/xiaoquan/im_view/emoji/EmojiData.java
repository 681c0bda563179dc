/*
 * Supplies the fixed, ordered list of emoji for the emoji panel. EmojiconPanel.initData passes
 * DATA to EmojiconPagerAdapter, which cuts it into pages of 23 in array order, so the order of
 * entries here is the order on screen. The class is package-private, so only code in this package
 * can reach the array. The final modifier fixes only the array reference: its slots can still be
 * reassigned, and every panel reads the same shared instance.
 */
package com.dalveto.xiaoquan.im_view.emoji;

import com.rockerhieu.emojicon.emoji.Emojicon;

// Emoji 资源
class EmojiData {
    /**
     * 89 entries, split 23 per page: ceil(89 / 23) = 4 pages. Pages 0 to 2 are full, and page 3
     * holds entries 69 to 88 (20 emoji), so its grid shows blank cells at positions 20 to 22
     * before the delete cell at 23. Values above 0xFFFF cannot fit in a Java char, so those
     * entries use fromCodePoint; the entries built with fromChar lie in the 16-bit range. The page
     * count and dot indicator are derived from DATA.length, so adding or removing entries updates
     * them.
     */
    public static final Emojicon[] DATA = {
            Emojicon.fromCodePoint(0x1F604), Emojicon.fromCodePoint(0x1F603),
            Emojicon.fromCodePoint(0x1F600), Emojicon.fromCodePoint(0x1F60A),
            Emojicon.fromChar('\u263A'), Emojicon.fromCodePoint(0x1F609),
            Emojicon.fromCodePoint(0x1F60D), Emojicon.fromCodePoint(0x1F618),
            Emojicon.fromCodePoint(0x1F61A), Emojicon.fromCodePoint(0x1F617),
            Emojicon.fromCodePoint(0x1F619), Emojicon.fromCodePoint(0x1F61C),
            Emojicon.fromCodePoint(0x1F61D), Emojicon.fromCodePoint(0x1F61B),
            Emojicon.fromCodePoint(0x1F633), Emojicon.fromCodePoint(0x1F601),
            Emojicon.fromCodePoint(0x1F614), Emojicon.fromCodePoint(0x1F60C),
            Emojicon.fromCodePoint(0x1F612), Emojicon.fromCodePoint(0x1F61E),
            Emojicon.fromCodePoint(0x1F623), Emojicon.fromCodePoint(0x1F622),
            Emojicon.fromCodePoint(0x1F602), Emojicon.fromCodePoint(0x1F62D),
            Emojicon.fromCodePoint(0x1F62A), Emojicon.fromCodePoint(0x1F625),
            Emojicon.fromCodePoint(0x1F630), Emojicon.fromCodePoint(0x1F605),
            Emojicon.fromCodePoint(0x1F613), Emojicon.fromCodePoint(0x1F629),
            Emojicon.fromCodePoint(0x1F62B), Emojicon.fromCodePoint(0x1F628),
            Emojicon.fromCodePoint(0x1F631), Emojicon.fromCodePoint(0x1F620),
            Emojicon.fromCodePoint(0x1F621), Emojicon.fromCodePoint(0x1F624),
            Emojicon.fromCodePoint(0x1F616), Emojicon.fromCodePoint(0x1F606),
            Emojicon.fromCodePoint(0x1F60B), Emojicon.fromCodePoint(0x1F637),
            Emojicon.fromCodePoint(0x1F60E), Emojicon.fromCodePoint(0x1F634),
            Emojicon.fromCodePoint(0x1F635), Emojicon.fromCodePoint(0x1F632),
            Emojicon.fromCodePoint(0x1F61F), Emojicon.fromCodePoint(0x1F626),
            Emojicon.fromCodePoint(0x1F627), Emojicon.fromCodePoint(0x1F608),
            Emojicon.fromCodePoint(0x1F47F), Emojicon.fromCodePoint(0x1F62E),
            Emojicon.fromCodePoint(0x1F62C), Emojicon.fromCodePoint(0x1F610),
            Emojicon.fromCodePoint(0x1F615), Emojicon.fromCodePoint(0x1F62F),
            Emojicon.fromCodePoint(0x1F636), Emojicon.fromCodePoint(0x1F607),
            Emojicon.fromCodePoint(0x1F60F), Emojicon.fromCodePoint(0x1F611),
            Emojicon.fromCodePoint(0x1F638), Emojicon.fromCodePoint(0x1F63B),
            Emojicon.fromCodePoint(0x1F63D), Emojicon.fromCodePoint(0x1F63C),
            Emojicon.fromCodePoint(0x1F640), Emojicon.fromCodePoint(0x1F63F),
            Emojicon.fromCodePoint(0x1F639), Emojicon.fromCodePoint(0x1F63E),
            Emojicon.fromCodePoint(0x1F479), Emojicon.fromCodePoint(0x1F440),
            Emojicon.fromCodePoint(0x1F443), Emojicon.fromCodePoint(0x1F445),
            Emojicon.fromCodePoint(0x1F444), Emojicon.fromCodePoint(0x1F44D),
            Emojicon.fromCodePoint(0x1F44E), Emojicon.fromCodePoint(0x1F44C),
            Emojicon.fromCodePoint(0x1F44A), Emojicon.fromChar('\u270A'),
            Emojicon.fromChar('\u270C'), Emojicon.fromCodePoint(0x1F44B),
            Emojicon.fromChar('\u270B'), Emojicon.fromCodePoint(0x1F450),
            Emojicon.fromCodePoint(0x1F446), Emojicon.fromCodePoint(0x1F447),
            Emojicon.fromCodePoint(0x1F449), Emojicon.fromCodePoint(0x1F448),
            Emojicon.fromCodePoint(0x1F64C), Emojicon.fromCodePoint(0x1F64F),
            Emojicon.fromChar('\u261D'), Emojicon.fromCodePoint(0x1F44F),
            Emojicon.fromCodePoint(0x1F4AA),
    };
}
