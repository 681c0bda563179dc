/*
 * Plain bean for a gift with id, name, image, price and a selection mark. It serves both as a
 * catalogue entry and as an entry in the gift income ranking.
 */
package com.dalveto.xiaoquan.model;

/**
 * 礼物（及礼物收入排行的一项）：价格单位为金币；isSelect 为 1 表示在送礼页被选中。
 */
public class QXGift extends QXModel {

    private Long id;//礼物ID
    private String name;//名称
    private String image;//图片
    /**
     * Boxed, so a gift read without a price gives null, and unboxing that null to long throws.
     */
    private Long price;//价格
    /**
     * Defaults to 0, so a newly built gift starts unselected.
     */
    private int isSelect;//是否选中

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }
}
