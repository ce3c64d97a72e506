/*
 * Base class for the app's Robolectric tests. Before each test it makes AsyncTasks run on the
 * calling thread. After each test it clears the static singleton fields of the data and util
 * classes and removes the default uncaught-exception handler, so the next test builds fresh
 * instances against its own application. The helpers drain the main looper, read the next started
 * activity, save a record through DataController and send a press-and-release pair to a view.
 */
package com.landelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.landelor.data.DataController;
import com.landelor.model.Record;
import com.mineto.database.Controller;
import com.mineto.database.DataBaseHandler;
import com.mineto.util.DeviceInfo;
import com.mineto.util.UncaughtExcHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Runs each test in a fresh app: the process-wide singletons are dropped after every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void runAsyncTasksInline() {
		// With Runnable::run as the executor, each AsyncTask does its background work inside
		// execute(), so its results are in place by the test's next line instead of waiting in a
		// queue.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void dropSingletons() throws Exception {
		// For each listed class, any static field whose declared type is exactly that class is
		// taken as its instance and set to null, so the next getInstance call builds a new one.
		for (Class<?> c : new Class<?>[] { DataController.class, Class.forName("com.landelor.data.DatabaseHelper"),
				Controller.class, DataBaseHandler.class, DeviceInfo.class, UncaughtExcHandler.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// The default handler is process-wide, so it is reset here or it would carry into the next
		// test.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The time is in milliseconds, and tests pass System.currentTimeMillis() minus an offset; the
	 * record is saved before it is returned.
	 */
	protected static Record record(Record.Eyes eye, int level, long time) {
		Record r = new Record();
		r.setEye(eye);
		r.setLevel(level);
		r.setTime(time);
		DataController.getInstance(RuntimeEnvironment.getApplication()).saveRecord(r);
		return r;
	}

	/** A press at (x1, y1) released at (x2, y2), as the touch listener of the view sees it. */
	protected static void swipe(View view, float x1, float y1, float x2, float y2) {
		// Both events share down time t, and the up comes 100 ms later with no move events
		// between, so the listener sees the whole offset from (x1, y1) to (x2, y2) in one step.
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}
}
