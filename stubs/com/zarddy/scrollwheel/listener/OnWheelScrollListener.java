package com.zarddy.scrollwheel.listener;

import com.zarddy.scrollwheel.WheelView;

/** Stand-in for the scroll wheel library: told when a scroll starts and ends. */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
