package com.dalveto.xiaoquan.utils.timepicker;

/**
 * Provides the items shown by a wheel.
 */
public interface WheelAdapter {

    /**
     * Total number of items the wheel offers.
     */
    public int getItemsCount();

    /**
     * Text of the item at the given position.
     */
    public String getItem(int index);
    
    /**
     * 
     * @return the maximum length of item
     */
    public int getMaximumLength();
}
