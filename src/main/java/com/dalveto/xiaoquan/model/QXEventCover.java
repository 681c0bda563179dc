/*
 * Plain bean for one event cover image: its address and its size text.
 */
package com.dalveto.xiaoquan.model;

/**
 * 活动的一张封面图：图片地址和尺寸（"宽_高"）。
 */
public class QXEventCover extends QXModel {

    private String image;//图片地址
    /**
     * Same "width_height" text that NewPostActivity.getImageSize builds, e.g. "640_480".
     */
    private String size;//尺寸 宽_高

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
