/*
 * Plain bean for one box grab: who grabbed, the coins won, the best-luck mark and the time, all as
 * text.
 */
package com.dalveto.xiaoquan.model;

/**
 * 抢宝箱的一条记录。isBest 为 "1" 表示手气最佳。
 */
public class QXRobBoxRecord extends QXModel {

    private String name;//姓名
    private String image;//头像
    /**
     * The coin amount is text; parse it before adding up grabs.
     */
    private String gold;//抢到的金币
    /**
     * Compare with "1".equals(isBest); any other value, null included, means not the best.
     */
    private String isBest;//手气最佳
    private String time;//时间 yyyy-MM-dd HH:mm:ss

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

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getIsBest() {
        return isBest;
    }

    public void setIsBest(String isBest) {
        this.isBest = isBest;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
