/*
 * Runs a swipe-driven eye test: a mark is drawn at a size tied to the current level and turned to
 * one of four directions, and the user swipes the way it points. The touch listener set up in
 * initUI turns each swipe into a direction code for checkResult. checkResult shows right or wrong
 * and calls upgradeLevel to move the level and pick a new direction, or ends the test after two
 * wrong answers in a row. The level wheel lets the user jump to a level, and the top tabs switch
 * the eye and restart through resetTesting. saveData stores results through DataController, and
 * stopTesting opens ResultAct.
 */
package com.landelor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mineto.database.Controller;
import com.umeng.analytics.MobclickAgent;
import com.landelor.data.DataController;
import com.landelor.model.Record;
import com.landelor.util.Utils;
import com.zarddy.scrollwheel.WheelView;
import com.zarddy.scrollwheel.listener.OnWheelChangedListener;
import com.zarddy.scrollwheel.listener.OnWheelScrollListener;
import com.zarddy.widget.wheel.adapters.NumericWheelAdapter;

import java.util.Random;

public class StartExaming extends Activity implements View.OnClickListener {
	/**
	 * Levels run from 1 to 30 and map to wheel positions as level = LEVEL_MAX - index: index 0 is
	 * level 30, the largest mark, and index 29 is level 1, the smallest.
	 */
	private final int LEVEL_MAX = 30;
	private final int LEVEL_MIN = 1;
	private final int LEVEL_DEFAULT = LEVEL_MAX / 2;
	private WheelView mWheel;
	private TextView txtLeftEye;
	private TextView txtRightEye;
	private TextView txtBothEyes;
	/**
	 * Holds the left, right and both-eye tabs in that order; this array and the eyes string array
	 * are indexed by Record.Eyes ordinal, so the enum's declaration order must match.
	 */
	private TextView[] topMenu = new TextView[3];
	private Record lastRecord = null;
	private TextView mLastTime;
	private TextView mLastLevel;
	private DataController ctrl;
	private Record mRecord = new Record();
	private Record.Eyes curEye = Record.Eyes.BOTH_EYE;
	private TextView mMark;
	private TextView mResult;
	private float downX = 0, downY = 0, upX = 0, upY = 0;
	private int index = LEVEL_DEFAULT;
	private int curLevel = LEVEL_DEFAULT;
	private int mTarget = 0; // 0,1,2,3 for right, down, left, up
	/**
	 * True when the last answer was wrong; a second wrong answer after it can end the test.
	 */
	private boolean isTwiceWrong = false;
	/**
	 * Set once any answer is right; after that a wrong answer keeps the level instead of enlarging
	 * the mark.
	 */
	private boolean isMoreThanOne = false;
	/**
	 * Minimum swipe length in raw pixels along either axis.
	 */
	private int distance = 40;//判别滑屏的阈值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_start);
		ctrl = DataController.getInstance(this);
		initUI();
		Record.Eyes whichEye = (Record.Eyes) getIntent().getSerializableExtra("eye");
		resetTesting(whichEye);
	}

	private void initUI() {
		// set top menu
		txtLeftEye = (TextView) findViewById(R.id.exam_menu_lefteye);
		txtRightEye = (TextView) findViewById(R.id.exam_menu_righteye);
		txtBothEyes = (TextView) findViewById(R.id.exam_menu_botheyes);
		topMenu[0] = txtLeftEye;
		topMenu[1] = txtRightEye;
		topMenu[2] = txtBothEyes;
		for (TextView tv : topMenu) {
			tv.setOnClickListener(this);
		}

		// setting level wheel
		mWheel = (WheelView) findViewById(R.id.exam_picker_level);
		mWheel.setViewAdapter(new NumericWheelAdapter(this, LEVEL_MIN,
				LEVEL_MAX, true));
		mWheel.setCurrentItem(index);
		mWheel.setCyclic(false);
		mWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The mark's text size is twice the level minus one, here taken from the wheel
				// position: position 5 is level 25 and size 49.
				mMark.setTextSize((LEVEL_MAX - newValue) * 2 - 1);
				mMark.setText(getResources().getString(R.string.e),
						TextView.BufferType.SPANNABLE);
			}
		});
		mWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// When the wheel stops, the test continues from that level and the wrong-answer
				// streak is cleared; the record level changes only on the next answer.
				index = wheel.getCurrentItem();
				curLevel = LEVEL_MAX - index;
				mMark.setTextSize(curLevel * 2 - 1);
				mMark.setText(getResources().getString(R.string.e),
						TextView.BufferType.SPANNABLE);
				isTwiceWrong = false;
			}
		});
		mMark = (TextView) findViewById(R.id.exam_txt_mark);
		mResult = (TextView) findViewById(R.id.exam_txt_result);
		findViewById(R.id.exam_mark_area).setLongClickable(true);
		findViewById(R.id.exam_mark_area)
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							downX = event.getRawX();
							downY = event.getRawY();
							break;
						}
						case MotionEvent.ACTION_UP: {
							upX = event.getRawX();
							upY = event.getRawY();
							// A tap without movement is not an answer, and movement within the
							// threshold on both axes is ignored too.
							if (upX == downX && upY == downY)
								break;
							float dx = upX - downX;
							float dy = upY - downY;
							if (Math.abs(dx) > distance
									|| Math.abs(dy) > distance) {
								int target;
								// Directions follow screen coordinates, where Y grows downward: 0
								// right, 1 down, 2 left, 3 up. An exact down-right or up-left
								// diagonal (dx == dy) gives no answer, and other ties go to the
								// horizontal direction.
								if (dx != dy) {
									if (dx < 0) {
										if (dy < 0) {
											if (dx > dy)
												// 第三象限上滑
												target = 3;
											else
												// 第三象限左滑
												target = 2;
										} else {
											if (dy > Math.abs(dx))
												// 第二象限下滑
												target = 1;
											else
												// 第二象限左滑
												target = 2;
										}
									} else {
										if (dy < 0) {
											if (dx < Math.abs(dy))
												// 第四象限上滑
												target = 3;
											else
												// 第四象限右滑
												target = 0;
										} else {
											if (dy > dx)
												// 第一象限下滑
												target = 1;
											else
												// 第一象限右滑
												target = 0;
										}
									}
									checkResult(target);
								}
							}
							break;
						}
						}
						// Returning false leaves events to the view; because the area is
						// long-clickable, it takes ACTION_DOWN and so still delivers the ACTION_UP
						// this listener needs.
						return false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.exam_btn_back) {
			MobclickAgent.onEvent(this, "exam_home");
			Intent intent = new Intent(StartExaming.this, HomeActivity.class);
			startActivity(intent);
		} else {
			// Choosing a tab sets the eye and restarts the test for it, dropping the current run's
			// unsaved record.
			switch (v.getId()) {
			case R.id.exam_menu_lefteye:
				curEye = Record.Eyes.LEFT_EYE;
				MobclickAgent.onEvent(this, "exam_left", "delay");
				break;
			case R.id.exam_menu_botheyes:
				curEye = Record.Eyes.BOTH_EYE;
				MobclickAgent.onEvent(this, "exam_both", "delay");
				break;
			case R.id.exam_menu_righteye:
				curEye = Record.Eyes.RIGHT_EYE;
				MobclickAgent.onEvent(this, "exam_right", "delay");
				break;
			}
			resetTesting();
		}

	}

	private void setTextStyle(TextView textView) {
		// All tabs go back to the normal style before the chosen one is enlarged, bolded and
		// turned yellow, so only one stays highlighted.
		for (TextView txtv : topMenu) {
			txtv.setTypeface(null, Typeface.NORMAL);
			txtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.top_menu_normal));
			txtv.setTextColor(Color.WHITE);
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.top_menu_pressed));
		textView.setTextColor(Color.YELLOW);
		textView.setTypeface(null, Typeface.BOLD);
	}

	@Override
	protected void onPause() {
		ctrl.deleteUnnecessary();
		Controller.getinstance(this).submitTmpData();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A run left without reaching a result is saved here if its level is positive; a run
		// already saved by stopTesting has level -1 and is skipped.
		saveData();
		super.onDestroy();
	}

	private void checkResult(int target) {
		// if enough two times wrong, view the final consequence
		if (!(mTarget != target && isTwiceWrong && (isMoreThanOne || curLevel == LEVEL_MAX))) {
			setResult(mTarget == target);
			upgradeLevel(mTarget == target);
		} else if (curLevel == LEVEL_MAX) {
			mRecord.setLevel(mRecord.getLevel());
			stopTesting();
		} else {
			// The record goes back one step to the last level answered right: a right answer at 12
			// moves to 11, and two misses at 11 store 12.
			mRecord.setLevel(mRecord.getLevel() + 1);
			stopTesting();
		}
	}

	/**
	 * A right answer records the level and shrinks the mark one step, ending the test once level 1
	 * is answered right. A wrong answer before any right one enlarges the mark one step, stopping
	 * at level 30; after a right answer, a wrong one keeps the level. Each call then redraws the
	 * mark, moves the wheel and picks a new random direction.
	 */
	private void upgradeLevel(boolean isRight) {
		isTwiceWrong = !isRight;
		if (isRight) {
			isMoreThanOne = true;
			mRecord.setLevel(curLevel);
			if (index >= LEVEL_MAX - 1) {
				stopTesting();
				return;
			} else
				index++;
		} else if (isMoreThanOne || index <= 0) {
			;
		} else
			index--;
		curLevel = LEVEL_MAX - index;
		mRecord.setLevel(curLevel);
		mMark.setTextSize(curLevel * 2 - 1);
		mMark.setText(getResources().getString(R.string.e),
				TextView.BufferType.SPANNABLE);
		mWheel.setCurrentItem(index, true);
		mTarget = new Random().nextInt(4);
		// Each direction code turns the mark a further 90 degrees; code 2 turns it 180.
		mMark.setRotation(mTarget * 90);
	}

	/**
	 * Starts a fresh run for the given eye, or for curEye when no eye or null is given.
	 */
	private void resetTesting(Record.Eyes... eyes) {
		mRecord = new Record();
		if (eyes.length > 0 && eyes[0] != null)
			curEye = eyes[0];
		mRecord.setEye(curEye);
		// When no stored record exists for this eye, the last-record panel is hidden and
		// stopTesting later reports a first test.
		lastRecord = ctrl.getLastRecord(curEye, 0);
		if (lastRecord == null) {
			findViewById(R.id.exam_last_record).setVisibility(View.GONE);
		} else {
			findViewById(R.id.exam_last_record).setVisibility(View.VISIBLE);
			mLastTime = (TextView) findViewById(R.id.exam_txt_lastTime);
			mLastTime
					.setText(getResources().getString(
							R.string.last_time,
							Utils.sinceLastTime(this, lastRecord.getTime(),
									System.currentTimeMillis())));
			mLastLevel = (TextView) findViewById(R.id.exam_txt_lastLevel);
			mLastLevel
					.setText(getResources()
							.getString(R.string.last_level)
							.replace(
									"yy",
									getResources().getStringArray(R.array.eyes)[curEye
											.ordinal()])
							.replace("xx" , "" + lastRecord.getLevel()));
		}
		mResult.setVisibility(View.INVISIBLE);
		setTextStyle(topMenu[curEye.ordinal()]);
		// index starts one past the default so that upgradeLevel(false), with no right answer yet,
		// steps it back: each run starts at level 15 with a new direction. The streak flag and
		// record level are then cleared so the start counts as neither an answer nor a result.
		index = LEVEL_DEFAULT + 1;
		isMoreThanOne = false;
		upgradeLevel(false);
		isTwiceWrong = false;
		mRecord.setLevel(-1);
	}

	private void setResult(boolean state) {
		if (state) {
			mResult.setTextColor(getResources().getColor(R.color.result_green));
			mResult.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right, 0,
					0, 0);
		} else {
			mResult.setTextColor(getResources().getColor(R.color.result_red));
			mResult.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wrong, 0,
					0, 0);
		}
		mResult.setText(getResources().getString(R.string.exam_result_tips));
		mResult.setVisibility(View.VISIBLE);
	}

	private void stopTesting() {
		saveData();
		// The record is saved before its level is set to -1, so the saveData call in onDestroy
		// after finish writes nothing again.
		mRecord.setLevel(-1);
		Intent intent = new Intent(StartExaming.this, ResultAct.class);
		intent.putExtra("isFirstTest", lastRecord == null);
		intent.putExtra("eye", curEye);
		startActivity(intent);
		finish();
	}

	private void saveData() {
		// Only positive levels are stored, so a run reset to -1 and not yet answered, or one
		// already saved by stopTesting, is never written.
		if (mRecord.getLevel() > 0) {
			mRecord.setTime(System.currentTimeMillis());
			ctrl.saveRecord(mRecord);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The answers so far are saved here, as the process ends before onDestroy could.
			saveData();
			finish();
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
