/*
 * Obtains the UncaughtExcHandler singleton with the application context as the application process
 * starts.
 */
package com.mineto.activity;

import android.app.Application;

import com.mineto.util.UncaughtExcHandler;

public class MineToApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		UncaughtExcHandler.getInstance(getApplicationContext());
	}
}
