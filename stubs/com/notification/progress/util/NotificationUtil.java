package com.notification.progress.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the download-notification library's NotificationUtil (not in any registry):
 * posts or updates one progress notification per id.
 */
public class NotificationUtil {
	public static final String CHANNEL_ID = "download";

	public static void notifyPtogressNotification(Context ctx, int id, int progress,
			String title, String url) {
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(ctx, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(ctx);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title)
				.setContentText(url)
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.setProgress(100, progress, false);
		nm.notify(id, builder.build());
	}
}
