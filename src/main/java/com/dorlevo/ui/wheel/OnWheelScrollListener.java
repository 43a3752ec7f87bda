package com.dorlevo.ui.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted(WheelView) is to be invoked when wheel scrolling starts,
 * the onScrollingFinished(WheelView) is to be invoked when wheel scrolling ends
 */

public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when wheel scrolling starts
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when wheel scrolling ends
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
