/*
 * Shows the prompt for when no records exist yet, and when its exam-now button is tapped, logs an
 * "exam_now" analytics event and opens StartExaming while the prompt stays on the back stack.
 */
package com.landelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

/**
 * 查看图表时如果没有数据的时候会转向一个提醒，是否要进行第一次检测的提醒界面。用户可直接从此界面进入检测。
 */
public class NoDataActivity extends Activity {

	private Button examNow;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analysis_no_data);

		examNow = (Button)findViewById(R.id.btnExamNow);
		examNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				MobclickAgent.onEvent(NoDataActivity.this, "exam_now");
				
				// No eye extra is passed here, unlike the result screens that restart the test.
				Intent intent = new Intent(NoDataActivity.this, StartExaming.class);
				NoDataActivity.this.startActivity(intent);
			}
		});
		
	}

}
