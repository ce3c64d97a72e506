package com.zarddy.widget.wheel.adapters;

import android.content.Context;

/**
 * Stand-in for the scroll wheel library's numeric adapter: the numbers from min to max, or from
 * max down to min when reversed.
 */
public class NumericWheelAdapter {

	private int minValue;
	private int maxValue;
	private boolean reversed;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, boolean reversed) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.reversed = reversed;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItemText(int index) {
		return String.valueOf(reversed ? maxValue - index : minValue + index);
	}
}
