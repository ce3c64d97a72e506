/*
 * Four-page swipeable guide in which pages 0 to 2 each start their own hint animation when shown,
 * and the last page has a button that opens StartExaming. Opening it also marks the app as started
 * in the "user_info" preferences, the flag ExamStartGuide checks, and records a first-activity
 * time once. Back goes to HomeActivity, and resume and pause are reported to the analytics
 * library.
 */
package com.landelor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class InstructionAct extends Activity {
	private ViewPager viewPager;

	private ArrayList<View> viewList;

	private ImageView guide, gestureLeft, gestureDown;

	private Button back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_viewpager);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		viewList = new ArrayList<View>();
		// Each page uses its own layout. The animated views and the button are found inside those
		// page views before the views are handed to the pager.
		View layout1 = LayoutInflater.from(this).inflate(R.layout.guide1, null);
		View layout2 = LayoutInflater.from(this).inflate(R.layout.guide2, null);
		View layout3 = LayoutInflater.from(this).inflate(R.layout.guide3, null);
		View layout4 = LayoutInflater.from(this).inflate(R.layout.guide4, null);

		guide = (ImageView) layout1.findViewById(R.id.imageViewGuide);
		gestureLeft = (ImageView) layout2.findViewById(R.id.gestureLeft);
		gestureDown = (ImageView) layout3.findViewById(R.id.gestureDown);
		back = (Button) layout4.findViewById(R.id.btnBack);

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(InstructionAct.this, "instructions_track");
				Intent intent = new Intent(InstructionAct.this, StartExaming.class);
				startActivity(intent);
				finish();
			}
		});

		// The order here is the page order, so onPageSelected positions 0 to 2 refer to these
		// layouts.
		viewList.add(layout1);
		viewList.add(layout2);
		viewList.add(layout3);
		viewList.add(layout4);

		MyPagerAdapter pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		// 透明度，1000显示时间
		AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1.0f);
		alphaAnim.setDuration(1000);
		// Page 0 is shown first without a selection event, so its fade is started here directly.
		guide.startAnimation(alphaAnim);

		/**
		 * 增加监听，使得图片滑动展示
		 * 
		 */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 1) {
					// Each selection creates and starts a new animation on that page's view; page
					// 3 gets none.
					Animation mAnimation = new TranslateAnimation(200, 0.1f, 0.1f, 0.1f);// X轴从200平移回原处
					mAnimation.setDuration(1000);
					mAnimation.setRepeatCount(TranslateAnimation.INFINITE);// 一直不停的做该动画
					mAnimation.setRepeatMode(Animation.RESTART);// 每次从头重复
					gestureLeft.startAnimation(mAnimation);
				} else if (position == 2) {
					Animation mAnimation = new TranslateAnimation(0.1f, 0.1f, 0.1f, 200);// Y轴向下平移200
					mAnimation.setDuration(1000);
					mAnimation.setRepeatCount(TranslateAnimation.INFINITE);// 一直不停的做该动画
					mAnimation.setRepeatMode(Animation.RESTART);// 每次从头重复
					gestureDown.startAnimation(mAnimation);
				} else if (position == 0) {
					// 透明度，1000显示时间
					AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1.0f);
					alphaAnim.setDuration(1000);
					guide.startAnimation(alphaAnim);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// 记录应用已启动过及首次启动时间
		SharedPreferences mPerferences = getSharedPreferences("user_info", MODE_PRIVATE);
		// "stated" is written on every open, so ExamStartGuide sends the user here only until the
		// guide has been opened once.
		Editor editor = mPerferences.edit();
		editor.putBoolean("stated", true);
		// 提交结果
		editor.commit();
		// The stored preferences are checked, so firstActiveTime keeps the value from the first
		// open and later opens leave it unchanged.
		if (!mPerferences.contains("firstActiveTime")) {
			editor.putLong("firstActiveTime", System.currentTimeMillis());
			// 提交结果
			editor.commit();
		}

	}

	// 监听返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens HomeActivity and closes the guide instead of returning to the screen that
		// opened it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
			return true;

		} else {

			return super.onKeyDown(keyCode, event);

		}

	}

	@Override
	protected void onResume() {
		// Reports each resume and pause to the analytics library.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// An identity check is enough, since instantiateItem returns the page view itself.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view from the pager only; all four pages stay in viewList, so a page
			// can be added back later.
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

	}

}
