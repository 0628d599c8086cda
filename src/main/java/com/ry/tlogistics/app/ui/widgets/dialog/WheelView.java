/*
 * A scroll view sized to exactly three rows of 40 dp, holding one TextView per item plus a blank
 * row at each end. Scrolling by whole rows moves an item into the middle row; onScrollChanged
 * turns the scroll offset into selectedIndex, recolours the rows and tells the listener. When a
 * touch ends, mSettle waits for the scroll to stop and snaps it onto the selected row.
 */
package com.ry.tlogistics.app.ui.widgets.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: three rows show at a time and the middle one is the selection. An empty row
 * above the first item and below the last lets every item reach the middle, so selectedIndex
 * counts from 1 for the first item. Scrolling stops on a row; tapping a row selects it.
 */
public class WheelView extends ScrollView {

	private static final int OFFSET = 1;
	/**
	 * Rows on screen: OFFSET above the middle, the middle one and OFFSET below, so 3.
	 */
	private static final int DISPLAY_COUNT = OFFSET * 2 + 1;
	private static final int COLOR_SELECTED = 0xFF333333;
	private static final int COLOR_NORMAL = 0xFFBBBBBB;

	/** The selected item's position, 1 for the first item. */
	public int selectedIndex = OFFSET;

	private LinearLayout mRows;
	private List<String> mItems = new ArrayList<String>();
	private int mItemHeight;
	private Paint mLinePaint;
	private int mLastScrollY;
	private OnWheelViewListener mListener;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		// Row height in pixels: at density 2.0 it is 80 px, and the view is then measured 240 px
		// tall.
		mItemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		mLinePaint = new Paint();
		mLinePaint.setColor(Color.LTGRAY);
		mRows = new LinearLayout(context);
		mRows.setOrientation(LinearLayout.VERTICAL);
		addView(mRows);
	}

	public void setItems(List<String> items) {
		mItems = items == null ? new ArrayList<String>() : items;
		mRows.removeAllViews();
		// There are size + 2 rows: row 0 and the last row stay blank, and row i for i from 1 to
		// size shows mItems.get(i - 1).
		for (int i = 0; i < mItems.size() + OFFSET * 2; i++) {
			final int index = i;
			boolean isItem = i >= OFFSET && i < OFFSET + mItems.size();
			TextView row = new TextView(getContext());
			row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
			row.setGravity(Gravity.CENTER);
			row.setTextSize(18);
			row.setSingleLine(true);
			row.setText(isItem ? mItems.get(i - OFFSET) : "");
			if (isItem) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						select(index);
						smoothScrollTo(0, (index - OFFSET) * mItemHeight);
					}
				});
			}
			mRows.addView(row);
		}
		// Resetting to the first item here does not call the listener.
		selectedIndex = OFFSET;
		scrollTo(0, 0);
		updateRows();
		requestLayout();
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}

	private void select(int index) {
		if (mItems.isEmpty()) {
			return;
		}
		// Indices are clamped to the item rows, so scrolling into a blank row still selects the
		// first or last item.
		index = Math.max(OFFSET, Math.min(OFFSET + mItems.size() - 1, index));
		// The listener fires only on a change; during a click's smooth scroll it fires for each
		// row the middle passes.
		if (index == selectedIndex) {
			return;
		}
		selectedIndex = index;
		updateRows();
		if (mListener != null) {
			mListener.onSelected(selectedIndex, mItems.get(selectedIndex - OFFSET));
		}
	}

	private void updateRows() {
		for (int i = 0; i < mRows.getChildCount(); i++) {
			((TextView) mRows.getChildAt(i)).setTextColor(i == selectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	/**
	 * Once a fling has stopped, the wheel settles on the selected row.
	 */
	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y != mLastScrollY) {
				mLastScrollY = y;
				// Still moving: poll again in 50 ms until two readings match.
				postDelayed(this, 50);
				return;
			}
			// The scroll offset that puts row selectedIndex in the middle; with 80 px rows, index
			// 3 gives 160.
			int target = (selectedIndex - OFFSET) * mItemHeight;
			if (y != target) {
				smoothScrollTo(0, target);
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(mItemHeight * DISPLAY_COUNT, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mItemHeight > 0) {
			// Rounds to the nearest row: with 80 px rows, t = 130 gives round(1.625) = 2 and
			// selects index 3.
			select(OFFSET + Math.round((float) t / mItemHeight));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mLastScrollY = getScrollY();
			// Removing first keeps only one settle pending however many touches end.
			removeCallbacks(mSettle);
			postDelayed(mSettle, 50);
		}
		return handled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Two lines frame the middle row; the canvas is already moved by the scroll.
		float top = getScrollY() + mItemHeight * OFFSET;
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
	}

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}
}
