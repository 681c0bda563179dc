package com.dalveto.xiaoquan.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示帖子内容中的 @ 和网址。发帖时 @ 成员写成 &lt;a href='uid:123'&gt;@姓名&lt;/a&gt;，
 * 显示时换成高亮的 "@姓名"，点击交给 listener.atClick(uid)；网址高亮，点击交给 listener.linkCilck(url)。
 * listener 为 null 时只高亮。点击需要 TextView 设置了 LinkMovementMethod（由调用方设置）。
 */
public class AtLinkText {

    public interface TextClickListener {
        void atClick(String uid);

        void linkCilck(String url);
    }

    private static final Pattern AT_PATTERN = Pattern.compile("<a href=['\"]uid:(\\d+)['\"]>(@[^<]*)</a>");
    private static final Pattern LINK_PATTERN = Pattern.compile("(https?://|www\\.)[^\\s<>\"]+");

    /**
     * 发帖时把文字中的 "@姓名" 换成 &lt;a href='uid:ID'&gt;@姓名&lt;/a&gt;。每个 "@" 处取名字最长的成员，
     * 所以 "@小刚刚" 不会被当成 "@小刚" 加一个 "刚"。
     */
    public static String toMarkup(String text, List<QXMember> members) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            QXMember match = null;
            if (text.charAt(i) == '@') {
                for (QXMember member : members) {
                    String name = member.getName();
                    if (text.startsWith(name, i + 1)
                            && (match == null || name.length() > match.getName().length())) {
                        match = member;
                    }
                }
            }
            if (match == null) {
                out.append(text.charAt(i));
                i++;
            } else {
                out.append("<a href='uid:").append(match.getId().intValue()).append("'>@").append(match.getName()).append("</a>");
                i += 1 + match.getName().length();
            }
        }
        return out.toString();
    }

    public AtLinkText(Context context, TextView textView, String content, final TextClickListener listener) {
        final int color = context.getResources().getColor(R.color.at_color);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String text = content == null ? "" : content;
        Matcher at = AT_PATTERN.matcher(text);
        int last = 0;
        while (at.find()) {
            builder.append(text, last, at.start());
            final String uid = at.group(1);
            int start = builder.length();
            builder.append(at.group(2));
            builder.setSpan(new ColorClickSpan(color) {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.atClick(uid);
                    }
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = at.end();
        }
        builder.append(text, last, text.length());

        Matcher link = LINK_PATTERN.matcher(builder.toString());
        while (link.find()) {
            // 落在 @ 里的网址不再处理
            if (builder.getSpans(link.start(), link.end(), ColorClickSpan.class).length > 0) {
                continue;
            }
            final String url = link.group().startsWith("www.") ? "http://" + link.group() : link.group();
            builder.setSpan(new ColorClickSpan(color) {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.linkCilck(url);
                    }
                }
            }, link.start(), link.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
    }

    /**
     * 把内容中的 @ 标记换成纯文本 "@姓名"，用于摘要等不需要点击的地方
     */
    public static String replaceAt(String content) {
        return AT_PATTERN.matcher(content).replaceAll("$2");
    }

    private abstract static class ColorClickSpan extends ClickableSpan {
        private final int color;

        ColorClickSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
