/*
 * Plain bean for one vote option: its text and its position.
 */
package com.dalveto.xiaoquan.model;

/**
 * 投票的一个选项，order 为选项的顺序（从 0 起）。
 */
public class QXVoteOption extends QXModel {

    private String name;//选项内容
    /**
     * An int, so an option whose order was never set reads 0 and sits first.
     */
    private int order;//顺序

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
