/*
 * Drives WebAdView's WebViewClient by hand under Robolectric. After each page event it checks the
 * load state, the control button's drawable and the view's visibility. Drawables are compared by
 * constant state because every getDrawable call returns a new object. The view stays gone until it
 * is attached and the main looper idles. After that it follows the load: it is hidden by
 * refreshState while loading and shown again when the page finishes.
 */
package com.galrovel.android.sdk.zplayad.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landelor.AppTest;
import com.landelor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The web-ad view's page client and delayed show, run in the stand-in WebAdView. */
public class WebAdViewTest extends AppTest {

	@Test
	public void pageEventsSetTheStateAndTheButtonAndTheDelayedTaskMakesItShowable() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		WebAdView ad = new WebAdView(host, new WebAdView.Callback() {
		});
		// The WebView is expected to be the ad view's first child.
		WebView web = (WebView) ad.getChildAt(0);
		WebViewClient client = shadowOf(web).getWebViewClient();
		Object pause = host.getResources().getDrawable(R.drawable.zplayad_btn_web_pause).getConstantState();
		Object reload = host.getResources().getDrawable(R.drawable.zplayad_btn_web_reflush).getConstantState();

		client.onPageStarted(web, "http://ads.example/ad", null);
		assertEquals(WebAdView.LoadState.LOADING, ad.loadState);
		assertSame(pause, ad.controlButton.getDrawable().getConstantState());
		client.onPageFinished(web, "http://ads.example/ad");
		assertEquals(WebAdView.LoadState.FINISH, ad.loadState);
		assertSame(reload, ad.controlButton.getDrawable().getConstantState());
		// Attaching the view alone leaves it gone. The delayed show runs only when idle() runs the
		// main looper's posted tasks.
		host.setContentView(ad);
		assertEquals(View.GONE, ad.getVisibility());
		idle();
		assertEquals(View.VISIBLE, ad.getVisibility());

		client.onPageStarted(web, "http://ads.example/next", null);
		// refreshState applies the loading state to the visibility, so the view is hidden while a
		// page is loading.
		ad.refreshState();
		assertEquals(View.GONE, ad.getVisibility());
		client.onPageFinished(web, "http://ads.example/next");
		assertEquals(View.VISIBLE, ad.getVisibility());

		client.onPageStarted(web, "http://ads.example/other", null);
		// An error ends loading the same way a finish does: the reload button shows and the view
		// stays visible, and only the following refreshState hides it.
		client.onReceivedError(web, -2, "host lookup", "http://ads.example/other");
		assertEquals(WebAdView.LoadState.FINISH, ad.loadState);
		assertSame(reload, ad.controlButton.getDrawable().getConstantState());
		assertEquals(View.VISIBLE, ad.getVisibility());
		ad.refreshState();
		assertEquals(View.GONE, ad.getVisibility());

		// Returning true means the client handled the link itself, here by loading it in the same
		// WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://ads.example/link"));
		assertEquals("http://ads.example/link", shadowOf(web).getLastLoadedUrl());
	}
}
