/*
 * Plain data holder for one gift-sending record, with a getter and a setter per field and no logic
 * between them. Every field is a String, counts and shares included, so any arithmetic on gain,
 * giftCount or ratio needs parsing by the caller.
 */
package com.dalveto.xiaoquan.model;

/**
 * 一次送礼的记录。gain（收礼人抽成后得到的金元宝）和 giftCount 为整数文字，ratio 为圈主抽成比例。
 */
public class GiftPurchaseRecord extends QXModel {

    private String spaceName;//圈子名称
    private String time;//时间
    private String senderName;//送礼人姓名
    private String senderImage;//送礼人头像
    /**
     * The receiver is held only as an id string; unlike the sender, no name or image is kept for
     * the receiver.
     */
    private String receiverId;//收礼人ID
    private String giftName;//礼物名称
    private String giftImage;//礼物图片
    private String giftCount;//礼物数量
    /**
     * The setters store whatever text they get; nothing here checks that it is numeric.
     */
    private String gain;//收礼人所得
    /**
     * Stored as given; this class fixes no format for the ratio, so read it the way its producer
     * writes it.
     */
    private String ratio;//抽成比例

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public void setSenderImage(String senderImage) {
        this.senderImage = senderImage;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public String getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(String giftCount) {
        this.giftCount = giftCount;
    }

    public String getGain() {
        return gain;
    }

    public void setGain(String gain) {
        this.gain = gain;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }
}
