/*
 * Bar chart view of the stored levels for the eye chosen by DataAnalysis.eyeType. init loads up to
 * seven records from DataController into three parallel lists of level, animated progress and
 * time, oldest first. onDraw lays out the axis, gridlines, time labels and one bitmap bar per
 * entry from those lists. HistogramAnimation, begun by start, raises each progress value toward
 * its level and invalidates the view each frame.
 */
package com.landelor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.landelor.DataAnalysis;
import com.landelor.R;
import com.landelor.data.DataController;
import com.landelor.model.Record;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义图表视图
 */
public class HistogramViews extends View {
	/**
	 * 绘制时所使用的画笔
	 */
	private Paint xLinePaint, hLinePaint, titlePaint,paint;

	Context context;
	/**
	 * 纵坐标的值
	 */
	List<Integer> listlevel;

	/**
	 * 当前的时间进度,恒为整数
	 */
	List<Integer> listAniProgress;
	private final int ANIMATION_END = 1;

	/**
	 * 横标题的时间
	 */
	List<Long> listXTimes;

	/**
	 * 显示动画
	 */
	private HistogramAnimation ani;

	/**
	 * 以及一些坐标的数据
	 */
	List<Record> res = null;

	private Bitmap bitmap;

	public HistogramViews(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public HistogramViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void clearAllList() {
		listlevel.clear();
		listAniProgress.clear();
		listXTimes.clear();
	}

	/**
	 * 初始化字段
	 */
	public void init() {

		listlevel = new ArrayList<Integer>();
		listAniProgress = new ArrayList<Integer>();
		listXTimes = new ArrayList<Long>();

		// eyeType 0 and 1 select left and right; any other value falls through to both.
		if (DataAnalysis.eyeType == 0) {
			res = DataController.getInstance(context).getRecordsByEye(Record.Eyes.LEFT_EYE);
		} else if (DataAnalysis.eyeType == 1) {
			res = DataController.getInstance(context).getRecordsByEye(Record.Eyes.RIGHT_EYE);
		} else {
			res = DataController.getInstance(context).getRecordsByEye(Record.Eyes.BOTH_EYE);
		}
		if (res != null) {
			// The query returns newest first, so walking backwards puts the oldest record at index
			// 0 and the newest rightmost; only records whose eye equals eyeType are added, and
			// each add goes to all three lists so they stay the same length.
			for (int i = res.size() - 1; i > -1; i--) {
				System.out.println("眼睛：" + res.get(i).getEye());
				System.out.println(res.get(i).getLevel());
				long currentTime = res.get(i).getTime();
				if (res.get(i).getEye() == DataAnalysis.eyeType) {
					listlevel.add(res.get(i).getLevel());
					listAniProgress.add(0);
					listXTimes.add(currentTime);
				}
			}
		}
		ani = new HistogramAnimation();
		ani.setDuration(2 * 1000);

		xLinePaint = new Paint();
		hLinePaint = new Paint();
		titlePaint = new Paint();
		paint = new Paint();
		xLinePaint.setColor(Color.DKGRAY);
		hLinePaint.setColor(Color.LTGRAY);
		titlePaint.setColor(Color.BLACK);
		
		bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.column);
		
	}

	/**
	 * 开始动画
	 */
	public void start() {
		startAnimation(ani);
	}

	/**
	 * 绘制图表
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		// The bottom 40dp is kept for the two lines of time labels under the axis.
		int height = getHeight() - dp2px(40);
		canvas.drawLine(dp2px(30), height + dp2px(3), width - dp2px(30), height + dp2px(3), xLinePaint);
		int leftHeight = height - dp2px(5);
		int hPerHeight = leftHeight / 3;// 三格水平线
		hLinePaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < 3; i++) {
			canvas.drawLine(dp2px(30), i * hPerHeight + dp2px(10), width - dp2px(30), i * hPerHeight + dp2px(10),
					hLinePaint);
		}
		titlePaint.setTextAlign(Paint.Align.RIGHT);
		titlePaint.setTextSize(sp2px(10));
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL);

		int xAxisLength = width - dp2px(30);// 坐标总长度
		int columCount = listXTimes.size() + 1;// 柱形图个数;
		// One more slot than there are bars leaves a gap at the left: with width 1080px at density
		// 3, xAxisLength is 990, and three records give step 990/4 = 247.
		int step = xAxisLength / (columCount);
		// 条形图步进

		for (int i = 0; i < columCount - 1; i++) {
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd-HH:mm");
			Date date = new Date(listXTimes.get(i));
			// The pattern splits into a date part and a clock part; the clock line is drawn above
			// the date line.
			String[] timeStap = formatter.format(date).split("-");

			canvas.drawText(timeStap[1], dp2px(28) + (i + 1) * step, height + dp2px(15), titlePaint);
			canvas.drawText(timeStap[0], dp2px(28) + (i + 1) * step, height + dp2px(25), titlePaint);
		}

		if (listAniProgress == null || listAniProgress.size() <= 0) {
			return;
		}

		for (int i = 0; i < listAniProgress.size(); i++) {
			int value = listAniProgress.get(i);

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(sp2px(10));
			paint.setColor(Color.parseColor("#6DCAEC"));
			
			Rect rect=new Rect();
			
			rect.left=(i + 1) * step;
			rect.right=dp2px(30) + (i + 1) * step;			
			
			// Bars scale so that a level of 30 fills leftHeight: with leftHeight 300px, value 15
			// gives rh 150, so the top sits at 150px plus 10dp and the bar reaches down to the
			// axis.
			int rh = (int) (leftHeight - leftHeight * (value / 30.0));
			rect.top=rh + dp2px(10);
			rect.bottom=height;
			
			canvas.drawBitmap(bitmap, null,rect, paint);
			// The label uses the animated value, so it counts up with the bar.
			canvas.drawText(value + "级", dp2px(20) + (i + 1) * step - dp2px(15), rh + dp2px(10), paint);
		}

	}

	private int dp2px(int dp) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: 30dp at density 2.75 is 82.5, giving 83.
		return (int) (dp * scale + 0.5f);
	}

	private int sp2px(int sp) {
		float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	private class HistogramAnimation extends Animation {
		public HistogramAnimation() {
			super();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// ANIMATION_END is 1, so bars grow from 0 over the 2 seconds. The final frame sets the
			// exact levels, because truncating level*interpolatedTime could fall one short.
			if (interpolatedTime < ANIMATION_END) {

				for (int i = 0; i < listAniProgress.size(); i++) {
					// Until start() runs these stay 0; each frame rescales every level, so level
					// 12 at interpolatedTime 0.5 shows 6.
					listAniProgress.set(i, (int) (listlevel.get(i) * interpolatedTime));
				}
			} else {
				for (int i = 0; i < listAniProgress.size(); i++) {
					listAniProgress.set(i, listlevel.get(i));
				}
			}
			// Requesting a redraw each frame is what makes onDraw show the new progress values.
			invalidate();
		}
	}
}
