/*
 * Walks through start-up as a user would. StartActivity's splash is tapped, which finishes it and
 * starts ExamStartGuide. The guide then either hands over to InstructionAct or shows its gesture
 * hint and opens StartExaming. The "started" flag in "log" and the "stated" flag in "user_info"
 * choose the branch, and each next screen is built from the intent that the previous one started.
 */
package com.landelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The launcher's splash, the exam guide and the instructions, as a user starts the app. */
public class LaunchTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checking the target class before building makes a wrong hop fail here, with class names
		// in the message.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private List<Intent> shortcutBroadcasts() {
		// Keeps only the broadcasts with the launcher's install-shortcut action, which the app
		// sends on the first tap of the splash.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).toList();
	}

	/** The start command of the README: launcher, splash tap, instructions, exam. */
	@Test
	public void firstLaunchTapsThroughInstructionsToTheExam() {
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		Button ad = splash.findViewById(R.id.btnAdGuide);
		assertEquals("更多护眼好办法", ad.getText().toString());

		splash.findViewById(R.id.layout_single).performClick();
		assertTrue(splash.isFinishing());
		// The first tap sets "started" and sends one shortcut broadcast, whose target intent opens
		// ExamStartGuide.
		assertTrue(app.getSharedPreferences("log", Context.MODE_PRIVATE).getBoolean("started", false));
		Intent shortcut = shortcutBroadcasts().get(0);
		Intent main = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ExamStartGuide.class.getName(), main.getComponent().getClassName());

		ExamStartGuide guide = open(ExamStartGuide.class, nextStarted(splash));
		// With "stated" unset, the guide finishes at once and starts InstructionAct, which then
		// sets "stated".
		assertTrue(guide.isFinishing());
		InstructionAct instructions = open(InstructionAct.class, nextStarted(guide));
		assertTrue(app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("stated", false));

		ViewPager pager = instructions.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		// Item 3 is the last of the four pages. The looper is idled so the pager settles before
		// the back button is clicked, and that button starts StartExaming.
		pager.setCurrentItem(3);
		ShadowLooper.idleMainLooper();
		instructions.findViewById(R.id.btnBack).performClick();
		open(StartExaming.class, nextStarted(instructions));
	}

	@Test
	public void theGuideAdFetchesItsAppOverHttps() {
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		splash.findViewById(R.id.btnAdGuide).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.image_ad_btn).performClick();
		// Tapping the button of the ad dialog starts a service whose "url" extra is the apk
		// address.
		assertEquals("https://apks.example/qingting.fm.4.8.1.apk", shadowOf(app).getNextStartedService().getStringExtra("url"));
	}

	@Test
	public void laterLaunchShowsTheHintThenTheExam() {
		// commit() writes synchronously, so both flags are set before the splash reads them.
		app.getSharedPreferences("log", Context.MODE_PRIVATE).edit().putBoolean("started", true).commit();
		app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("stated", true).commit();
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		splash.findViewById(R.id.layout_single).performClick();
		assertTrue(shortcutBroadcasts().isEmpty());

		ExamStartGuide guide = open(ExamStartGuide.class, nextStarted(splash));
		// On a later launch the guide animates the left gesture view, and after 1500 ms of
		// main-looper time it finishes and starts the exam.
		assertNotNull(guide.findViewById(R.id.gestureLeft).getAnimation());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue(guide.isFinishing());
		open(StartExaming.class, nextStarted(guide));
	}

	@Test
	public void backFromTheInstructionsOpensHome() {
		InstructionAct instructions = Robolectric.buildActivity(InstructionAct.class).setup().get();
		// The back key from InstructionAct goes to HomeActivity.
		instructions.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		open(HomeActivity.class, nextStarted(instructions));
	}
}
