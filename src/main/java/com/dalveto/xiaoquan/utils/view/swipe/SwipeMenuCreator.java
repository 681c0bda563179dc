/*
 * Single callback through which callers populate a supplied SwipeMenu.
 */
package com.dalveto.xiaoquan.utils.view.swipe;

public interface SwipeMenuCreator {
    /**
     * create menu.
     */
    void create(SwipeMenu menu);
}
