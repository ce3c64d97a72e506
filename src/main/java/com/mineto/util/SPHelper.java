/*
 * commit writes synchronously, so the value is stored by the time putSpValue returns.
 */
package com.mineto.util;

import android.content.Context;

/**
 * Writes the "user_info" preferences.
 */
public class SPHelper {

	public static void putSpValue(Context context, String key, boolean value) {
		context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}
}
