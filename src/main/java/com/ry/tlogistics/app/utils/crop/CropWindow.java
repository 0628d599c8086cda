/*
 * The view keeps two rectangles in view coordinates. layoutImage fits the bitmap and places a
 * centred square whenever the picture or the view size changes, so any relayout resets the crop.
 * onDraw paints the picture and shades everything outside the square. Touch events choose a drag
 * mode on down and apply each move through drag. getCroppedImage maps the crop rectangle back into
 * bitmap pixels.
 */
package com.ry.tlogistics.app.utils.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪窗口：shows the picture fitted into the view with a crop rectangle over it. Dragging inside
 * the rectangle moves it, dragging near a corner resizes it; it always stays on the picture.
 */
public class CropWindow extends View {

	private Bitmap mBitmap;
	/** Where the picture is drawn, and the crop rectangle, both in view coordinates. */
	private final RectF mImageRect = new RectF();
	private final RectF mCropRect = new RectF();
	private final Paint mShadePaint = new Paint();
	private final Paint mBorderPaint = new Paint();
	private final float mTouchSlop;
	private final float mMinSize;
	/** What the finger drags: -1 nothing, 0 the whole rectangle, 1-4 a corner (lt, rt, lb, rb). */
	private int mDrag = -1;
	private float mLastX, mLastY;

	public CropWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// A down within 24 dp of both a vertical and a horizontal edge grabs that corner; a resize
		// never leaves a side shorter than 48 dp.
		mTouchSlop = 24 * density;
		mMinSize = 48 * density;
		mShadePaint.setColor(0x99000000);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * density);
	}

	/** Shows the picture with a centred square over most of it. */
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		layoutImage();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	private void layoutImage() {
		// Before the first layout the view has no size; onSizeChanged calls this again once it
		// does.
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Fit-inside scale: a 2000×1000 bitmap in a 1000×800 view gives min(0.5, 0.8)=0.5, so it
		// is drawn 1000×500 from y=150, and the crop square is 0.8×500=400 on a side.
		float scale = Math.min((float) getWidth() / mBitmap.getWidth(),
				(float) getHeight() / mBitmap.getHeight());
		float w = mBitmap.getWidth() * scale, h = mBitmap.getHeight() * scale;
		mImageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2,
				(getHeight() + h) / 2);
		float side = Math.min(w, h) * 0.8f;
		mCropRect.set(mImageRect.centerX() - side / 2, mImageRect.centerY() - side / 2,
				mImageRect.centerX() + side / 2, mImageRect.centerY() + side / 2);
	}

	/**
	 * The part of the picture inside the crop rectangle; the whole picture before the view is
	 * laid out, null without a picture.
	 */
	public Bitmap getCroppedImage() {
		if (mBitmap == null || mImageRect.isEmpty()) {
			return mBitmap;
		}
		// Bitmap pixels per view pixel; one factor serves both axes because the fit keeps the
		// aspect ratio. In the example above it is 2000/1000=2, so a crop edge 300 view pixels
		// right of the picture maps to x=600.
		float scale = mBitmap.getWidth() / mImageRect.width();
		Rect r = new Rect(Math.round((mCropRect.left - mImageRect.left) * scale),
				Math.round((mCropRect.top - mImageRect.top) * scale),
				Math.round((mCropRect.right - mImageRect.left) * scale),
				Math.round((mCropRect.bottom - mImageRect.top) * scale));
		// Rounding can push an edge a pixel past the bitmap; intersect clips it, and with no
		// overlap at all the whole picture is returned.
		if (!r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
			return mBitmap;
		}
		return Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, null, mImageRect, null);
		// 裁剪框外变暗
		canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadePaint);
		canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
		canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
		canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadePaint);
		canvas.drawRect(mCropRect, mBorderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			boolean left = Math.abs(x - mCropRect.left) < mTouchSlop;
			boolean right = Math.abs(x - mCropRect.right) < mTouchSlop;
			boolean top = Math.abs(y - mCropRect.top) < mTouchSlop;
			boolean bottom = Math.abs(y - mCropRect.bottom) < mTouchSlop;
			// Only a point near both a vertical and a horizontal edge is a corner: near left and
			// bottom gives 1+2=3. Otherwise a touch inside moves the rectangle and one outside
			// moves nothing.
			if ((left || right) && (top || bottom)) {
				mDrag = (left ? 1 : 2) + (top ? 0 : 2);
			} else {
				mDrag = mCropRect.contains(x, y) ? 0 : -1;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// With mDrag -1, drag changes nothing; the view is still redrawn.
			drag(x - mLastX, y - mLastY);
			invalidate();
			break;
		default:
			mDrag = -1;
			break;
		}
		// Stored for every action, so the first move's delta is measured from the down point.
		mLastX = x;
		mLastY = y;
		return true;
	}

	private void drag(float dx, float dy) {
		RectF r = mCropRect, img = mImageRect;
		if (mDrag == 0) {
			// 移动：the rectangle keeps its size and stays on the picture
			dx = Math.max(img.left - r.left, Math.min(img.right - r.right, dx));
			dy = Math.max(img.top - r.top, Math.min(img.bottom - r.bottom, dy));
			r.offset(dx, dy);
		} else if (mDrag > 0) {
			// 缩放：the dragged corner moves, kept on the picture and mMinSize from the others
			float min = Math.min(mMinSize, Math.min(img.width(), img.height()));
			// Corners 1 and 3 move the left edge and 2 and 4 the right; corners 1 and 2 move the
			// top and 3 and 4 the bottom.
			if (mDrag == 1 || mDrag == 3) {
				r.left = Math.max(img.left, Math.min(r.right - min, r.left + dx));
			} else {
				r.right = Math.min(img.right, Math.max(r.left + min, r.right + dx));
			}
			if (mDrag <= 2) {
				r.top = Math.max(img.top, Math.min(r.bottom - min, r.top + dy));
			} else {
				r.bottom = Math.min(img.bottom, Math.max(r.top + min, r.bottom + dy));
			}
		}
	}
}
