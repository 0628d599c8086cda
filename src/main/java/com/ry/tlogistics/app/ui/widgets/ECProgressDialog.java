/*
 * A loading dialog that spins its image while shown: the constructor sets the content and looks up
 * both views once, onStart starts an endless rotation and onStop clears it, so each showing
 * restarts the spin.
 */
package com.ry.tlogistics.app.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ry.tlogistics.R;

/**
 * A small loading dialog: a spinning image and a line of text (common_loading_diloag).
 */
public class ECProgressDialog extends Dialog {

	private ImageView mImageView;
	private TextView mTextView;

	public ECProgressDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.common_loading_diloag);
		// Touches outside do not close it; the back key still follows the dialog's cancelable
		// setting.
		setCanceledOnTouchOutside(false);
		mImageView = (ImageView) findViewById(R.id.imageview);
		mTextView = (TextView) findViewById(R.id.textview);
	}

	/**
	 * Sets the text under the image; an empty text hides the line.
	 */
	public void setPressText(String text) {
		mTextView.setText(text);
		mTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The pivot at half the image's width and height turns it about its centre; 1000 ms per
		// turn with a linear interpolator keeps the speed even across repeats.
		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		mImageView.startAnimation(rotate);
	}

	@Override
	protected void onStop() {
		mImageView.clearAnimation();
		super.onStop();
	}
}
