package com.drarolin.android.chs.view.timepick;

/**
 * Reports when a wheel scroll starts and ends. The annotation silences unused-declaration
 * warnings.
 */
@SuppressWarnings("UnusedDeclaration")
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view       
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);

}
