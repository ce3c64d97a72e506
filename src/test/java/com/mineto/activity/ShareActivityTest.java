/*
 * Exercises the counter that ShareActivity keeps as "times" in "user_info", where each resume adds
 * one. The resume that brings it to TIMES2SHARE opens the share dialog while online; offline no
 * dialog opens, and a later online resume opens it. The dialog has buttons to share, to rate in a
 * store and, when an ad is saved for "ad_tip", to follow that ad. Dismissing the dialog, or
 * starting a screen that has a share picture, rewrites the counter and the "never_auto_share"
 * flag. Ad and config rows are stored with the helpers of AdTextViewBtnTest.
 */
package com.mineto.activity;

import static com.mineto.adwindow.AdTextViewBtnTest.PAGE;
import static com.mineto.adwindow.AdTextViewBtnTest.packet;
import static com.mineto.adwindow.AdTextViewBtnTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;

import com.landelor.AppTest;
import com.mineto.adwindow.R;
import com.mineto.util.ConfigData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** The share prompts of ShareActivity, started directly. */
public class ShareActivityTest extends AppTest {

	/**
	 * The same preferences file the activity reads and writes.
	 */
	private final SharedPreferences userInfo = RuntimeEnvironment.getApplication()
			.getSharedPreferences("user_info", Context.MODE_PRIVATE);

	/** A screen that has a share picture. */
	public static class PictureShareActivity extends ShareActivity {
		@Override
		protected int getPicForShare() {
			return R.drawable.hyb;
		}
	}

	private int times() {
		return userInfo.getInt("times", 0);
	}

	/** The screen resumed once more with "times" one short of TIMES2SHARE: the share dialog. */
	private Dialog shareDialog() {
		// setup() runs one resume, which takes the counter from TIMES2SHARE - 1 to TIMES2SHARE and
		// opens the dialog.
		userInfo.edit().putInt("times", ShareActivity.TIMES2SHARE - 1).commit();
		Robolectric.buildActivity(ShareActivity.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void eachResumeCountsAndTheFourthOpensTheDialogWhoseShareSendsTheOnlineText() throws Exception {
		// The "otherShareLink" config row supplies the text that the dialog shares.
		save("config", new ConfigData("otherShareLink", "快来测视力 http://share.example/eye"));
		ActivityController<ShareActivity> screen = Robolectric.buildActivity(ShareActivity.class).setup();
		assertEquals(1, times());
		screen.pause().resume().pause().resume();
		assertEquals(3, times());
		ConnectivityManager network = screen.get().getSystemService(ConnectivityManager.class);
		NetworkInfo online = network.getActiveNetworkInfo();
		// The online NetworkInfo is kept so it can be restored; null means offline.
		shadowOf(network).setActiveNetworkInfo(null);
		screen.pause().resume();
		assertEquals(ShareActivity.TIMES2SHARE, times());
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(network).setActiveNetworkInfo(online);
		screen.pause().resume();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirm closes the dialog and starts a chooser that wraps the text share.
		dialog.findViewById(R.id.dialog_confirm).performClick();
		assertFalse(dialog.isShowing());
		Intent share = nextStarted(screen.get()).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("快来测视力 http://share.example/eye", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateOpensTheStoreOrToastsWithoutOne() {
		// checkActivities(true) makes starting an intent that nothing resolves throw, so the rate
		// button takes its no-store path and shows a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shareDialog().findViewById(R.id.dialog_confirm_rate).performClick();
		assertEquals("没有找到应用商店", ShadowToast.getTextOfLatestToast());

		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.landelor"));
		// Registering resolve info for the market intent makes it resolvable, so the second
		// dialog's rate button starts it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store,
				new ResolveInfo());
		shareDialog().findViewById(R.id.dialog_confirm_rate).performClick();
		Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.landelor", rate.getDataString());
	}

	@Test
	public void theAdTipButtonShowsAndFollowsItsAd() throws Exception {
		save("packet", packet("61", "ad_tip", "", PAGE));
		Dialog dialog = shareDialog();
		// Idling runs the layout pass, so the buttons have real widths.
		shadowOf(Looper.getMainLooper()).idle();
		for (int button : new int[] { R.id.dialog_confirm, R.id.dialog_confirm_rate, R.id.btnAdTip }) {
			assertTrue(dialog.findViewById(button).getWidth() > 0);
		}
		Button tip = dialog.findViewById(R.id.btnAdTip);
		assertEquals("广告61", tip.getText().toString());
		tip.performClick();
		assertEquals(PAGE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// Following the ad also sets the counter to TIMES2SHARE + 1.
		assertEquals(ShareActivity.TIMES2SHARE + 1, times());
	}

	@Test
	public void easySharePicSendsThePicture() throws Exception {
		ShareActivity screen = Robolectric.buildActivity(ShareActivity.class).setup().get();
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		shadowOf(screen.getContentResolver()).registerOutputStream(
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), written);
		// easySharePic writes the bitmap to the registered stream, and the text it sends ends with
		// the store details address of the app.
		screen.easySharePic(BitmapFactory.decodeResource(screen.getResources(), R.drawable.hyb));

		Intent share = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(96, ImageIO.read(new ByteArrayInputStream(written.toByteArray())).getWidth());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.landelor"));
	}

	@Test
	public void timesAndNeverAutoShareAreReset() {
		shareDialog().dismiss();
		// The first dismissal sets "times" to -10 and "never_auto_share" to true. The second, with
		// the flag already set, sets TIMES2SHARE + 1.
		assertEquals(-10, times());
		assertTrue(userInfo.getBoolean("never_auto_share", false));
		shareDialog().dismiss();
		assertEquals(ShareActivity.TIMES2SHARE + 1, times());

		userInfo.edit().putInt("times", 7).commit();
		Robolectric.buildActivity(ShareActivity.class).setup();
		// With the flag still set, a plain ShareActivity leaves 7 as it is. The picture screen
		// then resets it to 0 and removes the flag.
		assertEquals(7, times());
		Robolectric.buildActivity(PictureShareActivity.class).setup();
		assertEquals(0, times());
		assertFalse(userInfo.contains("never_auto_share"));

		userInfo.edit().putInt("times", 6).commit();
		// At 6 without the flag the picture screen resets to 0; at 6 with the flag it leaves 6.
		Robolectric.buildActivity(PictureShareActivity.class).setup();
		assertEquals(0, times());
		userInfo.edit().putInt("times", 6).putBoolean("never_auto_share", true).commit();
		Robolectric.buildActivity(PictureShareActivity.class).setup();
		assertEquals(6, times());
	}
}
