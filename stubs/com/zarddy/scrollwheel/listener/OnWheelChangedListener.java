package com.zarddy.scrollwheel.listener;

import com.zarddy.scrollwheel.WheelView;

/** Stand-in for the scroll wheel library: told when the current item changes. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
