/*
 * Draws a vertical picker of adapter items around currentItem and turns drags and flings into
 * whole-row changes. onTouchEvent adds finger movement to scrollOffset and calls step whenever it
 * passes half a row, while onDraw shifts every row by that offset. On release, a fling adds more
 * rows and the offset snaps back to zero. Every index change goes through setCurrentItem, which
 * wraps or rejects the index and notifies the changing listeners; scrolling listeners hear only
 * the start and end of a gesture. Row height and text size both come from TEXT_SIZE, read at
 * measure and draw time.
 */
package com.selrivex.time;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * Numbers wheel view: the current item in the middle, its neighbours above and below; a vertical
 * drag or fling moves it by whole rows.	滚轮控件
 */
public class WheelView extends View {
	/** Text size in pixels; WheelMain sets it from the screen height. */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * Rows the measured height is made for; onDraw paints one extra row above and one below, so
	 * partial rows show while scrolling.
	 */
	private int visibleItems = 5;
	private boolean isCyclic;
	private String label;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;
	/**
	 * Pixel shift of the drawn rows during a drag, kept within half a row of zero; it is positive
	 * when the finger has moved down.
	 */
	private float scrollOffset;
	/**
	 * Exists only from a touch's first event until its release or cancel.
	 */
	private VelocityTracker velocityTracker;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(0xF0000000);
		valuePaint.setTextAlign(Paint.Align.CENTER);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** A shorter new adapter moves the current item to its last item. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Keeps the index valid, e.g. index 30 with a new 28-item adapter becomes 27; changing
		// listeners are not told of this move.
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out of range: a cyclic wheel wraps the index, another ignores it. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Floor modulo: -1 on 12 items gives 11, and 13 gives 1.
			index = (index % count + count) % count;
		}
		// Listeners fire only on a real change, after currentItem already holds the new value.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemHeight() {
		// Each row is twice the text size, e.g. 48 pixels for the default 24.
		return TEXT_SIZE * 2;
	}

	/** The text of the item at index, wrapped on a cyclic wheel; null outside a plain wheel. */
	private String itemAt(int index) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (isCyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		valuePaint.setTextSize(TEXT_SIZE);
		// The width fits the widest item as that many "0" glyphs, plus one text size of padding,
		// plus twice the label width for the label drawn beside the value.
		int chars = adapter == null ? 2 : adapter.getMaximumLength();
		float width = valuePaint.measureText("0") * chars + TEXT_SIZE;
		if (label != null) {
			width += valuePaint.measureText(label) * 2;
		}
		setMeasuredDimension(resolveSize((int) width, widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		itemPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		int h = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Half of ascent plus descent; subtracting it centres the glyphs vertically on each row's
		// middle.
		float textMiddle = (valuePaint.ascent() + valuePaint.descent()) / 2;
		// For 5 visible items half is 3, so rows -3..3 are drawn, and the outer rows fill the
		// edges as scrollOffset moves.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = itemAt(currentItem + i);
			if (text != null) {
				canvas.drawText(text, centerX, centerY + i * h + scrollOffset - textMiddle,
						i == 0 ? valuePaint : itemPaint);
			}
		}
		String value = itemAt(currentItem);
		if (label != null && value != null) {
			// Places the label just right of the centred value, 4 pixels apart; unlike the rows,
			// it ignores scrollOffset.
			float x = centerX + valuePaint.measureText(value) / 2 + valuePaint.measureText(label) / 2 + 4;
			canvas.drawText(label, x, centerY - textMiddle, valuePaint);
		}
		// Two lines frame the middle row, one row height apart.
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, itemPaint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, itemPaint);
	}

	/** Moves by one row; false at the end of a wheel that is not cyclic. */
	private boolean step(int delta) {
		int next = currentItem + delta;
		// A cyclic wheel always moves, and setCurrentItem then wraps the index.
		if (!isCyclic && (next < 0 || next >= adapter.getItemsCount())) {
			return false;
		}
		setCurrentItem(next);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items the view declines the touch, so no tracker is obtained.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int h = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps parent views from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// 手指向下拖动显示前面的项
			while (scrollOffset > h / 2f) {
				if (!step(-1)) {
					scrollOffset = h / 2f;
					break;
				}
				scrollOffset -= h;
			}
			while (scrollOffset < -h / 2f) {
				if (!step(1)) {
					scrollOffset = -h / 2f;
					break;
				}
				scrollOffset += h;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				velocityTracker.computeCurrentVelocity(1000);
				// 快速滑动：按0.2秒的惯性距离再移动整行
				int rows = -Math.round(velocityTracker.getYVelocity() * 0.2f / h);
				int count = adapter.getItemsCount();
				int target = currentItem + rows;
				if (!isCyclic) {
					// A plain wheel clamps the target to its ends; a cyclic one leaves
					// setCurrentItem to wrap it.
					target = Math.max(0, Math.min(count - 1, target));
				}
				setCurrentItem(target);
			}
			// Released on both up and cancel, so the next down obtains a fresh tracker.
			velocityTracker.recycle();
			velocityTracker = null;
			// Dropping the offset snaps the view onto the current row without animation.
			scrollOffset = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}
}
