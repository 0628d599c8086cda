/*
 * Draws the ImageView's normal content on a layer, then erases everything outside a circle centred
 * in the padded area, whose diameter is the smaller of that area's width and height.
 */
package com.ry.tlogistics.app.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to the largest circle inside its padding.
 */
public class RoundImageView extends ImageView {

	private Paint mMaskPaint;
	private Path mMaskPath;

	public RoundImageView(Context context) {
		super(context);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		mMaskPath = new Path();
		// With inverse fill the path covers everything outside the circle, and DST_OUT removes the
		// layer's pixels wherever the paint lands.
		mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// A zero or negative content area draws nothing at all, not even the image.
		if (w <= 0 || h <= 0) {
			return;
		}
		// The image is drawn on a layer, then everything outside the circle is erased from it.
		int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		mMaskPath.reset();
		// Example: a 200x100 view with no padding gives centre (100, 50) and radius 50.
		mMaskPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f,
				Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.drawPath(mMaskPath, mMaskPaint);
		canvas.restoreToCount(count);
	}
}
