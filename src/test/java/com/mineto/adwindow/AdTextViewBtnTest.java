/*
 * Tests AdTextViewBtn, which binds the ad row saved for a position to a button inflated from
 * start_act_single. It sets the button's text from the ad and decides visibility from its Behavior
 * and the comma-wrapped id lists "beenShownAdIds", "beenClickedAdIds" and "completedAdIds" in
 * "user_info". On a click it follows the ad's link, opens ImageAdDialog for a picture ad, or shows
 * a warning when offline. Ad rows and cached pictures are written straight into the ad database,
 * and the static helpers and PAGE are reused by ShareActivityTest.
 */
package com.mineto.adwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landelor.AppTest;
import com.mineto.activity.MyWebViewActivity;
import com.mineto.adwindow.AdTextViewBtn.Behavior;
import com.mineto.database.Contact;
import com.mineto.database.Controller;
import com.mineto.database.DataBaseHandler;
import com.mineto.network.NetworkState;
import com.mineto.util.BaseData;
import com.mineto.util.DeviceInfo;
import com.mineto.util.PacketData;
import com.notification.progress.NotificationDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/** The ad button of the mineto library, hosted by an activity as the app's screens host it. */
public class AdTextViewBtnTest extends AppTest {

	public static final String PAGE = "http://ads.example/page";

	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	private final SharedPreferences userInfo = host.getSharedPreferences("user_info", Context.MODE_PRIVATE);

	/** Rows put in a table of the ad database as the online config and ad list downloads do. */
	public static void save(String table, BaseData... rows) throws Exception {
		// insertData is reached by reflection with access checks off. The rows go into a new
		// ArrayList because the parameter type is ArrayList, and Arrays.asList returns a different
		// List class.
		Method insert = DataBaseHandler.class.getDeclaredMethod("insertData", String.class, ArrayList.class);
		insert.setAccessible(true);
		insert.invoke(DataBaseHandler.getInstance(RuntimeEnvironment.getApplication()), table,
				new ArrayList<BaseData>(Arrays.asList(rows)));
	}

	/** An ad at the position, titled "应用" + id, its button saying "广告" + id. */
	public static PacketData packet(String id, String position, String dlLink, String browserUrl) {
		// The id appears in the button text "广告" + id and in the name "应用" + id, which is also the
		// key that cachePicture must be given with "_small" added.
		PacketData packet = new PacketData(id, "app", "广告" + id, "null", dlLink, browserUrl, "应用" + id);
		packet.setAdPos(position);
		return packet;
	}

	/** A picture in the cache, as the ads' picture downloads store it. */
	public static void cachePicture(String name) throws Exception {
		// The path is relative to the working directory, so tests must run from the module root.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/right.png"));
		DataBaseHandler.getInstance(RuntimeEnvironment.getApplication()).addContact(new Contact(name, png));
	}

	@Before
	public void checkTheNetworkAsTheAppsStartDoes() {
		// The network is checked once before any button is built, as happens at the app's start.
		NetworkState.isNetworkConnected(host);
	}

	private AdTextViewBtn button(String position, Behavior behavior) {
		View parent = LayoutInflater.from(host).inflate(R.layout.start_act_single, null);
		return new AdTextViewBtn(position, R.id.btnAdGuide, behavior, parent, host, R.drawable.new_icon);
	}

	private static AdTextViewBtn shown(AdTextViewBtn button) {
		// updateVisibility is what shows the button and records its id as shown; until it runs,
		// the button stays GONE.
		button.updateVisibility();
		return button;
	}

