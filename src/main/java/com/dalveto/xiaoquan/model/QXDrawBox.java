/*
 * Plain bean shared by two uses, a box attached to a post and a single draw record. In each use
 * only that use's fields are filled and the rest stay null; the getters and setters carry no
 * logic.
 */
package com.dalveto.xiaoquan.model;

/**
 * 拼手气宝箱。作为帖子的 boxInfo 时带 id、followFlag、time（结束时间）；
 * 作为抽签记录时带抽签人的 name、image、抽中时间 time 和抽中的签 ballotType（从 1 起，对应宝箱 ballotArr 的下标加 1）。
 */
public class QXDrawBox extends QXModel {

    private String id;//宝箱ID
    private String followFlag;//"1" 需要关注圈子才能参加
    private String time;//时间 yyyy-MM-dd HH:mm:ss
    private String name;//抽签人姓名
    private String image;//抽签人头像
    /**
     * This is an int, so it reads 0 when unset, as in the box-info use. Draw records count from 1,
     * so ballotType 3 matches ballotArr[2].
     */
    private int ballotType;//抽中的签

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFollowFlag() {
        return followFlag;
    }

    public void setFollowFlag(String followFlag) {
        this.followFlag = followFlag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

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

    public int getBallotType() {
        return ballotType;
    }

    public void setBallotType(int ballotType) {
        this.ballotType = ballotType;
    }
}
