/*
 * Shows a result screen for one eye by filling "xx" placeholders already in the result_bad layout,
 * all read through DataController. It fills in this test's level, the previous test's level and
 * time, and their difference. Buttons open the analysis screen, restart the test or share a
 * screenshot, and back opens the home screen. getBetweenDay is public and static here and decides
 * whether the previous time reads as today, yesterday or a full date.
 */
package com.landelor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

/**
 * 测试结果界面-视力差类
 */
public class ResultBadAct extends Activity {

	/** 本次测的值 */
	private int currentLevel;
	/** 上次测的值 */
	private int lastLevel;
	private TextView level;
	private TextView lastExamTime;
	private TextView lastExamLevel;
	private TextView levelDiffer;
	private Button btnExam;
	private Button btnAnalysis, btnShare;
	/** 用于读取记录 */
	private DataController dcontroller;
	/** 上次测的值得时间 */
	private long lastTime;
	Uri picUri;//截屏
	private Record.Eyes whichEye;
	/**
	 * Stays "CN" if the locale lookup throws, and only the share-text choice reads it.
	 */
	protected String country = "CN";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_bad);

		// to get the default locale of the target device
		try {
			country = getResources().getConfiguration().locale.getCountry();
		}
		catch (Exception e) {

		}

		btnExam = (Button) findViewById(R.id.btnExam);
		level = (TextView) findViewById(R.id.level);
		lastExamTime = (TextView) findViewById(R.id.last_exam_time);
		lastExamLevel = (TextView) findViewById(R.id.last_exam_level);
		btnAnalysis = (Button) findViewById(R.id.btnAnalysis);
		levelDiffer = (TextView) findViewById(R.id.levelDiffer);
		dcontroller = DataController.getInstance(this);
		btnShare = (Button)findViewById(R.id.btnShare);
		
		// The "eye" extra is required, because the log line below dereferences it before any
		// record is read.
		whichEye = (Record.Eyes) getIntent().getSerializableExtra("eye");
		Log.d("data", "ResultBadAct . . . . . . 传过来的eye为：" + whichEye.ordinal());

		// 取出本次测的值
		currentLevel = dcontroller.getLastRecord(whichEye, 0).getLevel();
		// 替换数值
		level.setText(level.getText().toString().replace("xx",
				String.valueOf(currentLevel)));

		// 取出上一次测的值的时间
		lastTime = dcontroller.getLastRecord(whichEye, 1).getTime();

		// The previous test on 30 December of a 365-day year, seen on 1 January, gives 1 - 364 +
		// 365 = 2 days, so the full date is shown.
		Date date = new Date(lastTime);
		Date today = new Date(System.currentTimeMillis());

		SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Each replacement edits the text that the layout supplied, so a view's "xx" can be filled
		// only once; the same holds for the level, last-level and difference views.
		if (getBetweenDay(date, today) < 1) {
			lastExamTime.setText(lastExamTime.getText().toString()
					.replace("xx",
							getResources().getString(R.string.today)
									+ sdf.format(date)));
		} else if (getBetweenDay(date, today) >= 1
				&& getBetweenDay(date, today) < 2) {
			lastExamTime.setText(lastExamTime.getText().toString().replace(
					"xx",
					getResources().getString(R.string.yesterday)
							+ sdf.format(date)));
		} else
			lastExamTime.setText(lastExamTime.getText().toString().replace(
					"xx", sdf2.format(date)));

		lastLevel = dcontroller.getLastRecord(whichEye, 1)
				.getLevel();
		lastExamLevel.setText(lastExamLevel.getText().toString().replace("xx",
				String.valueOf(lastLevel)));
		// Shows last minus current as a signed number, so last 5 and current 8 show -3.
		levelDiffer.setText(levelDiffer
				.getText()
				.toString()
				.replace("xx",
						String.valueOf(lastLevel - currentLevel)));

		btnAnalysis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Unlike the retest button, this leaves the result screen open under the analysis
				// screen, and the eye goes under the "whitchEye" key.
				Intent intent = new Intent(ResultBadAct.this,
						DataAnalysis.class);
				intent.putExtra("whitchEye", whichEye);
				startActivity(intent);
			}
		});
		btnExam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish only marks the screen to close, so the start below still runs from this
				// activity.
				finish();// 结束当前activity
				Intent intent = new Intent(ResultBadAct.this,
						StartExaming.class);
				intent.putExtra("eye", whichEye);
				startActivity(intent);
			}
		});
		
		btnShare.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// No analytics event is sent before this share, and the screenshot is taken at the
				// moment of the tap.
				Bitmap picBitmap = ScreenShot.takeScreenShot(ResultBadAct.this);
				easySharePic(picBitmap);
			}
		});
	}

	/**
	 * 得到两天间的间隔天数 date1为前一个，date2为后一个 date1为起始，date2为结束
	 */
	public static int getBetweenDay(Date date1, Date date2) {
		// A date1 after date2 counts as the negative of the days back, so the loop only steps
		// forward to y2; across one year end of a 365-day year: 1 - 365 + 365 = 1.
		if (date1.after(date2)) {
			return -getBetweenDay(date2, date1);
		}
		Calendar d1 = new GregorianCalendar();
		d1.setTime(date1);
		Calendar d2 = new GregorianCalendar();
		d2.setTime(date2);
		int days = d2.get(Calendar.DAY_OF_YEAR)
				- d1.get(Calendar.DAY_OF_YEAR);
		System.out.println("days=" + days);
		int y2 = d2.get(Calendar.YEAR);
		if (d1.get(Calendar.YEAR) != y2) {
			do {
				days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);
				d1.add(Calendar.YEAR, 1);
			} while (d1.get(Calendar.YEAR) != y2);
		}
		return days;
	}

	/** 按键事件，回到主界面 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen, then falls through to the default handling; other keys
		// keep their default handling alone.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ResultBadAct.this, HomeActivity.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**分享一张图片 */
	public void easySharePic(Bitmap picBitmap) {
		Intent share = new Intent(Intent.ACTION_SEND);
		
		String defaultShareText; 
		
		// choose different share texts according to language
		if (country.contains("TW") || country.contains("HK")) {
			defaultShareText = getResources().getString(R.string.share_text).replace("xx", String.valueOf(currentLevel));
		} else if (country.contains("CN")) {
			defaultShareText = getResources().getString(R.string.share_text).replace("xx", String.valueOf(currentLevel));
		} else {
			defaultShareText = getResources().getString(R.string.share_text).replace("xx", String.valueOf(currentLevel));
		}
		
		share.setType("image/jpeg");// 分享图片
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "title"); 
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserted into the media store only once per screen instance, so later shares reuse the
        // first image; on failure the error is printed, picUri is cleared so the next share tries
        // again, and this share goes out without the image.
        if (picUri == null) { 
            try { 
                picUri = ResultBadAct.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
                OutputStream outstream = this.getContentResolver().openOutputStream(picUri); 
                picBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                outstream.close(); 
            } catch (Exception e) { 
                System.err.println(e.toString()); 
                picUri = null;
            } 
        } 
        share.putExtra(Intent.EXTRA_STREAM, picUri); 
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));  
        share.putExtra(Intent.EXTRA_TEXT, defaultShareText); 
        share.putExtra("Kdescription",defaultShareText);
        // The chooser title joins the share_string resource with this activity's title.
        startActivity(Intent.createChooser(share, getString(R.string.share_string) + getTitle()));
	}
}
