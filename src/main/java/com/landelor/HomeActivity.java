/*
 * Home menu with three tiles: start a test, view the analysis, read the instructions. Each tile
 * logs an analytics event before opening its screen.
 */
package com.landelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.landelor.data.DataController;
import com.landelor.model.Record;

import java.util.List;

public class HomeActivity extends Activity {

	private RelativeLayout startToTrack, dataAnalysis, instructions;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		startToTrack = (RelativeLayout) findViewById(R.id.startToTrack);
		dataAnalysis = (RelativeLayout) findViewById(R.id.dataAnalysis);
		instructions = (RelativeLayout) findViewById(R.id.instruction);

		startToTrack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(HomeActivity.this, "home_track");
				Intent intent = new Intent(HomeActivity.this, StartExaming.class);
				startActivity(intent);
				// The test and instructions tiles close the home screen; the analysis tile below
				// does not, so the home screen stays underneath the analysis screen.
				finish();
			}
		});

		dataAnalysis.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(HomeActivity.this, "home_analysis");
				// 判断一下是否有数据
				List<Record> records = DataController.getInstance(HomeActivity.this).getAllRecords();

				// Only a null from getAllRecords counts as no data; an empty list still opens
				// DataAnalysis.
				if (records == null) {
					Intent intent = new Intent(HomeActivity.this, NoDataActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomeActivity.this, DataAnalysis.class);
					startActivity(intent);
				}

			}
		});

		instructions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(HomeActivity.this, "home_instructions");
				Intent intent = new Intent(HomeActivity.this, InstructionAct.class);
				startActivity(intent);
				finish();
			}
		});

	}

	// 监听返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back does not leave the app from here; it opens StartExaming and closes the home screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(this, StartExaming.class);
			startActivity(intent);
			finish();
			return true;

		} else {

			return super.onKeyDown(keyCode, event);

		}

	}

}
