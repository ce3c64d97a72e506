package com.galrovel.android.sdk.zplayad.web;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ad SDK's ResourceLoader (the SDK is not rebuilt): looks a drawable up by name
 * in the app's own resources.
 */
final class ResourceLoader {

	static Drawable getDrawable(String name, Context context) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0) {
			return null;
		}
		return context.getResources().getDrawable(id);
	}
}
