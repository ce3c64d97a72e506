/*
 * Drives StartExaming through its views. It opens the screen for an eye, reads the level from the
 * wheel and the E's direction from its rotation, and answers by swiping the mark area toward or
 * away from where the E opens. It then checks how the level moves, when the test ends, what record
 * is saved and which result screen starts. Saved records are read back through DataController,
 * with index 0 as the newest for an eye.
 */
package com.landelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.landelor.data.DataController;
import com.landelor.model.Record;
import com.landelor.model.Record.Eyes;
import com.zarddy.scrollwheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The swipe-the-E test of StartExaming. */
public class ExamTest extends AppTest {

	/**
	 * Indexed like target(): right is +x, down is +y (screen y grows downward), then left and up,
	 * each 100 px long.
	 */
	private static final float[][] MOVES = { { 100, 0 }, { 0, 100 }, { -100, 0 }, { 0, -100 } };

	private ActivityController<StartExaming> controller;
	private StartExaming exam;

	private void open(Eyes eye) {
		controller = Robolectric.buildActivity(StartExaming.class,
				new Intent(RuntimeEnvironment.getApplication(), StartExaming.class).putExtra("eye", eye)).setup();
		exam = controller.get();
	}

	/** The direction the E opens to: 0 right, 1 down, 2 left, 3 up. */
	private int target() {
		// The rotation in degrees is divided by 90, rounded and taken mod 4. For example, 270
		// gives 3 (up) and 360 gives 4, which becomes 0 (right).
		return Math.round(exam.findViewById(R.id.exam_txt_mark).getRotation() / 90) % 4;
	}

	private int level() {
		// Wheel item 0 is level 30, so item 15 reads as level 15 and item 29 as level 1.
		return 30 - ((WheelView) exam.findViewById(R.id.exam_picker_level)).getCurrentItem();
	}

	private void answer(boolean right) {
		// A wrong answer swipes a quarter turn on from the target, so it never matches the target.
		int direction = right ? target() : (target() + 1) % 4;
		// The swipe starts at (200, 200) inside the mark area and ends 100 px off in the chosen
		// direction.
		swipe(exam.findViewById(R.id.exam_mark_area), 200, 200, 200 + MOVES[direction][0], 200 + MOVES[direction][1]);
	}

	private void dragWheel(float dy) {
		View wheel = exam.findViewById(R.id.exam_picker_level);
		long t = SystemClock.uptimeMillis();
		// A positive dy moves the finger up from y = 500, and the release comes where the move
		// ended.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500 - dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500 - dy, 0));
	}

	private Record saved(Eyes eye) {
		// Returns null when the eye has no saved record.
		return DataController.getInstance(exam).getLastRecord(eye, 0);
	}

	private void assertResultOpened(Eyes eye, boolean first) {
		assertTrue(exam.isFinishing());
		Intent result = nextStarted(exam);
		assertEquals(ResultAct.class.getName(), result.getComponent().getClassName());
		assertEquals(eye, result.getSerializableExtra("eye"));
		// The default is the opposite of the expected value, so a missing extra fails either way.
		assertEquals(first, result.getBooleanExtra("isFirstTest", !first));
	}

	@Test
	public void wrongStepsUpUntilTheFirstRightAnswerThenTwoWrongEndTheTest() {
		open(Eyes.LEFT_EYE);
		assertEquals(15, level());
		answer(false);
		assertEquals(16, level());
		answer(false);
		assertEquals(17, level());
		answer(true);
		assertEquals(16, level());
		answer(false);
		assertEquals(16, level());
		assertNull(saved(Eyes.LEFT_EYE));
		answer(false);

		assertEquals(17, saved(Eyes.LEFT_EYE).getLevel());
		assertResultOpened(Eyes.LEFT_EYE, true);
	}

