package com.dalveto.xiaoquan.utils.WheelWeidget;

/**
 * Wheel scrolled listener interface. <p> The onScrollingStarted() method is
 * called when the wheel start scrolling, and the onScrollingFinished() method
 * is called when the wheel has just ended scrolling.
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
