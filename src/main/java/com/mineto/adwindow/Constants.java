/*
 * Reads online parameters through Controller to decide two things. It checks whether this build's
 * channel is listed as ad-free, and it picks the share text for each share target, falling back to
 * a packaged string when the parameter is empty.
 */
package com.mineto.adwindow;

import android.content.Context;
import android.text.TextUtils;

import com.mineto.database.Controller;
import com.mineto.util.DeviceInfo;

public class Constants {
	// 在线参数：去广告渠道列表，用";"或","分隔
	private static final String KEY_AD_FREE_CHANNELS = "adFreeChannels";
	// 在线参数：分享文字（含下载链接）
	private static final String KEY_FB_CLICK_LINK = "fbClickLink";
	private static final String KEY_WX_CLICK_LINK = "wxClickLink";
	private static final String KEY_OTHER_SHARE_LINK = "otherShareLink";

	/**
	 * 已经是付费/去广告 渠道版本：只有在线参数列出本应用的渠道时才为true。
	 */
	public static boolean allwAdFree4AdFreeChannel(Context ctx) {
		String channels = Controller.getinstance(ctx).getConfigParams(ctx,
				KEY_AD_FREE_CHANNELS);
		if (TextUtils.isEmpty(channels)) {
			return false;
		}
		// The channel comes from DeviceInfo. When it is null or empty, no list entry can match.
		String channel = DeviceInfo.getInstance(ctx).c;
		if (TextUtils.isEmpty(channel)) {
			return false;
		}
		// Entries may be separated by ';' or ',' and are trimmed before the comparison. For
		// example, "a; b,c" matches channel b. Matching is exact and case-sensitive.
		for (String entry : channels.split("[;,]")) {
			if (channel.equals(entry.trim())) {
				return true;
			}
		}
		return false;
	}

	public static String ON_LINE_PARA_FB_CLICK_LINK(Context ctx) {
		return getShareText(ctx, KEY_FB_CLICK_LINK);
	}

	public static String ON_LINE_PARA_WX_CLICK_LINK(Context ctx) {
		return getShareText(ctx, KEY_WX_CLICK_LINK);
	}

	public static String ON_LINE_PARA_OTHER_SHARE_LINK(Context ctx) {
		return getShareText(ctx, KEY_OTHER_SHARE_LINK);
	}

	// 在线参数没有时，用带应用商店链接的默认分享文字
	private static String getShareText(Context ctx, String key) {
		String text = Controller.getinstance(ctx).getConfigParams(ctx, key);
		if (TextUtils.isEmpty(text)) {
			// The fallback resource share_link is formatted with the package name as its argument.
			text = ctx.getString(R.string.share_link, ctx.getPackageName());
		}
		return text;
	}
}
