/*
 * A TextView that always reports focus, so single-line marquee text scrolls without real focus,
 * and that builds the styled gift line and the count text from spans.
 */
package com.dalveto.xiaoquan.im_view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class GiftAnimTextView extends TextView {

    public GiftAnimTextView(Context context) {
        super(context);
    }

    public GiftAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TextView runs a marquee only for a focused or selected view; returning true lets every
     * instance scroll.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    public void setGiftContentText(String sendName, String receiveName, String giftName){
        // Span offsets assume this exact format: single spaces and a two-character verb. Example:
        // names "Al" and "Bo" with gift "香槟" give a sender span of 0–2, verb 3–5, receiver 6–8 and
        // gift 9–11. A null name throws on length().
        String showText = String.format("%s 送给 %s %s", sendName, receiveName, giftName);
        SpannableString spannableString = new SpannableString(showText);
        int startIndex = 0;
        int endIndex = sendName.length();
        // With dip set to true, sizes are in dp: the names are 14 dp in yellow, and the verb and
        // gift are 12 dp in white.
        spannableString.setSpan(new AbsoluteSizeSpan(14, true) , startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fffc00")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = endIndex + 1;
        endIndex = startIndex + 2;
        spannableString.setSpan(new AbsoluteSizeSpan(12, true) , startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = endIndex + 1;
        endIndex = startIndex + receiveName.length();
        spannableString.setSpan(new AbsoluteSizeSpan(14, true) , startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fffc00")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = endIndex + 1;
        endIndex = startIndex + giftName.length();
        spannableString.setSpan(new AbsoluteSizeSpan(12, true) , startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.setText(spannableString);
    }


    public void setGiftNumText(String giftNum){
        // Example: "3" becomes "x3", with the x at 12 dp, the digits at 16 dp and the whole text
        // in yellow; a null count becomes "xnull".
        String showText = String.format("x%s", giftNum);
        SpannableString spannableString = new SpannableString(showText);
        spannableString.setSpan(new AbsoluteSizeSpan(12, true) , 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true) , 1, showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fffc00")), 0, showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.setText(spannableString);
    }
}
