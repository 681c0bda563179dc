package com.dalveto.xiaoquan.utils.timepicker;

/**
 * Notified when a wheel starts and stops scrolling, separately from changes of the current item.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
   void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
   void onScrollingFinished(WheelView wheel);
}