	@Test
	public void showsTheEntryTitleAndFollowsItsBehavior() throws Exception {
		PacketData first = packet("15", "first", "", PAGE);
		first.setNextPos("second");
		save("packet", packet("11", "once", "", PAGE), packet("12", "clicked", "", PAGE),
				packet("13", "completed", "", PAGE), packet("14", "always", "", PAGE), first,
				packet("16", "second", "", PAGE));

		AdTextViewBtn once = button("once", Behavior.SHOW_ONCE);
		// Before updateVisibility the button is GONE, although its text is already set from the
		// ad.
		assertEquals(View.GONE, once.btn.getVisibility());
		assertEquals("广告11", ((Button) once.btn).getText().toString());
		assertEquals(View.VISIBLE, shown(once).getVisibility());
		// With SHOW_ONCE, a second button for the same ad stays hidden once the first has been
		// shown.
		assertEquals(View.GONE, shown(button("once", Behavior.SHOW_ONCE)).getVisibility());

		AdTextViewBtn clicked = shown(button("clicked", Behavior.DONT_SHOW_AFTER_CLICKED));
		assertEquals(View.VISIBLE, clicked.getVisibility());
		clicked.btn.performClick();
		assertEquals(View.GONE, clicked.getVisibility());

		AdTextViewBtn completed = shown(button("completed", Behavior.DONT_SHOW_AFTER_COMPLETED));
		assertEquals(View.VISIBLE, completed.getVisibility());
		completed.btn.performClick();
		assertEquals(View.GONE, completed.getVisibility());

		AdTextViewBtn always = shown(button("always", Behavior.ALWAYS_SHOW));
		always.btn.performClick();
		assertEquals(View.VISIBLE, always.getVisibility());

		// Completing the "first" ad moves the button to the ad of its next position, "second" (id
		// 16). The button takes that ad's text and becomes visible, even though it was never shown
		// through updateVisibility.
		AdTextViewBtn handsOn = button("first", Behavior.DONT_SHOW_AFTER_COMPLETED);
		handsOn.btn.performClick();
		assertEquals("16", handsOn.next.adinfo.getId());
		assertEquals("广告16", ((Button) handsOn.btn).getText().toString());
		assertEquals(View.VISIBLE, handsOn.btn.getVisibility());
	}

	@Test
	public void twoButtonsKeepEachOthersShownAndClickedIds() throws Exception {
		save("packet", packet("18", "left", "", PAGE), packet("19", "right", "", PAGE));
		AdTextViewBtn left = button("left", Behavior.SHOW_ONCE);
		AdTextViewBtn right = button("right", Behavior.SHOW_ONCE);
		shown(left);
		shown(right);
		// Both buttons write to one list, each id followed by a comma after a leading one: ",18,"
		// then ",18,19,".
		assertEquals(",18,19,", userInfo.getString("beenShownAdIds", ","));
		left.btn.performClick();
		right.btn.performClick();
		assertEquals(",18,19,", userInfo.getString("beenClickedAdIds", ","));
	}

	@Test
	public void aTapOnTheFollowUpShownInPlaceOfAHiddenAdOpensTheFollowUp() throws Exception {
		PacketData first = packet("25", "first", "", PAGE);
		first.setImgUrl("http://ads.example/picture.png");
		first.setNextPos("second");
		save("packet", first, packet("26", "second", "", PAGE + "2"));
		cachePicture("应用25_small");
		View parent = LayoutInflater.from(host).inflate(R.layout.start_act_single, null);
		TextView text = new TextView(host);
		// This constructor also takes a TextView and a flag. After the first ad is hidden, the
		// TextView shows the text of the follow-up ad.
		AdTextViewBtn ad = shown(new AdTextViewBtn("first", R.id.btnAdGuide, text,
				Behavior.DONT_SHOW_AFTER_CLICKED, parent, host, R.drawable.new_icon, true));

		// A zero-length swipe acts as a tap through the touch listener. The picture ad opens
		// ImageAdDialog and puts the follow-up's text in the TextView, and the next tap opens the
		// follow-up's page.
		swipe(ad.btn, 0, 0, 0, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageAdDialog);
		assertEquals("广告26", text.getText().toString());
		swipe(ad.btn, 0, 0, 0, 0);
		assertEquals(PAGE + "2", nextStarted(host).getDataString());
	}

