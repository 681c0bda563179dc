/*
 * Serializable holder for one withdrawal record, filled by fastjson from the "list" array in the
 * history screen; both values stay as strings.
 */
package com.dalveto.xiaoquan.me.activity;

import java.io.Serializable;

final class XQCashOutRecord implements Serializable {
    private String yuanbao;
    private String time;

    public String getYuanbao() {
        return yuanbao;
    }

    public void setYuanbao(String yuanbao) {
        this.yuanbao = yuanbao;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