	@Test
	public void aRightAnswerBetweenTwoWrongOnesGoesOn() {
		// The two right answers take 15 to 13, and each single wrong answer between them neither
		// moves the level nor ends the test.
		open(Eyes.BOTH_EYE);
		answer(true);
		answer(false);
		answer(true);
		answer(false);
		assertFalse(exam.isFinishing());
		assertEquals(13, level());
	}

	@Test
	public void theWheelSetsTheLevelAndTheEdgesEndTheTest() {
		record(Eyes.RIGHT_EYE, 9, System.currentTimeMillis() - 1000);
		open(Eyes.RIGHT_EYE);
		// This drags 3.5 rows of 40 dp, converted to pixels, and the wheel settles three items on,
		// from level 15 to 12.
		dragWheel(3.5f * 40 * exam.getResources().getDisplayMetrics().density);
		assertEquals(12, level());
		// A drag far past the end stops at the last item, level 1. A right answer there ends the
		// test at once and saves 1. It is not a first test because a right-eye record was saved
		// beforehand.
		dragWheel(100000);
		assertEquals(1, level());
		answer(true);
		assertEquals(1, saved(Eyes.RIGHT_EYE).getLevel());
		assertResultOpened(Eyes.RIGHT_EYE, false);

		open(Eyes.BOTH_EYE);
		// A drag far the other way stops at level 30. There the first wrong answer does not end
		// the test, and the second does, saving 30.
		dragWheel(-100000);
		assertEquals(30, level());
		answer(false);
		assertFalse(exam.isFinishing());
		answer(false);
		assertEquals(30, saved(Eyes.BOTH_EYE).getLevel());
		assertResultOpened(Eyes.BOTH_EYE, true);
	}

	@Test
	public void theTopMenuSwitchesTheEyeAndShowsItsLastRecord() {
		// The right eye has a record from two hours ago, and the left eye has none, so its
		// last-record row starts hidden.
		record(Eyes.RIGHT_EYE, 12, System.currentTimeMillis() - 2 * 3600 * 1000);
		open(Eyes.LEFT_EYE);
		View row = exam.findViewById(R.id.exam_last_record);
		assertEquals(View.GONE, row.getVisibility());

		exam.findViewById(R.id.exam_menu_righteye).performClick();
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals("上次右眼视力：12级", ((TextView) exam.findViewById(R.id.exam_txt_lastLevel)).getText().toString());
		assertTrue(((TextView) exam.findViewById(R.id.exam_txt_lastTime)).getText().toString().startsWith("上次检测：2小时"));

		// After the menu switch, the answers count for the right eye. Right takes 15 to 14, and
		// two wrong answers end the test, saving 15 for the right eye only.
		answer(true);
		answer(false);
		answer(false);
		assertEquals(15, saved(Eyes.RIGHT_EYE).getLevel());
		assertNull(saved(Eyes.LEFT_EYE));
	}

	@Test
	public void backButtonOpensHome() {
		open(Eyes.LEFT_EYE);
		exam.findViewById(R.id.exam_btn_back).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted(exam).getComponent().getClassName());
	}

	@Test
	public void pauseKeepsTheTenNewestRecordsOfEachEye() {
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 12; i++) {
			// Levels 1 to 12 are saved 19 down to 8 minutes ago, so level 12 is the newest. The
			// pause keeps the ten newest left-eye records (levels 12 down to 3) and the one
			// both-eye record, 11 in all.
			record(Eyes.LEFT_EYE, i, now - (20 - i) * 60000L);
		}
		record(Eyes.BOTH_EYE, 5, now - 3600000L);
		open(Eyes.LEFT_EYE);
		controller.pause();

		DataController data = DataController.getInstance(exam);
		assertEquals(11, data.getAllRecords().size());
		assertEquals(12, data.getLastRecord(Eyes.LEFT_EYE, 0).getLevel());
		assertEquals(3, data.getLastRecord(Eyes.LEFT_EYE, 9).getLevel());
		assertNull(data.getLastRecord(Eyes.LEFT_EYE, 10));
		assertEquals(5, data.getLastRecord(Eyes.BOTH_EYE, 0).getLevel());
	}
}
