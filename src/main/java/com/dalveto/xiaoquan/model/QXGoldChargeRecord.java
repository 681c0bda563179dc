/*
 * Plain bean for one coin income or spending entry: amount, description, time and type code, all
 * as text.
 */
package com.dalveto.xiaoquan.model;

/**
 * 金币收支记录。coin 为整数文字，支出以 "-" 开头；type 为记录类型代码（"1" 金币充值等）。
 */
public class QXGoldChargeRecord extends QXModel {

    /**
     * The sign is part of the text, e.g. "-50" for spending 50 and "50" for income, so parse the
     * value with its sign kept.
     */
    private String coin;//金币数
    private String content;//说明
    private String time;//时间
    /**
     * Compare codes as strings, e.g. "1".equals(type).
     */
    private String type;//类型

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
