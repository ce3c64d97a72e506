/*
 * Shows the outcome of the newest eye test for the eye passed in the "eye" extra and compares it
 * with the test before it. onCreate reads the newest record (position 0) and, if there is one, the
 * previous record (position 1) from DataController. It fills the "xx" placeholders in the layout
 * texts and wires three buttons: retake the test in StartExaming, open the history in
 * DataAnalysis, and share a screenshot through easySharePic. getBetweenDay decides whether the
 * previous test time reads as today, yesterday or a full date, and Back also launches
 * HomeActivity.
 */
package com.landelor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landelor.data.DataController;
import com.landelor.model.Record;
import com.landelor.util.ScreenShot;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ResultNormalAct extends Activity {
	private Button btnExam;
	private Button btnAnalysis;
	private TextView level;
	private TextView lastExamTime;
	private TextView lastExamLevel;
	private TextView levelDiffer;
	private DataController dcontroller;
	private int currentLevel;
	private int lastLevel;
	private long lastTime;
	/**
	 * Stays true unless a previous record exists; while true, the comparison views and the history
	 * button are never made visible here.
	 */
	private boolean isFirstTime = true;// 是否为第一次考试
	private Button btnShare;
	/**
	 * Media-store address of the shared screenshot, set by the first successful share and reused
	 * by later ones.
	 */
	Uri picUri;
	Record.Eyes whichEye;
	/**
	 * Country code of the current locale; keeps "CN" if reading the configuration throws.
	 */
	protected String country = "CN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_normal);

		try {
			country = getResources().getConfiguration().locale.getCountry();
		} catch (Exception e) {
		}
		btnExam = (Button) findViewById(R.id.btnExam);
		level = (TextView) findViewById(R.id.level);
		lastExamTime = (TextView) findViewById(R.id.last_exam_time);
		lastExamLevel = (TextView) findViewById(R.id.last_exam_level);
		btnAnalysis = (Button) findViewById(R.id.btnAnalysis);
		levelDiffer = (TextView) findViewById(R.id.levelDiffer);
		dcontroller = DataController.getInstance(this);
		btnShare = (Button) findViewById(R.id.btnShare);
		whichEye = (Record.Eyes) getIntent().getSerializableExtra("eye");
		Log.d("data", "ResultNormalAct" + "   . . . . .   "
				+ "传过来的eye为：" + whichEye.ordinal());
		// The record at position 0 is read below without a null check, so a result must already be
		// saved for this eye when the screen opens.
		if (dcontroller.getLastRecord(whichEye, 1) != null) {// 若上一次考试记录存在，则表明不是第一次考试
			isFirstTime = false;
		}
		/*
		 * 当前视力
		 */
		currentLevel = dcontroller.getLastRecord(whichEye, 0).getLevel();
		// Each layout text carries an "xx" placeholder that is replaced once with the value.
		level.setText(level.getText().toString()
				.replace("xx", String.valueOf(currentLevel)));

		if (!isFirstTime) {
			lastExamTime.setVisibility(View.VISIBLE);
			lastExamLevel.setVisibility(View.VISIBLE);
			levelDiffer.setVisibility(View.VISIBLE);
			btnAnalysis.setVisibility(View.VISIBLE);
			/*
			 * 上次考试时间
			 */
			lastTime = dcontroller.getLastRecord(whichEye, 1).getTime();
			Date date = new Date(lastTime);
			Date today = new Date(System.currentTimeMillis());
			// sdf gives only the time, appended to the today or yesterday word; sdf2 gives the
			// full date for older tests.
			SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm:ss");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// getBetweenDay counts calendar-day boundaries, so a test at 23:59 viewed at 00:01
			// reads as yesterday; a previous time later than now gives a negative count and reads
			// as today.
			if (getBetweenDay(date, today) < 1) {
				lastExamTime.setText(lastExamTime
						.getText()
						.toString()
						.replace(
								"xx",
								getResources().getString(R.string.today)
										+ sdf.format(date)));
			} else if (getBetweenDay(date, today) >= 1
					&& getBetweenDay(date, today) < 2) {
				lastExamTime.setText(lastExamTime
						.getText()
						.toString()
						.replace(
								"xx",
								getResources().getString(R.string.yesterday)
										+ sdf.format(date)));
			} else {
				lastExamTime.setText(lastExamTime.getText().toString()
						.replace("xx", sdf2.format(date)));
			}
			/*
			 * 上次考试等级
			 */
			lastLevel = dcontroller.getLastRecord(whichEye, 1).getLevel();
			// The difference shown below is lastLevel minus currentLevel: a previous 12 and a
			// current 10 show 2.
			lastExamLevel.setText(lastExamLevel.getText().toString()
					.replace("xx", String.valueOf(lastLevel)));
			/*
			 * 与上次考试差异
			 */
			levelDiffer.setText(levelDiffer.getText().toString()
					.replace("xx", String.valueOf(lastLevel - currentLevel)));
			/*
			 * 历史数据按钮
			 */

			btnAnalysis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ResultNormalAct.this,
							DataAnalysis.class);
					// DataAnalysis receives the eye under the key "whitchEye", spelled as here.
					intent.putExtra("whitchEye", whichEye);
					startActivity(intent);
				}
			});
		}

		/*
		 * 开始测试按钮
		 */

		btnExam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen finishes before the new test starts, so the test does not return to
				// it; StartExaming gets the same eye under "eye" and starts its run for that eye.
				finish();
				Intent intent = new Intent(ResultNormalAct.this,
						StartExaming.class);
				intent.putExtra("eye", whichEye);
				startActivity(intent);
			}
		});
		/*
		 * 分享
		 */

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current screen is captured as a bitmap and handed to easySharePic.
				Bitmap picBitmap = ScreenShot.takeScreenShot(ResultNormalAct.this);
				easySharePic(picBitmap);
			}
		});

	}

	/*
	 * 计算时间差
	 */
	public static int getBetweenDay(java.util.Date date1, java.util.Date date2) {
		if (date1.after(date2)) {
			return -getBetweenDay(date2, date1);
		}
		Calendar d1 = new GregorianCalendar();
		d1.setTime(date1);
		Calendar d2 = new GregorianCalendar();
		d2.setTime(date2);
		// 取得天数
		int days = d2.get(Calendar.DAY_OF_YEAR)
				- d1.get(Calendar.DAY_OF_YEAR);
		System.out.println("days=" + days);
		int y2 = d2.get(Calendar.YEAR);
		// Counts calendar days, not 24-hour spans: the day-of-year difference is corrected by
		// adding the length of each year from date1's year up to date2's. Example: Dec 31 of a
		// 365-day year to Jan 1 gives 1 - 365 + 365 = 1. The loop only moves forward; a date1 after
		// date2 was counted above as the negative of the days back.
		if (d1.get(Calendar.YEAR) != y2) {// 不同一年时
			do {
				days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);
				d1.add(Calendar.YEAR, 1);// 取下一年
			} while (d1.get(Calendar.YEAR) != y2);
		}
		return days;
	}

	/*
	 * 按键时，打开主页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 简单分享
	 */
	public void easySharePic(Bitmap picBitmap) {
		// Builds an ACTION_SEND intent with the JPEG screenshot as EXTRA_STREAM, the app name as
		// subject, and the share text with the current level in place of "xx", also sent under
		// "Kdescription"; it then opens a chooser titled with the share string plus this
		// activity's title.
		Intent share = new Intent(Intent.ACTION_SEND);
		String defaultShareText;
		if (country.contains("TW") || country.contains("HK")) {
			defaultShareText = getResources().getString(R.string.share_text)
					.replace("xx", String.valueOf(currentLevel));
		} else if (country.contains("CN")) {
			defaultShareText = getResources().getString(R.string.share_text)
					.replace("xx", String.valueOf(currentLevel));
		} else {
			defaultShareText = getResources().getString(R.string.share_text)
					.replace("xx", String.valueOf(currentLevel));
		}
		share.setType("image/jpeg");
		ContentValues values = new ContentValues();
		values.put(Media.TITLE, "title");
		values.put(Media.MIME_TYPE, "image/jpeg");

		// The image is inserted into the media store only on the first share. Later shares from
		// this screen reuse picUri and ignore the new bitmap. If the insert or write fails, the
		// error is printed, picUri is cleared for the next share, and the chooser still opens.
		if (picUri == null) {
			try {
				picUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI,
						values);
				OutputStream outstream = getContentResolver().openOutputStream(
						picUri);
				picBitmap
						.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
				outstream.close();
			} catch (Exception e) {
				System.err.println(e.toString());
				picUri = null;
			}
		}
		// If the media-store write failed, picUri is null here and the intent carries no image.
		share.putExtra(Intent.EXTRA_STREAM, picUri);
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, defaultShareText);
		share.putExtra("Kdescription", defaultShareText);
		startActivity(Intent.createChooser(
				share,
				getString(R.string.share_string)
						+ getTitle()));
	}

}
