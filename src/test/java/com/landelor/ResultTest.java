/*
 * Checks ResultAct, ResultBadAct and ResultNormalAct, each opened with an "eye" extra after
 * records are saved; ResultAct also takes "isFirstTest". The screens read the newest and the
 * previous record of that eye and show the level, the difference and when the previous test was.
 * Their buttons start the share chooser, a new exam or DataAnalysis. The difference is the
 * previous level minus the new one, so 10 then 12 shows -2 as a drop, and 9 then 6 shows 3 as a
 * rise.
 */
package com.landelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.landelor.model.Record.Eyes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The result screens after a test. */
public class ResultTest extends AppTest {

	/**
	 * HOUR is a long, so products such as 400 * 24 * HOUR (about 3.5e10 ms) are computed in long
	 * and do not overflow int.
	 */
	private static final long HOUR = 3600 * 1000L;

	private static <T extends Activity> T open(Class<T> type, Eyes eye, Boolean first) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("eye", eye);
		// Passing null leaves the extra out, for the screens that don't read it.
		if (first != null) {
			intent.putExtra("isFirstTest", first);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int background(Activity activity, int id) {
		// The background must be a plain ColorDrawable, or the cast fails.
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	private static void assertShared(Activity activity, String level) {
		Intent chooser = nextStarted(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent comes wrapped in a chooser, under EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		assertEquals("我刚测了视力：" + level + "级，你也来测一测吧！", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void assertOpens(Activity activity, Class<?> type, String key, Eyes eye) {
		Intent next = nextStarted(activity);
		assertEquals(type.getName(), next.getComponent().getClassName());
		assertEquals(eye, next.getSerializableExtra(key));
	}

	@Test
	public void firstResultShowsTheLevelAloneAndItsButtonsWork() {
		record(Eyes.LEFT_EYE, 12, System.currentTimeMillis());
		ResultAct result = open(ResultAct.class, Eyes.LEFT_EYE, true);
		assertEquals("您的视力：12级", text(result, R.id.level));

		result.findViewById(R.id.btnShare).performClick();
		assertShared(result, "12");
		result.findViewById(R.id.btnExam).performClick();
		assertOpens(result, StartExaming.class, "eye", Eyes.LEFT_EYE);
		assertTrue(result.isFinishing());
	}

	@Test
	public void aWorseResultIsComparedWithYesterdaysTest() {
		long now = System.currentTimeMillis();
		// The previous record is level 10 from a day ago and the newest is 12. The difference is
		// 10 - 12 = -2, the time reads as yesterday and the background is purple.
		record(Eyes.RIGHT_EYE, 10, now - 24 * HOUR);
		record(Eyes.RIGHT_EYE, 12, now);
		ResultAct result = open(ResultAct.class, Eyes.RIGHT_EYE, false);

		assertEquals("视力下降了", text(result, R.id.result_txt_title));
		assertEquals(result.getResources().getColor(R.color.bad_purple), background(result, R.id.result_layout));
		assertEquals("比上次下降了2级，请注意用眼，争取早日找回这2级。", text(result, R.id.result_analysis));
		assertEquals("与上次相差：-2级", text(result, R.id.levelDiffer));
		assertTrue(text(result, R.id.last_exam_time).startsWith("上次检测时间：昨天 "));
		assertEquals("上次视力：10级", text(result, R.id.last_exam_level));
		assertEquals("您的视力：12级", text(result, R.id.level));

		result.findViewById(R.id.btnAnalysis).performClick();
		assertOpens(result, DataAnalysis.class, "whitchEye", Eyes.RIGHT_EYE);
	}

	@Test
	public void sameAndBetterResults() {
		long now = System.currentTimeMillis();
		record(Eyes.LEFT_EYE, 8, now - HOUR);
		record(Eyes.LEFT_EYE, 8, now);
		ResultAct same = open(ResultAct.class, Eyes.LEFT_EYE, false);
		assertEquals("视力没有变化", text(same, R.id.result_txt_title));
		// With equal levels the analysis row is INVISIBLE, which keeps its space in the layout.
		assertEquals(View.INVISIBLE, same.findViewById(R.id.result_tr_anls).getVisibility());
		assertTrue(text(same, R.id.last_exam_time).startsWith("上次检测时间：今天 "));

		// A test three days back is shown as a full date and time, formatted in the default time
		// zone, instead of as today or yesterday.
		long older = now - 3 * 24 * HOUR;
		record(Eyes.BOTH_EYE, 9, older);
		record(Eyes.BOTH_EYE, 6, now);
		ResultAct better = open(ResultAct.class, Eyes.BOTH_EYE, false);
		assertEquals("视力提高了", text(better, R.id.result_txt_title));
		assertEquals(better.getResources().getColor(R.color.normal_blue), background(better, R.id.result_layout));
		// 9 - 6 = 3, shown without a sign.
		assertEquals("与上次相差：3级", text(better, R.id.levelDiffer));
		assertEquals("上次检测时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(older)),
				text(better, R.id.last_exam_time));
	}

	@Test
	public void badResultScreenShowsTheComparisonAndItsButtonsWork() {
		long now = System.currentTimeMillis();
		record(Eyes.LEFT_EYE, 7, now - 24 * HOUR);
		record(Eyes.LEFT_EYE, 9, now);
		// ResultBadAct is opened without "isFirstTest" and still compares the two newest records.
		ResultBadAct bad = open(ResultBadAct.class, Eyes.LEFT_EYE, null);
		assertEquals("您的视力：9级", text(bad, R.id.level));
		assertTrue(text(bad, R.id.last_exam_time).startsWith("上次检测时间：昨天 "));
		assertEquals("上次视力：7级", text(bad, R.id.last_exam_level));
		assertEquals("与上次相差：-2级", text(bad, R.id.levelDiffer));

		bad.findViewById(R.id.btnAnalysis).performClick();
		assertOpens(bad, DataAnalysis.class, "whitchEye", Eyes.LEFT_EYE);
		bad.findViewById(R.id.btnShare).performClick();
		assertShared(bad, "9");
		bad.findViewById(R.id.btnExam).performClick();
		assertOpens(bad, StartExaming.class, "eye", Eyes.LEFT_EYE);
		assertTrue(bad.isFinishing());
	}

	@Test
	public void normalResultScreenHidesTheComparisonOnAFirstExam() {
		long now = System.currentTimeMillis();
		record(Eyes.RIGHT_EYE, 5, now);
		// With only one record, the previous level and the analysis button are GONE.
		ResultNormalAct first = open(ResultNormalAct.class, Eyes.RIGHT_EYE, null);
		assertEquals("您的视力：5级", text(first, R.id.level));
		assertEquals(View.GONE, first.findViewById(R.id.last_exam_level).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.btnAnalysis).getVisibility());
		first.findViewById(R.id.btnShare).performClick();
		assertShared(first, "5");
		first.findViewById(R.id.btnExam).performClick();
		assertOpens(first, StartExaming.class, "eye", Eyes.RIGHT_EYE);

		// A second record one second newer, at level 4, brings the comparison back: 5 - 4 = 1.
		record(Eyes.RIGHT_EYE, 4, now + 1000);
		ResultNormalAct later = open(ResultNormalAct.class, Eyes.RIGHT_EYE, null);
		assertEquals(View.VISIBLE, later.findViewById(R.id.last_exam_level).getVisibility());
		assertEquals("上次视力：5级", text(later, R.id.last_exam_level));
		assertEquals("与上次相差：1级", text(later, R.id.levelDiffer));
		later.findViewById(R.id.btnAnalysis).performClick();
		assertOpens(later, DataAnalysis.class, "whitchEye", Eyes.RIGHT_EYE);
	}

	@Test
	public void onlyBackFromTheBadOrNormalResultOpensHome() {
		record(Eyes.LEFT_EYE, 7, System.currentTimeMillis() - 24 * HOUR);
		record(Eyes.LEFT_EYE, 9, System.currentTimeMillis());
		for (Activity result : new Activity[] { open(ResultBadAct.class, Eyes.LEFT_EYE, null),
				open(ResultNormalAct.class, Eyes.LEFT_EYE, null) }) {
			// A key other than back starts nothing, and back starts HomeActivity.
			result.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			assertNull(nextStarted(result));
			result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(HomeActivity.class.getName(), nextStarted(result).getComponent().getClassName());
		}
	}

	@Test
	public void aTimeInALaterYearCountsAsNoDayAgo() throws Exception {
		Date now = new Date();
		int[] days = { 1 };
		// The call runs on a daemon thread joined for at most 5 s. Because days starts at 1, a
		// call that has not returned by then fails the assertion, and the thread does not hold the
		// JVM open. The first date is 400 days ahead, so in a later year.
		Thread count = new Thread(() -> days[0] = ResultBadAct.getBetweenDay(new Date(now.getTime() + 400 * 24 * HOUR), now));
		count.setDaemon(true);
		count.start();
		count.join(5000);
		assertTrue(days[0] < 1);
	}
}
