package com.zarddy.scrollwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zarddy.scrollwheel.listener.OnWheelChangedListener;
import com.zarddy.scrollwheel.listener.OnWheelScrollListener;
import com.zarddy.widget.wheel.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the scroll wheel library's WheelView: draws the current item between its
 * neighbours and moves one item per item height of a vertical drag.
 */
public class WheelView extends View {

	private NumericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private boolean scrolling;
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		index = cyclic ? wrap(index) : index;
		if (index < 0 || index >= count || index == currentItem) {
			return;
		}
		if (animated) {
			notifyScrolling(true);
		}
		moveTo(index);
		if (animated) {
			notifyScrolling(false);
		}
	}

	private int wrap(int index) {
		int count = adapter.getItemsCount();
		return (index % count + count) % count;
	}

	private void moveTo(int index) {
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	private void notifyScrolling(boolean started) {
		scrolling = started;
		for (OnWheelScrollListener listener : scrollingListeners) {
			if (started) {
				listener.onScrollingStarted(this);
			} else {
				listener.onScrollingFinished(this);
			}
		}
	}

	private float getItemHeight() {
		return getResources().getDisplayMetrics().density * 40;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging up brings the following items into the middle.
			int steps = (int) ((lastY - event.getY()) / getItemHeight());
			if (steps != 0) {
				if (!scrolling) {
					notifyScrolling(true);
				}
				lastY -= steps * getItemHeight();
				int index = currentItem + steps;
				index = cyclic ? wrap(index) : Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
				if (index != currentItem) {
					moveTo(index);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				notifyScrolling(false);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		for (int i = -2; i <= 2; i++) {
			int index = cyclic ? wrap(currentItem + i) : currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == 0 ? Color.WHITE : Color.GRAY);
			paint.setTextSize(itemHeight * (i == 0 ? 0.6f : 0.45f));
			canvas.drawText(adapter.getItemText(index), getWidth() / 2f, centerY + i * itemHeight
					+ paint.getTextSize() / 3, paint);
		}
	}
}
