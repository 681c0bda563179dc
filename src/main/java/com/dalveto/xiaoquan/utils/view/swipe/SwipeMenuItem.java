/*
 * Holds the settings of one menu button, which SwipeMenuListView reads when it builds a TextView
 * for that button. The width is the button's layout width in pixels and is summed into the row's
 * menu width. A title size of 0 or less leaves the TextView's default size.
 */
package com.dalveto.xiaoquan.utils.view.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: its title, title colour and size (sp), background and width (px).
 */
public class SwipeMenuItem {

    /**
     * Kept only so setBackground(int) can resolve a resource id.
     */
    private Context mContext;
    private String title;
    private int titleColor;
    private int titleSize;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Background from a drawable or colour resource.
     */
    public void setBackground(int resId) {
        // The drawable is resolved when this is called, not when the button is built.
        this.background = mContext.getResources().getDrawable(resId);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
