/*
 * Extends ListView so that each row can slide left to uncover a menu of icons. MenuAdapter wraps
 * every view from the caller's adapter in a MenuRow and builds that row's menu once through the
 * SwipeMenuCreator. trackSwipe, called from both intercept and touch handling, uses the first
 * movement past the touch slop to decide whether a gesture is a sideways swipe, and then moves
 * that row. The list keeps at most one open row in openRow. It closes that row when another row is
 * touched, when its view is recycled, or when one of its icons is clicked.
 */
package com.selrivex.widget;

import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows, dragged sideways to the left, show the menu the {@link SwipeMenuCreator}
 * made for them. Each row of the adapter is wrapped with its menu; clicks and ids pass through.
 * 侧滑删除的ListView
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	/**
	 * Movement in pixels below which a gesture is not yet classed as vertical or sideways.
	 */
	private final int touchSlop;
	private float downX, downY;
	private boolean swiping, vertical;
	/**
	 * The row's offset when the swipe began, so a drag on an open row continues from -menuWidth.
	 */
	private int startOffset;
	private MenuRow touchRow;
	/**
	 * The one row left open after a release, or null.
	 */
	private MenuRow openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.onSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old rows go with the old adapter, so the open row is forgotten.
		openRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercept sees events aimed at the child rows; once it returns true during a swipe,
		// later events of that touch come to onTouchEvent.
		return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onTouchEvent(ev);
	}

	/** Follows a sideways drag on a row; true while the drag moves that row's menu. */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			vertical = false;
			// Maps the touch point to an adapter position, then to the visible child by
			// subtracting the first visible position.
			int position = pointToPosition((int) downX, (int) downY);
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			touchRow = child instanceof MenuRow ? (MenuRow) child : null;
			// Touching elsewhere closes the open row; touching the open row itself keeps it open
			// so it can be dragged shut.
			if (openRow != null && openRow != touchRow) {
				openRow.setOffset(0);
				openRow = null;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (!swiping) {
				// Nothing is decided until the larger of dx and dy passes the slop; rows with an
				// empty menu never swipe.
				if (vertical || touchRow == null || touchRow.menuWidth == 0
						|| Math.max(Math.abs(dx), Math.abs(dy)) <= touchSlop) {
					return false;
				}
				// Ties count as vertical, and a vertical gesture stays vertical for the rest of
				// the touch, leaving the scrolling to ListView.
				if (Math.abs(dy) >= Math.abs(dx)) {
					vertical = true;
					return false;
				}
				swiping = true;
				startOffset = touchRow.offset;
				// A copy of the event, sent to ListView as ACTION_CANCEL, stops ListView's own
				// scroll or click tracking on the row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeStart(touchRow.position);
				}
			}
			// Clamps the offset to -menuWidth..0, e.g. with a 200-pixel menu, start 0 and dx -260
			// give -200, and dx 30 gives 0.
			touchRow.setOffset((int) Math.max(-touchRow.menuWidth, Math.min(0, startOffset + dx)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			// The row snaps open past half the menu, e.g. with a 200-pixel menu, offset -120 opens
			// fully to -200 and -80 closes; the half uses integer division.
			boolean open = touchRow.offset < -touchRow.menuWidth / 2;
			touchRow.setOffset(open ? -touchRow.menuWidth : 0);
			// Dragging the open row shut also clears openRow.
			openRow = open ? touchRow : null;
			if (onSwipeListener != null) {
				onSwipeListener.onSwipeEnd(touchRow.position);
			}
			return true;
		}
		return false;
	}

	/** A row: the adapter's view, and to its right the menu, shown as the content moves left. */
	private class MenuRow extends ViewGroup {
		View content;
		final LinearLayout menuView;
		/**
		 * Sum of the item widths, fixed when the row is built.
		 */
		int menuWidth;
		/**
		 * Horizontal shift of content and menu, from -menuWidth when open to 0 when closed.
		 */
		int offset;
		/**
		 * Adapter position last bound by getView; it is reported to the listeners.
		 */
		int position;

		MenuRow(View content, final SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			menuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(items.get(i).getIcon());
				icon.setScaleType(ImageView.ScaleType.CENTER);
				icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click closes the row before the listener runs.
						setOffset(0);
						if (openRow == MenuRow.this) {
							openRow = null;
						}
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuView.addView(icon, new LinearLayout.LayoutParams(items.get(i).getWidth(),
						LayoutParams.MATCH_PARENT));
				menuWidth += items.get(i).getWidth();
			}
			addView(menuView);
			setContent(content);
		}

		void setContent(View view) {
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				// The content goes at index 0, ahead of menuView, which was added first in the
				// constructor.
				addView(view, 0);
			}
		}

		void setOffset(int x) {
			offset = x;
			// Calls onLayout directly with the current bounds to shift the children at once,
			// without waiting for a layout pass.
			onLayout(false, getLeft(), getTop(), getRight(), getBottom());
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The content always takes the list's full width, so any bounded width becomes exact;
			// the menu then gets the content's measured height.
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
						MeasureSpec.EXACTLY);
			}
			LayoutParams lp = content.getLayoutParams();
			content.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0,
					lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(content.getMeasuredWidth(), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int w = r - l;
			int h = b - t;
			// The content moves left by the offset, and the menu sits just right of it, e.g.
			// w=1080 and offset -200 put the menu at 880..1080.
			content.layout(offset, 0, offset + w, h);
			menuView.layout(w + offset, 0, w + offset + menuWidth, h);
		}
	}

	/** Wraps each row of the caller's adapter with its menu; everything else is the caller's. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A non-null convertView was returned by this getView earlier, so it is a MenuRow.
			MenuRow row = (MenuRow) convertView;
			if (row == null) {
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					// The menu is built once per row object, and recycled rows keep the menu they
					// were built with.
					menuCreator.create(menu);
				}
				row = new MenuRow(adapter.getView(position, null, parent), menu);
			} else {
				// Rebinds through the caller's own recycling, handing back the row's previous
				// content view.
				row.setContent(adapter.getView(position, row.content, parent));
				if (openRow == row) {
					openRow = null;
				}
				// A reused row starts closed and stops being the open row.
				row.offset = 0;
			}
			// Set on every bind, so click and swipe callbacks report the row's current position.
			row.position = position;
			return row;
		}

		/**
		 * ListView.getAdapter returns this wrapper; the caller's adapter is reached through this
		 * method.
		 */
		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through unchanged, so ListView recycles MenuRows only within one of
			// the caller's types.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
