/*
 * Opens MyWebViewActivity with "myUrl" and an optional "myTitle". It checks what the WebView loads
 * and the title shown, what the share and browser buttons send, how the WebViewClient routes
 * links, and how the back key moves through the page history.
 */
package com.mineto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.landelor.AppTest;
import com.mineto.adwindow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** The in-app web page the ads open with "myUrl". */
public class MyWebViewActivityTest extends AppTest {

	private static MyWebViewActivity open(String url, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebViewActivity.class)
				.putExtra("myUrl", url).putExtra("myTitle", title);
		return Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
	}

	private static String title(MyWebViewActivity page) {
		return ((TextView) page.findViewById(R.id.textViewWebTitle)).getText().toString();
	}

	private static WebView web(MyWebViewActivity page) {
		return page.findViewById(R.id.webView);
	}

	@Test
	public void loadsTheAddressWithItsTitle() {
		MyWebViewActivity page = open("shop.example/item&go=mywebview", null);
		assertEquals("http://shop.example/item", shadowOf(web(page)).getLastLoadedUrl());
		assertEquals("推荐好产品", title(page));

		MyWebViewActivity shop = open("https://taobao.example/shop", null);
		assertEquals("https://taobao.example/shop", shadowOf(web(shop)).getLastLoadedUrl());
		assertEquals("护眼宝官方旗舰店", title(shop));
		assertEquals("好物推荐", title(open("http://shop.example/item", "好物推荐")));
	}

	@Test
	public void shareSendsThePictureAndTheAddressAndTheBrowserOpensThePage() throws Exception {
		MyWebViewActivity page = open("shop.example/item", null);
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// Registers a stream for the first MediaStore image row, so the picture that the share
		// writes can be decoded and measured afterwards.
		shadowOf(page.getContentResolver()).registerOutputStream(
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), written);
		page.findViewById(R.id.imageViewShare).performClick();
		Intent share = nextStarted(page).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(96, ImageIO.read(new ByteArrayInputStream(written.toByteArray())).getWidth());
		// The share text is the default title followed directly by the address as loaded.
		assertEquals("推荐好产品http://shop.example/item", share.getStringExtra(Intent.EXTRA_TEXT));

		page.findViewById(R.id.btnBrowser).performClick();
		Intent browser = nextStarted(page);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://shop.example/item", browser.getDataString());
	}

	@Test
	public void linksOpenInThePageApksDownloadAndBackStepsBack() {
		MyWebViewActivity page = open("http://shop.example/item", null);
		WebView web = web(page);
		// Returning true means the client handled the link by loading it in the same WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/next"));
		assertEquals("http://shop.example/next", shadowOf(web).getLastLoadedUrl());

		// An .apk link is not loaded. Instead a toast appears and a notification carries the link
		// as its text.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/app.apk");
		assertEquals("http://shop.example/next", shadowOf(web).getLastLoadedUrl());
		assertEquals("正在下载…", ShadowToast.getTextOfLatestToast());
		NotificationManager notifications = page.getSystemService(NotificationManager.class);
		Notification progress = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("http://shop.example/app.apk", progress.extras.getString(Notification.EXTRA_TEXT));

		// Two history entries give goBack somewhere to go. Back returns true, as consumed, and the
		// page returns to the previous entry.
		shadowOf(web).pushEntryToHistory("http://shop.example/item");
		shadowOf(web).pushEntryToHistory("http://shop.example/next");
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("http://shop.example/item", web.getUrl());
	}
}
