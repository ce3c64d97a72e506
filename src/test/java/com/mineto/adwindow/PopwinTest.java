/*
 * Tests how Popwin shows a popup ad over a real Robolectric activity. Packets are saved and their
 * images cached through the AdTextViewBtnTest helpers. A Popwin is then built for a position, and
 * updateVisibility shows its PopupWindow when isToShow allows it. The checks read the "user_info"
 * preferences for per-ad show counts and the completed-ad list, click the window's content and
 * children, and advance the main looper to run the timed close. Popwin picks its ad (adinfo) when
 * it is constructed, so fresh instances are built to see the effect of earlier shows.
 */
package com.mineto.adwindow;

import static com.mineto.adwindow.AdTextViewBtnTest.PAGE;
import static com.mineto.adwindow.AdTextViewBtnTest.cachePicture;
import static com.mineto.adwindow.AdTextViewBtnTest.packet;
import static com.mineto.adwindow.AdTextViewBtnTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelor.AppTest;
import com.mineto.activity.MyWebViewActivity;
import com.mineto.adwindow.Popwin.Behavior;
import com.mineto.util.ConfigData;
import com.mineto.util.PacketData;
import com.mineto.util.shenmi.ShenmiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The popup ad of the mineto library over a screen of the app. */
public class PopwinTest extends AppTest {

	/**
	 * JUnit builds a new test object for each test, so every test gets its own set-up activity;
	 * its content view is passed to every Popwin.
	 */
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	private final View screen = host.findViewById(android.R.id.content);
	/**
	 * Popwin writes to this same file: "ad<id>" holds a count followed by ';', and
	 * "completedAdIds" holds a comma-wrapped id list.
	 */
	private final SharedPreferences userInfo = host.getSharedPreferences("user_info", Context.MODE_PRIVATE);

	/** A popup ad whose full image is cached under its title. */
	private static PacketData popup(String id) throws Exception {
		// The packet's title is the cache key for its picture, and a cached picture is what lets
		// the popup show (compare the uncached_spot packet below).
		PacketData packet = packet(id, "ad_popup", "", PAGE);
		cachePicture(packet.getTitle());
		return packet;
	}

	/**
	 * Every popup here uses position "ad_popup" and 5000, which the 5-second looper advance below
	 * relies on to close the window.
	 */
	private Popwin popwin(Behavior behavior, boolean needFinish) {
		return new Popwin("ad_popup", behavior, screen, host, needFinish, 5000);
	}

	@Test
	public void showsTheCachedPopupWhoseClickCompletesTheAd() throws Exception {
		// Both popups are eligible: 41 is shown first, and 42 is picked only after 41 has been
		// shown twice, as the last check confirms.
		save("packet", popup("41"), popup("42"));
		Popwin popwin = popwin(Behavior.ALWAYS_SHOW, false);
		popwin.updateVisibility();
		assertTrue(popwin.win.isShowing());
		assertTrue(userInfo.getString("ad41", "").startsWith("1;"));
		ViewGroup content = (ViewGroup) popwin.win.getContentView();
		// Child 1 of the content shows 5, which is the 5000 passed in expressed in seconds.
		assertEquals("5", ((TextView) content.getChildAt(1)).getText().toString());

		// An existing id is seeded so the click's append is visible: ",7," becomes ",7,41,".
		userInfo.edit().putString("completedAdIds", ",7,").commit();
		content.performClick();
		// One click on the content both starts the ad's page and records the ad as completed.
		assertEquals(PAGE, nextStarted(host).getDataString());
		assertEquals(",7,41,", userInfo.getString("completedAdIds", ","));
		// Child 2 closes the window.
		content.getChildAt(2).performClick();
		assertFalse(popwin.win.isShowing());

		Popwin again = popwin(Behavior.ALWAYS_SHOW, false);
		again.updateVisibility();
		assertTrue(again.win.isShowing());
		// Advancing 5 seconds closes the second popup without any click.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse(again.win.isShowing());
		// The second show raised ad41's count from 1 to 2.
		assertTrue(userInfo.getString("ad41", "").startsWith("2;"));
		assertEquals("42", popwin(Behavior.ALWAYS_SHOW, false).adinfo.getId());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void theShenmiPopupIsBuiltFromTheSavedAnswer() throws Exception {
		// The config flag enables the Shenmi popup, and the saved Shenmi answer supplies its
		// title, image and link; the image is cached under the title, as for a normal popup.
		save("config", new ConfigData("isShenMiPopShow", "1"));
		userInfo.edit().putString(ShenmiUtils.SPKEY_SCREEN, "{\"code\":0,\"pvid\":\"p1\",\"ads\":[{\"title\":\"神马\","
				+ "\"src\":\"http://ads.example/s.png\",\"link\":\"http://ads.example/go\"}]}").commit();
		cachePicture("神马");

		Popwin popwin = popwin(Behavior.ALWAYS_SHOW, false);
		// The Shenmi popup carries the fixed id 99999 instead of a packet id.
		assertEquals("99999", popwin.adinfo.getId());
		popwin.updateVisibility();
		assertTrue(popwin.win.isShowing());
		// Showing the popup removes the saved answer, so the answer is not used again.
		assertFalse(userInfo.contains(ShenmiUtils.SPKEY_SCREEN));
		popwin.win.getContentView().performClick();
		Intent page = nextStarted(host);
		assertEquals(MyWebViewActivity.class.getName(), page.getComponent().getClassName());
		// The link gets &go=mywebview appended and opens in MyWebViewActivity through the "myUrl"
		// extra, not as intent data.
		assertEquals("http://ads.example/go&go=mywebview", page.getStringExtra("myUrl"));
	}

	@Test
	public void isToShowFollowsTheBehavior() throws Exception {
		// 51 has a cached picture; 52 sits under another position and has none.
		save("packet", popup("51"), packet("52", "uncached_spot", "", PAGE));
		assertTrue(popwin(Behavior.ALWAYS_SHOW, false).isToShow());
		assertTrue(popwin(Behavior.DONT_SHOW_AFTER_CLICKED, false).isToShow());
		// Of the four behaviors, only SHOW_ONCE turns down this fresh popup.
		assertFalse(popwin(Behavior.SHOW_ONCE, false).isToShow());
		Popwin completed = popwin(Behavior.DONT_SHOW_AFTER_COMPLETED, false);
		// complete() marks the ad completed, and DONT_SHOW_AFTER_COMPLETED then refuses it.
		completed.complete();
		assertFalse(completed.isToShow());
		// A position whose packet has no cached picture is not shown.
		assertFalse(new Popwin("uncached_spot", Behavior.ALWAYS_SHOW, screen, host, false, 5000).isToShow());

		// With needFinish true, closing the popup through child 2 also finishes the host activity.
		Popwin closing = popwin(Behavior.DONT_SHOW_AFTER_COMPLETED, true);
		assertTrue(closing.isToShow());
		closing.updateVisibility();
		((ViewGroup) closing.win.getContentView()).getChildAt(2).performClick();
		assertTrue(host.isFinishing());

		// With no active network, isToShow is false and updateVisibility never creates the window,
		// so win stays null.
		shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Popwin offline = popwin(Behavior.ALWAYS_SHOW, false);
		assertFalse(offline.isToShow());
		offline.updateVisibility();
		assertNull(offline.win);
	}
}
