/*
 * Plain bean for one user in a like, read or sign-up list: id, name and avatar.
 */
package com.dalveto.xiaoquan.model;

/**
 * 点赞、阅读或报名活动的一位用户。
 */
public class QXFavorite extends QXModel {

    /**
     * Boxed Long, so it is null until set; compare ids with equals.
     */
    private Long uid;//用户ID
    private String name;//姓名
    private String image;//头像

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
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
}
