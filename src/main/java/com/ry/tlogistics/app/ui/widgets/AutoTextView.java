/*
 * A TextView whose next() plays a 400 ms slide from one own height below up to its resting place.
 */
package com.ry.tlogistics.app.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * The one-line notice strip: next() slides the text in from below, so a text set right after it
 * rolls up into place.
 */
public class AutoTextView extends TextView {

	public AutoTextView(Context context) {
		super(context);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void next() {
		// Y runs from 1 to 0 times the view's own height, so a 30 px tall view starts 30 px lower
		// and rises into place.
		TranslateAnimation in = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		in.setDuration(400);
		startAnimation(in);
	}
}
