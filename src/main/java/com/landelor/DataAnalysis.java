/*
 * Shows vision test history for the left eye, both eyes and right eye on three ViewPager pages,
 * each with a histogram and a result list. onCreate wires the title tabs. initchart then builds
 * the pages, takes the starting eye from the "whitchEye" intent extra or else from getLastRecord,
 * and fills that page through showData. Selecting a page refills its chart and list from
 * DataController and sets the static eyeType, which numbers left 0, right 1 and both 2, while the
 * pages run left, both, right. getData builds the row maps MyAdapter shows.
 */
package com.landelor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.landelor.data.DataController;
import com.landelor.model.Record;
import com.landelor.model.Record.Eyes;
import com.landelor.util.Utils;
import com.landelor.view.HistogramViews;
import com.landelor.view.MyAdapter;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class DataAnalysis extends Activity {
	/** 左眼，右眼，双眼指示值。 */
	public static int eyeType = 0;

	/** 用户选择事件。 */
	boolean onSelect1 = true, onSelect2 = true, onSelect3 = true;

	/** 顶部左眼，右眼，双眼跳转视图。 */
	private TextView titleLeft, titleBoth, titleRight;

	/**
	 * The three inflated page layouts in page order. MyPagerAdapter adds and removes these same
	 * view objects, so the list is filled before the adapter is set.
	 */
	private ArrayList<View> viewList;

	/**
	 * Charts for pages 0, 1 and 2. Each one is cleared, re-initialised and started whenever its
	 * page is filled.
	 */
	private HistogramViews leftChart, bothChart, rightChart;
	private ViewPager viewPager;

	private Button back;

	/**
	 * Lists for the left, both and right pages in that order, so dataList2 belongs to both eyes
	 * and dataList3 to the right eye.
	 */
	ListView dataList, dataList2, dataList3;

	/**
	 * Replaced each time a page is filled; only the latest adapter is kept here, and earlier ones
	 * stay attached to their own ListView.
	 */
	MyAdapter adapter;

	/**
	 * No-data labels, made visible only by the page listener when getRecordsByEye returns null for
	 * that page.
	 */
	TextView tv_nodata1, tv_nodata2, tv_nodata3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_analysis);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		titleLeft = (TextView) findViewById(R.id.leftEye);
		titleBoth = (TextView) findViewById(R.id.bothEyes);
		titleRight = (TextView) findViewById(R.id.rightEye);

		// 默认为左眼
		focusOnLeftEye();

		// Each tab logs an analytics event and then moves the pager to its page; the listener set
		// in initchart does the data loading.
		titleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(DataAnalysis.this, "analysis_left", "delay");
				focusOnLeftEye();
			}
		});

		titleBoth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(DataAnalysis.this, "analysis_both", "delay");
				focusOnBothEyes();
			}
		});

		titleRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(DataAnalysis.this, "analysis_right", "delay");
				focusOnRightEye();
			}
		});

		initchart();
	}

	/**
	 * Inflates the same layout three times so each page has its own chart, list and no-data label,
	 * each looked up inside that page's view.
	 */
	private void initchart() {

		viewList = new ArrayList<View>();
		View layout1 = LayoutInflater.from(this).inflate(R.layout.data_analysis_layout, null);
		View layout2 = LayoutInflater.from(this).inflate(R.layout.data_analysis_layout, null);
		View layout3 = LayoutInflater.from(this).inflate(R.layout.data_analysis_layout, null);
		viewList.add(layout1);
		viewList.add(layout2);
		viewList.add(layout3);

		// The back button is part of the activity layout, so it is found through the activity
		// rather than through a page.
		back = (Button) findViewById(R.id.btnBackAnalysis);
		dataList = (ListView) layout1.findViewById(R.id.listViewData);
		dataList2 = (ListView) layout2.findViewById(R.id.listViewData);
		dataList3 = (ListView) layout3.findViewById(R.id.listViewData);
		leftChart = (HistogramViews) layout1.findViewById(R.id.green);
		bothChart = (HistogramViews) layout2.findViewById(R.id.green);
		rightChart = (HistogramViews) layout3.findViewById(R.id.green);

		tv_nodata1 = (TextView) layout1.findViewById(R.id.text_nodata);
		tv_nodata2 = (TextView) layout2.findViewById(R.id.text_nodata);
		tv_nodata3 = (TextView) layout3.findViewById(R.id.text_nodata);

		MyPagerAdapter pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// A non-null value also changes what the back key does in onKeyDown.
		whitchEye = (Eyes) getIntent().getSerializableExtra("whitchEye");

		// 显示最近一次数据库数据。
		if (null == whitchEye) {
			// For either source, showData reads 0 as left, 1 as right and any other number as
			// both.
			Record resRecord = DataController.getInstance(this).getLastRecord();
			showData(resRecord.getEye());
		} else {
			showData(whitchEye.ordinal());
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Because the page order is left, both, right, position 1 sets eyeType 2 and
				// position 2 sets eyeType 1.
				if (position == 0) {
					eyeType = 0;
					// 清空原缓存
					leftChart.clearAllList();
					List<Record> record = DataController.getInstance(DataAnalysis.this).getRecordsByEye(
							Eyes.LEFT_EYE);
					// These records are fetched only for this null test; getData fetches them
					// again to build the rows.
					if (record != null) {
						leftChart.init();
						leftChart.start();
						adapter = new MyAdapter(DataAnalysis.this, getData(Eyes.LEFT_EYE));
						dataList.setAdapter(adapter);
					} else {
						// Hides the chart and shows this page's no-data label.
						leftChart.setVisibility(View.GONE);
						tv_nodata1.setVisibility(View.VISIBLE);
					}
					// Restyles the tabs so the highlighted title matches the selected page.
					focusOnLeftEye();
				} else if (position == 1) {
					eyeType = 2;
					// 清空原缓存
					bothChart.clearAllList();
					List<Record> record = DataController.getInstance(DataAnalysis.this).getRecordsByEye(
							Eyes.BOTH_EYE);
					if (record != null) {
						bothChart.init();
						bothChart.start();
						adapter = new MyAdapter(DataAnalysis.this, getData(Eyes.BOTH_EYE));
						dataList2.setAdapter(adapter);
					} else {
						bothChart.setVisibility(View.GONE);
						tv_nodata2.setVisibility(View.VISIBLE);
					}
					focusOnBothEyes();
				} else if (position == 2) {
					eyeType = 1;
					// 清空原缓存
					rightChart.clearAllList();
					List<Record> record = DataController.getInstance(DataAnalysis.this).getRecordsByEye(
							Eyes.RIGHT_EYE);
					if (record != null) {
						rightChart.init();
						rightChart.start();
						adapter = new MyAdapter(DataAnalysis.this, getData(Eyes.RIGHT_EYE));
						dataList3.setAdapter(adapter);
					} else {
						rightChart.setVisibility(View.GONE);
						tv_nodata3.setVisibility(View.VISIBLE);
					}
					focusOnRightEye();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Opens HomeActivity as a new start and closes this screen.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DataAnalysis.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	/** 显示数据库数据。可以直接调用。 */
	private void showData(int eye) {
		// Runs the same load steps as the page listener for one eye and then moves the pager
		// there. Eye 1 goes to page 2, and any value other than 0 or 1 goes to page 1.
		if (eye == 0) {
			eyeType = 0;
			// 清空原缓存
			leftChart.clearAllList();
			leftChart.init();
			leftChart.start();
			adapter = new MyAdapter(DataAnalysis.this, getData(Eyes.LEFT_EYE));
			dataList.setAdapter(adapter);
			// Inside initchart this runs before the page listener is set, so moving the pager here
			// does not repeat the load.
			viewPager.setCurrentItem(0);
			focusOnLeftEye();
		} else if (eye == 1) {
			eyeType = 1;
			// 清空原缓存
			rightChart.clearAllList();
			rightChart.init();
			rightChart.start();
			adapter = new MyAdapter(DataAnalysis.this, getData(Eyes.RIGHT_EYE));
			dataList3.setAdapter(adapter);
			viewPager.setCurrentItem(2);
			focusOnRightEye();
		} else {
			// 默认为双眼
			eyeType = 2;
			// 清空原缓存
			bothChart.clearAllList();
			bothChart.init();
			bothChart.start();
			adapter = new MyAdapter(DataAnalysis.this, getData(Eyes.BOTH_EYE));
			dataList2.setAdapter(adapter);
			viewPager.setCurrentItem(1);
			focusOnBothEyes();
		}
	}

	/**
	 * Builds one row per record with the keys thisTime, thisRes, lastTime and lastRes. Each row is
	 * compared with the record after it in the list. A null result from the store gives an empty
	 * list.
	 */
	private ArrayList<HashMap<String, Object>> getData(Eyes typeOfEye) {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		List<Record> resOfeye = DataController.getInstance(this).getRecordsByEye(typeOfEye);
		// Read once, so every row is labelled against the same moment.
		Date toDay = new Date(System.currentTimeMillis());
		if (resOfeye != null) {
			for (int i = 0; i < resOfeye.size() - 1; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				// 当前时间
				String thisTime;
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
				// The leading space separates the time from the today or yesterday label.
				SimpleDateFormat sdf2 = new SimpleDateFormat(" HH:mm");
				Date d1 = new Date(resOfeye.get(i).getTime());

				// Example: a record at 23:50 read at 00:10 the next day gives a day count of 1, so
				// the row shows the yesterday string plus " 23:50". Two or more days back uses the
				// MM/dd HH:mm form.
				if (getBetweenDay(d1, toDay) < 1)
					thisTime = getResources().getString(R.string.today) + sdf2.format(d1);
				else if (getBetweenDay(d1, toDay) >= 1 && getBetweenDay(d1, toDay) < 2)
					thisTime = getResources().getString(R.string.yesterday) + sdf2.format(d1);
				else thisTime = sdf.format(d1);

				map.put("thisTime", thisTime);
				// 当前视力值
				map.put("thisRes", resOfeye.get(i).getLevel() + "");
				// 两次测试时间间隔
				String lastTime = Utils.sinceLastTime(this, resOfeye.get(i + 1).getTime(), resOfeye
						.get(i).getTime());
				System.out.println("tinme  :" + lastTime);
				map.put("lastTime", lastTime);
				// 两次测试视力值比较
				int levelVs = Utils.levelPk(this, resOfeye.get(i).getLevel(), resOfeye.get(i + 1).getLevel());
				map.put("lastRes", levelVs + "");
				list.add(map);
			}
			// The final record is handled outside the loop because it has no entry at i + 1 to
			// compare with.
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 当前时间
			String thisTime;
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
			SimpleDateFormat sdf2 = new SimpleDateFormat(" HH:mm");
			Date d1 = new Date(resOfeye.get(resOfeye.size() - 1).getTime());

			if (getBetweenDay(d1, toDay) < 1)
				thisTime = getResources().getString(R.string.today) + sdf2.format(d1);
			else if (getBetweenDay(d1, toDay) >= 1 && getBetweenDay(d1, toDay) < 2)
				thisTime = getResources().getString(R.string.yesterday) + sdf2.format(d1);
			else thisTime = sdf.format(d1);

			map.put("thisTime", thisTime);
			// 当前视力值
			map.put("thisRes", resOfeye.get(resOfeye.size() - 1).getLevel() + "");
			// 最早一条记录没有上一次测试可比较
			map.put("lastTime", 0 + "");
			map.put("lastRes", 0 + "");
			list.add(map);
			return list;
		} else {
			return list;
		}
	}

	/**
	 * Counts calendar-day boundaries from date1 to date2 in the default time zone. The loop only
	 * steps years forward, so a date1 after date2 counts as the negative of the days back.
	 */
	public static int getBetweenDay(Date date1, Date date2) {
		if (date1.after(date2)) {
			return -getBetweenDay(date2, date1);
		}
		Calendar d1 = new GregorianCalendar();
		d1.setTime(date1);
		Calendar d2 = new GregorianCalendar();
		d2.setTime(date2);
		// Example across a year end: from day 365 of a 365-day year to day 1 of the next, days
		// starts at 1 - 365 = -364, and the loop adds that year's 365 to give 1.
		int days = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
		System.out.println("days=" + days);
		int y2 = d2.get(Calendar.YEAR);
		if (d1.get(Calendar.YEAR) != y2) {
			do {
				// Read before the year is advanced, so each pass adds the length of the year being
				// left, 365 or 366.
				days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);
				d1.add(Calendar.YEAR, 1);
			} while (d1.get(Calendar.YEAR) != y2);
		}
		return days;
	}

	/** 设定视图选中文字格式样式。 */
	private void setTextStyle(TextView triggeredTextView) {
		// Highlight for the selected tab: the pressed size from resources in pixels, yellow, bold.
		// The focus methods reset the other two tabs to the normal size, white and normal weight.
		triggeredTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.top_menu_pressed));// 字体大小
		triggeredTextView.setTextColor(Color.YELLOW);// 字体颜色
		triggeredTextView.setTypeface(null, Typeface.BOLD);// 字体样式
	}

	/**
	 * Set from the intent in initchart; null means the screen was opened without a chosen eye.
	 */
	private Eyes whitchEye = null;

	/** 回退键返回逻辑。 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when an eye was passed in does back return to StartExaming, handing that eye on
		// under "eye". Otherwise the default back handling applies.
		if (null != whitchEye) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent intent = new Intent(this, StartExaming.class);
				intent.putExtra("eye", whitchEye);
				startActivity(intent);
				finish();
				return true;
			} else {

				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** 聚焦左眼。与eyeType的值有对应关系。左眼：0，右眼：1，双眼：2. */
	private void focusOnLeftEye() {
		// Resets the other two tabs before highlighting the left one, then shows page 0.
		titleBoth.setTypeface(null, Typeface.NORMAL);
		titleBoth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
				R.dimen.top_menu_normal));
		titleBoth.setTextColor(Color.WHITE);
		titleRight.setTypeface(null, Typeface.NORMAL);
		titleRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
				R.dimen.top_menu_normal));
		titleRight.setTextColor(Color.WHITE);
		setTextStyle(titleLeft);

		viewPager.setCurrentItem(0);
	}

	/** 聚焦双眼。与eyeType的值有对应关系。左眼：0，右眼：1，双眼：2. */
	private void focusOnBothEyes() {
		// Same pattern for page 1, the both-eyes page.
		titleLeft.setTypeface(null, Typeface.NORMAL);
		titleLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
				R.dimen.top_menu_normal));
		titleLeft.setTextColor(Color.WHITE);
		titleRight.setTypeface(null, Typeface.NORMAL);
		titleRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
				R.dimen.top_menu_normal));
		titleRight.setTextColor(Color.WHITE);
		setTextStyle(titleBoth);

		viewPager.setCurrentItem(1);
	}

	/** 聚焦右眼。与eyeType的值有对应关系。左眼：0，右眼：1，双眼：2. */
	private void focusOnRightEye() {
		// Same pattern for page 2, the right-eye page.
		titleLeft.setTypeface(null, Typeface.NORMAL);
		titleLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
				R.dimen.top_menu_normal));
		titleLeft.setTextColor(Color.WHITE);
		titleBoth.setTypeface(null, Typeface.NORMAL);
		titleBoth.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
				R.dimen.top_menu_normal));
		titleBoth.setTextColor(Color.WHITE);
		setTextStyle(titleRight);

		viewPager.setCurrentItem(2);
	}

	/** 适配器内部类。 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// An identity check is enough, since instantiateItem returns the page view itself as
			// the key object.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by position from viewList, so the list keeps the pages in the order they
			// were added.
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

	}

}
