/*
 * Plain bean for one draw-lot entry: the lot text and how many copies of it there are.
 */
package com.dalveto.xiaoquan.space.activity;

/**
 * 拼手气的一项：签的内容和份数。发拼手气时以 {"content": ..., "count": ...} 发给服务器。
 */
public class DrawLotInfo {

    /**
     * Null until set; nothing here rejects an empty lot.
     */
    private String content;
    /** 份数（整数文字），新建的一项为 1 份 */
    private String count = "1";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