	@Test
	public void aClickWithoutNetworkShowsTheWarmTip() throws Exception {
		save("packet", packet("17", "always", "", PAGE));
		AdTextViewBtn ad = shown(button("always", Behavior.ALWAYS_SHOW));
		// The button is shown first, then the network goes away, so the click meets no connection
		// and starts nothing.
		shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ad.btn.performClick();

		assertEquals("温馨提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(nextStarted(host));
	}

	@Test
	public void completingFollowsTheLinkOfTheAd() throws Exception {
		// Each row takes a different path. A market link starts a view intent, and an http .apk
		// starts NotificationDownloadService and marks the packet downloaded. A browser address
		// ending in "&go=mywebview" opens MyWebViewActivity, and any other address opens in the
		// browser, with the device's ic appended after "?imei=".
		save("packet", packet("21", "market", "market://details?id=com.example.game", ""),
				packet("22", "download", "http://ads.example/game.apk", ""),
				packet("23", "web", "", "shop.example/item&go=mywebview"),
				packet("24", "browser", "", PAGE + "?imei="));

		button("market", Behavior.ALWAYS_SHOW).btn.performClick();
		assertEquals("market://details?id=com.example.game", nextStarted(host).getDataString());

		button("download", Behavior.ALWAYS_SHOW).btn.performClick();
		Intent download = shadowOf(host.getApplication()).getNextStartedService();
		assertEquals(NotificationDownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://ads.example/game.apk", download.getStringExtra("url"));
		assertEquals(1, Controller.getinstance(host).getPacketByPosition("download").getIsDownloaded());

		button("web", Behavior.ALWAYS_SHOW).btn.performClick();
		Intent web = nextStarted(host);
		assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("shop.example/item&go=mywebview", web.getStringExtra("myUrl"));

		button("browser", Behavior.ALWAYS_SHOW).btn.performClick();
		Intent browser = nextStarted(host);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(PAGE + "?imei=" + DeviceInfo.getInstance(host).ic, browser.getDataString());

		// All four completions are recorded, in click order.
		assertEquals(",21,22,23,24,", userInfo.getString("completedAdIds", ","));
	}

	@Test
	public void aPictureAdOpensImageAdDialogWhoseButtonCompletesIt() throws Exception {
		PacketData packet = packet("31", "picture", "", PAGE);
		packet.setImgUrl("http://ads.example/picture.png");
		save("packet", packet);
		// The picture is cached under the ad's name plus "_small". The dialog shows it at a
		// decoded width of 24 px and starts nothing until its own button is tapped.
		cachePicture("应用31_small");

		shown(button("picture", Behavior.ALWAYS_SHOW)).btn.performClick();
		ImageAdDialog dialog = (ImageAdDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(nextStarted(host));
		ImageView picture = dialog.findViewById(R.id.image_ad_pic);
		assertEquals(24, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		dialog.findViewById(R.id.image_ad_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(PAGE, nextStarted(host).getDataString());
		assertEquals(",31,", userInfo.getString("completedAdIds", ","));
	}

	@Test
	public void threeDigitIdsStartingWith9AreNeverCompleted() throws Exception {
		// Against this preset list, 901 is still shown, while 9011 and 801 are hidden. Completing
		// 902 appends it, yet that button stays visible.
		userInfo.edit().putString("completedAdIds", ",901,9011,801,").commit();
		save("packet", packet("901", "nine", "", PAGE), packet("9011", "long", "", PAGE),
				packet("801", "eight", "", PAGE), packet("902", "fresh", "", PAGE));

		assertEquals(View.VISIBLE, shown(button("nine", Behavior.DONT_SHOW_AFTER_COMPLETED)).getVisibility());
		assertEquals(View.GONE, shown(button("long", Behavior.DONT_SHOW_AFTER_COMPLETED)).getVisibility());
		assertEquals(View.GONE, shown(button("eight", Behavior.DONT_SHOW_AFTER_COMPLETED)).getVisibility());

		AdTextViewBtn fresh = shown(button("fresh", Behavior.DONT_SHOW_AFTER_COMPLETED));
		fresh.btn.performClick();
		assertEquals(",901,9011,801,902,", userInfo.getString("completedAdIds", ","));
		assertEquals(View.VISIBLE, fresh.getVisibility());
	}
}
