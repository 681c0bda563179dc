/*
 * Plain bean for one entry of the treasure-box ranking: a member's name and avatar, with the
 * received and sent coin totals kept as text.
 */
package com.dalveto.xiaoquan.model;

/**
 * 宝箱排行的一项：成员抢到或发出的金币总数。
 */
public class QXRobBoxHistoryRecord extends QXModel {

    private String name;//姓名
    private String image;//头像
    /**
     * Stored as text, so parse before sorting numerically; compared as strings, "90" sorts after
     * "100".
     */
    private String receiveTotalAmount;//抢到的金币总数
    private String sendTotalAmount;//发出的金币总数

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getReceiveTotalAmount() {
        return receiveTotalAmount;
    }

    public void setReceiveTotalAmount(String receiveTotalAmount) {
        this.receiveTotalAmount = receiveTotalAmount;
    }

    public String getSendTotalAmount() {
        return sendTotalAmount;
    }

    public void setSendTotalAmount(String sendTotalAmount) {
        this.sendTotalAmount = sendTotalAmount;
    }
}
