package com.notification.progress;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.notification.progress.util.NotificationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the download-notification library's NotificationDownloadService (not in any
 * registry): downloads the extra "url" into the app's files, shows the progress under the extra
 * "id", then a notification (icon "iconId", title "appName") that opens the file.
 */
public class NotificationDownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final int id = intent.getIntExtra("id", 0);
		final int iconId = intent.getIntExtra("iconId", android.R.drawable.stat_sys_download_done);
		final String appName = intent.getStringExtra("appName");
		final String url = intent.getStringExtra("url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(id, iconId, appName, url);
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(int id, int iconId, String appName, String url) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		try {
			NotificationUtil.notifyPtogressNotification(this, id, 0, appName, url);
			String name = Uri.parse(url).getLastPathSegment();
			if (name == null) {
				name = "download";
			}
			File file = new File(getFilesDir(), name);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int shown = 0;
			int n;
			try {
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (length > 0 && (int) (done * 100 / length) > shown) {
						shown = (int) (done * 100 / length);
						NotificationUtil.notifyPtogressNotification(this, id, shown, appName, url);
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}

			Intent open = new Intent(Intent.ACTION_VIEW);
			open.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(this, id, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Notification.Builder builder = Build.VERSION.SDK_INT >= 26
					? new Notification.Builder(this, NotificationUtil.CHANNEL_ID)
					: new Notification.Builder(this);
			builder.setSmallIcon(iconId)
					.setContentTitle(appName)
					.setContentText(file.getName())
					.setContentIntent(pi)
					.setAutoCancel(true);
			nm.notify(id, builder.build());
		} catch (Exception e) {
			Log.d("NotificationDownloadService", "download failed " + url, e);
			nm.cancel(id);
		}
	}
}
