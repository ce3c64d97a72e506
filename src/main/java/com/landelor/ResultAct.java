/*
 * Shows the outcome of the latest vision test for one eye, reading this test's record and the
 * previous one through DataController. onCreate chooses a first-test layout or a comparison
 * layout, then colours and words the comparison by the sign of the level change. It also shows
 * when the previous test happened as today, yesterday or a full date, using getBetweenDay. Click
 * routes the buttons to sharing a screenshot, retesting or the analysis screen, and back also
 * restarts the test. Each pause stamps a day-activity time in preferences, and sharing saves the
 * screenshot once into the media store and reuses its Uri.
 */
package com.landelor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.landelor.data.DataController;
import com.landelor.model.Record;
import com.landelor.util.ScreenShot;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ResultAct extends Activity {

	/**
	 * 本次测的值
	 */
	private int currentLevel;
	/**
	 * 上次测的值
	 */
	private int lastLevel;
	/**
	 * 标题、比较数、上次时间、上次视力、内容分析、操作建议
	 */
	private TextView txtTitle, txtDifferLevel, txtLastTime, txtLastLevel, txtAnalysis, txtTips;
	
	private TextView level;
	private ImageView face;
	private Button btnExam, btnAnalysis;
	
	/**
	 * 用于读取记录
	 */
	private DataController dcontroller;
	private long lastTime;
	
	/**
	 * 截屏
	 */
	Uri picUri;
	
	/**
	 * Read from the "eye" extra and passed on as "eye" to StartExaming or as "whitchEye" to
	 * DataAnalysis; every record lookup here is filtered by it.
	 */
	private Record.Eyes whichEye;
	
	/**
	 * Stays "CN" when the locale lookup in onCreate throws, and only the share-text choice reads
	 * it.
	 */
	private String country = "CN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false, so an intent without the extra gets the comparison layout, which
		// reads a second record through index 1.
		boolean isFirstTest = getIntent().getBooleanExtra("isFirstTest", false);
		whichEye = (Record.Eyes) getIntent().getSerializableExtra("eye");
		
		try {
			// A failure here is swallowed so the screen still opens, and country keeps its
			// default.
			country = getResources().getConfiguration().locale.getCountry();
		}
		catch (Exception e) {
		}

		// Index 0 is read as this test's record and index 1 as the previous one, and both layouts
		// show currentLevel.
		dcontroller = DataController.getInstance(this);
		//得到本次视力数据
		currentLevel = dcontroller.getLastRecord(whichEye, 0).getLevel();
		
		if(isFirstTest) {//第一次测试有一个单独界面
			setContentView(R.layout.result_first);
		}
		else {
			setContentView(R.layout.result);
			lastLevel = dcontroller.getLastRecord(whichEye, 1).getLevel();//上次测试数据
			
			// Positive when the level number fell and negative when it rose: last 5 and current 8
			// give -3, which takes the purple branch with the sad face and puts 3 into both
			// analysis slots.
			long diffLevel = lastLevel - currentLevel;
			
			txtTitle = (TextView)findViewById(R.id.result_txt_title);
			face = (ImageView)findViewById(R.id.result_face);
			txtDifferLevel =(TextView)findViewById(R.id.levelDiffer);
			txtLastTime = (TextView)findViewById(R.id.last_exam_time);
			txtLastLevel =(TextView)findViewById(R.id.last_exam_level);
			txtAnalysis = (TextView)findViewById(R.id.result_analysis);
			txtTips = (TextView)findViewById(R.id.result_tips);
			
			btnExam = (Button)findViewById(R.id.btnExam);
			btnAnalysis = (Button)findViewById(R.id.btnAnalysis);
			
			if(diffLevel==0) {
				findViewById(R.id.result_layout).setBackgroundColor(getResources().getColor(R.color.normal_blue));
				txtTitle.setText(getResources().getString(R.string.result_title));
				// When the levels are equal, the analysis row is hidden and the layout's own face
				// image is kept.
				findViewById(R.id.result_tr_anls).setVisibility(View.INVISIBLE);
			} else if(diffLevel<0) {
				findViewById(R.id.result_layout).setBackgroundColor(getResources().getColor(R.color.bad_purple));
				txtTitle.setText(getResources().getString(R.string.result_title_lower));
				face.setImageResource(R.drawable.face_sad);
				txtAnalysis.setText(getResources().getString(R.string.result_anls_lower, Math.abs(diffLevel), Math.abs(diffLevel)));
				txtTips.setText(getResources().getString(R.string.result_tips_lower)+getResources().getString(R.string.result_tips));
				
				btnExam.setBackgroundResource(R.drawable.again_btn_sel_purple);
				btnExam.setTextColor(getResources().getColor(R.color.bad_purple));
				btnAnalysis.setBackgroundResource(R.drawable.again_btn_sel_purple);
				btnAnalysis.setTextColor(getResources().getColor(R.color.bad_purple));
			} else {
				findViewById(R.id.result_layout).setBackgroundColor(getResources().getColor(R.color.normal_blue));
				txtTitle.setText(getResources().getString(R.string.result_title_higher));
				txtAnalysis.setText(getResources().getString(R.string.result_anls_higher, Math.abs(diffLevel), Math.abs(diffLevel)));
				txtTips.setText(getResources().getString(R.string.result_tips));
			}
				
			// 取出本次测的值
			currentLevel = dcontroller.getLastRecord(whichEye, 0).getLevel();
			// 取出上一次测的值的时间
			lastTime = dcontroller.getLastRecord(whichEye, 1).getTime();
			Date date = new Date(lastTime);
			Date today = new Date(System.currentTimeMillis());
			// sdf keeps only the time and is prefixed with the today or yesterday string, while
			// sdf2 gives the full date for anything two or more calendar days back.
			SimpleDateFormat sdf = new SimpleDateFormat(" HH:mm:ss");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String lastTimeText;
			// getBetweenDay counts calendar-day boundaries, not 24-hour spans, so a test at 23:50
			// seen at 00:10 counts as yesterday.
			if (getBetweenDay(date, today) < 1) {
				lastTimeText = getResources().getString(R.string.today)
						+ sdf.format(date);
			} else if (getBetweenDay(date, today) >= 1 && getBetweenDay(date, today) < 2) {
				lastTimeText = getResources().getString(R.string.yesterday)
						+ sdf.format(date);
			} else
				lastTimeText = sdf2.format(date);

			// Shows the signed difference, for example -3, while the analysis text above uses its
			// absolute value.
			txtDifferLevel.setText(getResources().getString(R.string.level_differ,String.valueOf(diffLevel)));
			txtLastTime.setText(getResources().getString(R.string.last_exam_time,lastTimeText));
			txtLastLevel.setText(getResources().getString(R.string.last_exam_level,String.valueOf(lastLevel)));
		}
		
		// This runs for both layouts, so each must contain a level view whose text holds the "xx"
		// placeholder.
		level = (TextView) findViewById(R.id.level);
		// 替换数值
		level.setText(level.getText().toString().replace("xx",
				String.valueOf(currentLevel)));
	}

	/**
	 * 返回键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back key-down is consumed: it restarts the test for the same eye and finishes
		// this screen instead of returning to the previous one.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(this, StartExaming.class);
			intent.putExtra("eye", whichEye);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		// Runs on every pause, including when a button starts another screen.
		activeToday();
		super.onPause();
	}

	/**
	 * 点击事件
	 * @param v
	 */
	public void Click(View v) {
		// Retest and analysis finish this screen after starting the next one, while sharing leaves
		// it open.
		switch (v.getId()) {
		case R.id.btnShare:
			MobclickAgent.onEvent(this, "result_share");
			Bitmap picBitmap = ScreenShot.takeScreenShot(this);// 屏幕截图
			easySharePic(picBitmap);
			break;
		case R.id.btnExam:
			MobclickAgent.onEvent(this, "result_again");
			Intent intent = new Intent(this, StartExaming.class);
			intent.putExtra("eye", whichEye);
			startActivity(intent);
			finish();
			break;
		case R.id.btnAnalysis:
			MobclickAgent.onEvent(this, "result_analysis");
			Intent intent2 = new Intent(this, DataAnalysis.class);
			// The key is spelled "whitchEye" here, unlike the "eye" key used for StartExaming, and
			// it must match the key DataAnalysis reads.
			intent2.putExtra("whitchEye", whichEye);
			startActivity(intent2);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 今日活跃用户数
	 */
	private void activeToday() {
		// The event fires only when a time was stored before and it falls on an earlier calendar
		// day, and the stamp is then overwritten. The very first pause only records, and later
		// pauses on the same day send nothing. Stored at 23:00 yesterday and paused at 00:30
		// today, the gap is one day, so the event is sent.
		SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
		long lastActiveDate = userInfo.getLong("activeTodayTime", 0);
		Date lastDate = new Date(lastActiveDate);
		Date today = new Date(System.currentTimeMillis());
		if(lastActiveDate > 0 && getBetweenDay(lastDate, today) >= 1) {
			MobclickAgent.onEvent(this, "active_today");
		}
		userInfo.edit().putLong("activeTodayTime", System.currentTimeMillis()).commit();
	}
	
	/**
	 * 得到两天间的间隔天数 
	 */
	private int getBetweenDay(Date date1, Date date2){
	    // A date1 after date2 counts as the negative of the days back, so the loop below only
	    // steps forward to y2.
	    if (date1.after(date2)) {
	        return -getBetweenDay(date2, date1);
	    }
	    Calendar d1 = new GregorianCalendar();          
	    d1.setTime(date1);                      
	    Calendar d2 = new GregorianCalendar();          
	    d2.setTime(date2);  
	    // In the same year, 1 March (day 60) to 3 March (day 62) of a non-leap year gives 2.
	    int days = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);      
	    System.out.println("days="+days);   
	    int y2 = d2.get(Calendar.YEAR);     
	    if (d1.get(Calendar.YEAR) != y2) {          
	        do {                        
	            // Adds the length of each year d1 passes through, 366 for a leap year, until d1
	            // reaches d2's year.
	            days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);
	            d1.add(Calendar.YEAR, 1);   
	        } while (d1.get(Calendar.YEAR) != y2);  
	    }           
	    return days;                
	}
	
	/**
	 * 分享一张图片
	 * @param picBitmap
	 */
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
        // The screenshot is written to the media store only on the first share of this screen
        // instance, and later shares reuse that Uri. On failure the error is printed, picUri is
        // cleared so the next share retries, and this share goes out with a null stream.
        if (picUri == null) { 
            try { 
                picUri = ResultAct.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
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
