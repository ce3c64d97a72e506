/*
 * Sends a first run to the instructions; otherwise plays a looping swipe hint and moves on to
 * StartExaming after 1.5 seconds. The "stated" flag read here is the one InstructionAct writes.
 */
package com.landelor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** 采用动画显示手势提示。 */
public class ExamStartGuide extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_guide);

		// 取得共享数据池对象
		SharedPreferences mPerferences = getSharedPreferences("user_info", MODE_PRIVATE);
		// 取出是否已启动过应用的值，默认为false；
		boolean hasStarted = mPerferences.getBoolean("stated", false);
		// 第一次启动则转到指引页面。
		if (!hasStarted) {
			Intent intent = new Intent(this, InstructionAct.class);
			startActivity(intent);
			finish();
		} else {
			// Slides from 200 pixels right of the view's place back to it. The 1500 ms delay below
			// leaves the screen before one 1600 ms pass completes.
			Animation mAnimation = new TranslateAnimation(200, 0.1f, 0.1f, 0.1f);// X轴从200平移回原处
			mAnimation.setDuration(1600);
			mAnimation.setRepeatCount(TranslateAnimation.INFINITE);// 一直不停的做该动画
			mAnimation.setRepeatMode(Animation.RESTART);// 每次从头重复

			View target = findViewById(R.id.gestureLeft);
			target.startAnimation(mAnimation);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					startActivity(new Intent(getApplication(), StartExaming.class));
					ExamStartGuide.this.finish();
				}

			}, 1500);
		}
	}

	/** 监听返回键。 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the default back handling, so back does not
		// leave this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
