/*
 * Supplies StartActivitySingle, through the getMainIntent override, with the screen to open next.
 */
package com.landelor;

import android.content.Intent;

import com.mineto.activity.StartActivitySingle;

/** The launcher: the splash of StartActivitySingle, leading to the exam guide. */
public class StartActivity extends StartActivitySingle {

	@Override
	protected Intent getMainIntent() {
		return new Intent(this, ExamStartGuide.class);
	}
}
