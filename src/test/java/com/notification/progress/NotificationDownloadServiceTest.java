/*
 * Runs NotificationDownloadService against a loopback HttpServer that sends half of a 20000-byte
 * body, waits on a latch, and then sends the rest. The pause lets the test catch the ongoing
 * notification at exactly 50 before releasing the second half and waiting for the finished one.
 * The service gets id, name, URL and icon extras, and the result is checked in the notification
 * and in the file written under the app's files dir.
 */
package com.notification.progress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.landelor.AppTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The download service the ads start for a download link. */
public class NotificationDownloadServiceTest extends AppTest {

	/** The notification 7 once it is ongoing at the progress given, or done when progress is -1. */
	private static Notification awaitNotification(ShadowNotificationManager notifications, int progress)
			throws InterruptedException {
		// 100 polls 50 ms apart give up to 5 s.
		for (int i = 0; i < 100; i++) {
			Notification n = notifications.getNotification(7);
			boolean ongoing = n != null && (n.flags & Notification.FLAG_ONGOING_EVENT) != 0;
			// An ongoing notification matches only at the exact progress; a finished one matches
			// only when a negative progress is asked for.
			if (n != null && (ongoing ? n.extras.getInt(Notification.EXTRA_PROGRESS) == progress : progress < 0)) {
				return n;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no notification at " + progress);
	}

	@Test
	public void downloadsALoopbackUrlShowingProgressThenCompletion() throws Exception {
		final byte[] apk = new byte[20000];
		final CountDownLatch half = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Declaring the full length lets the client compute a percentage: 10000 of 20000 bytes
			// gives 50.
			exchange.sendResponseHeaders(200, apk.length);
			OutputStream out = exchange.getResponseBody();
			// Flushing pushes the first half to the client before the handler blocks.
			out.write(apk, 0, apk.length / 2);
			out.flush();
			try {
				// The wait is capped at 5 s, so the handler still finishes if the test never
				// counts down.
				half.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			out.write(apk, apk.length / 2, apk.length / 2);
			out.close();
		});
		server.start();
		try {
			InetSocketAddress address = server.getAddress();
			String url = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/game.apk";
			Intent intent = new Intent().putExtra("id", 7).putExtra("appName", "游戏").putExtra("url", url)
					.putExtra("iconId", android.R.drawable.stat_sys_download_done);
			// The download keeps running after startCommand returns, which is why the notification
			// is polled.
			Robolectric.buildService(NotificationDownloadService.class, intent).create().startCommand(0, 1);
			ShadowNotificationManager notifications = shadowOf(
					RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

			Notification progress = awaitNotification(notifications, 50);
			assertEquals("游戏", progress.extras.getString(Notification.EXTRA_TITLE));
			// The second half is released only after 50 has been seen.
			half.countDown();

			Notification done = awaitNotification(notifications, -1);
			// The finished notification uses the iconId passed in.
			assertEquals(android.R.drawable.stat_sys_download_done, done.getSmallIcon().getResId());
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game.apk");
			// The file is named after the URL's last path segment, and its bytes match the whole
			// body.
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
			Intent open = shadowOf(done.contentIntent).getSavedIntent();
			// Tapping the finished notification opens the downloaded file's file URI.
			assertEquals(Uri.fromFile(file), open.getData());
		} finally {
			server.stop(0);
		}
	}
}
