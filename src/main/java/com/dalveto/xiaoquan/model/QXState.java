/*
 * Plain bean for a province or state: its name and the names of its cities.
 */
package com.dalveto.xiaoquan.model;

/**
 * 国家下的一个省（州），son 是它下面的城市，没有城市时为 null。
 */
public class QXState extends QXModel {

    private String name;//名称
    private String[] son;//城市

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the held array itself, so callers must null-check it, and changes made to it change
     * this state.
     */
    public String[] getSon() {
        return son;
    }

    public void setSon(String[] son) {
        this.son = son;
    }
}
