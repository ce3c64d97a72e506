/*
 * Robolectric tests of the vision-record screens. They cover HomeActivity's entries,
 * NoDataActivity, and DataAnalysis's three eye pages with their charts and lists. They also test
 * the helpers Utils.sinceLastTime and DataController.getLastRecord. Records are stored through
 * AppTest's record helper, and started activities are read back with nextStarted.
 */
package com.landelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landelor.data.DataController;
import com.landelor.model.Record.Eyes;
import com.landelor.util.Utils;
import com.landelor.view.HistogramViews;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The home screen, the no-data screen and the charts and lists of DataAnalysis. */
public class AnalysisTest extends AppTest {

	/**
	 * One hour in milliseconds. The long suffix keeps products such as 8 * HOUR in long
	 * arithmetic.
	 */
	private static final long HOUR = 3600 * 1000L;

	@Test
	public void homeEntriesOpenTheirScreens() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.dataAnalysis).performClick();
		// With no record stored, the analysis entry leads to NoDataActivity instead of
		// DataAnalysis.
		Intent noData = nextStarted(home);
		assertEquals(NoDataActivity.class.getName(), noData.getComponent().getClassName());
		NoDataActivity empty = Robolectric.buildActivity(NoDataActivity.class, noData).setup().get();
		empty.findViewById(R.id.btnExamNow).performClick();
		assertEquals(StartExaming.class.getName(), nextStarted(empty).getComponent().getClassName());

		// A single record is enough to switch the same entry to DataAnalysis.
		record(Eyes.BOTH_EYE, 6, System.currentTimeMillis());
		home.findViewById(R.id.dataAnalysis).performClick();
		assertEquals(DataAnalysis.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.instruction).performClick();
		assertEquals(InstructionAct.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.startToTrack).performClick();
		assertEquals(StartExaming.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	/** Counts the bars a chart draws. */
	private static int bars(HistogramViews chart) {
		// A one-element array, so that the anonymous Canvas subclass can increment the count.
		int[] count = { 0 };
		// Counting drawBitmap(Bitmap, Rect, Rect, Paint) calls counts the bars. Any other drawing
		// call goes to the normal Canvas.
		chart.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				count[0]++;
			}
		});
		return count[0];
	}

	@SuppressWarnings("unchecked")
	private static String cell(ListView list, int row, String key) {
		// Reads a row's map straight from the adapter, without going through the row views.
		return String.valueOf(((HashMap<String, Object>) list.getAdapter().getItem(row)).get(key));
	}

	@Test
	public void eachEyeHasItsPageWithChartAndList() {
		long now = System.currentTimeMillis();
		// Stores eight left-eye records at levels 1 to 8, one hour apart, with level 8 taken now.
		for (int i = 1; i <= 8; i++) {
			record(Eyes.LEFT_EYE, i, now - (8 - i) * HOUR);
		}
		record(Eyes.RIGHT_EYE, 20, now);
		DataAnalysis analysis = Robolectric.buildActivity(DataAnalysis.class,
				new Intent(RuntimeEnvironment.getApplication(), DataAnalysis.class).putExtra("whitchEye", Eyes.LEFT_EYE))
				.setup().get();
		ViewPager pager = analysis.findViewById(R.id.viewPager);
		assertEquals(0, pager.getCurrentItem());
		ListView list = analysis.dataList;
		// Eight records give seven list rows and seven chart bars.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals(7, bars(((View) list.getParent()).findViewById(R.id.green)));
		// Row 0 is the newest record, level 8, taken one hour after level 7. So its lastTime is
		// "1小时" and its lastRes is 7 minus 8, which is -1.
		assertEquals("8", cell(list, 0, "thisRes"));
		assertEquals("1小时", cell(list, 0, "lastTime"));
		assertEquals("-1", cell(list, 0, "lastRes"));
		assertEquals("0", cell(list, 6, "lastTime"));
		// The newest record was taken now, so its time text starts with 今天.
		assertTrue(cell(list, 0, "thisTime").startsWith("今天"));
		// Goes through MyAdapter.getView to check that the row view shows the same value as the
		// map.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("8", ((TextView) row.findViewById(R.id.thisRes)).getText().toString());

		// The right-eye button moves to page 2 and sets eyeType 1, which matches RIGHT_EYE's
		// ordinal. Page 1 is both eyes, with eyeType 2.
		analysis.findViewById(R.id.rightEye).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(1, DataAnalysis.eyeType);
		assertEquals("20", cell(analysis.dataList3, 0, "thisRes"));

		pager.setCurrentItem(1);
		assertEquals(2, DataAnalysis.eyeType);
		// There are no both-eye records, so that page shows its no-data text and hides the chart.
		assertEquals(View.VISIBLE, analysis.tv_nodata2.getVisibility());
		assertEquals(View.GONE, ((View) analysis.tv_nodata2.getParent()).findViewById(R.id.green).getVisibility());

		analysis.findViewById(R.id.btnBackAnalysis).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted(analysis).getComponent().getClassName());
	}

	@Test
	public void sinceLastTimeListsEveryUnitThatFits() {
		long second = 1000, minute = 60 * second, hour = 60 * minute, day = 24 * hour;
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		// 90061000 ms is 86400000 + 3600000 + 60000 + 1000, so one of each unit is listed.
		assertEquals("1天1小时1分钟1秒", Utils.sinceLastTime(ctx, 0, 90061000));
		// 17 days are split into 2 weeks and 3 days, and the zero hours and minutes are left out.
		assertEquals("2周3天5秒", Utils.sinceLastTime(ctx, 0, 17 * day + 5 * second));
		// A span below one second, and even a negative span of 4 seconds, are both shown as 1秒.
		assertEquals("1秒", Utils.sinceLastTime(ctx, 1000, 1400));
		assertEquals("1秒", Utils.sinceLastTime(ctx, 5000, 1000));
	}

	@Test
	public void lastRecordSkipsTheNewestOnesOfThatEye() {
		long now = System.currentTimeMillis();
		record(Eyes.LEFT_EYE, 3, now - 2 * HOUR);
		record(Eyes.RIGHT_EYE, 4, now - HOUR);
		record(Eyes.LEFT_EYE, 5, now);
		DataController data = DataController.getInstance(RuntimeEnvironment.getApplication());
		// The index counts back over that eye's records only, so the right-eye record between them
		// is skipped. An index past the oldest record gives null.
		assertEquals(5, data.getLastRecord(Eyes.LEFT_EYE, 0).getLevel());
		assertEquals(3, data.getLastRecord(Eyes.LEFT_EYE, 1).getLevel());
		assertNull(data.getLastRecord(Eyes.LEFT_EYE, 2));
		// Without arguments, it gives the newest record of any eye.
		assertEquals(5, data.getLastRecord().getLevel());
	}
}
