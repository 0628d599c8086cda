/*
 * Builds a themed confirm dialog from dialog_normal_layout: the Builder's setters only store texts
 * and listeners, and create() inflates the layout, fills the title and both message lines and
 * wires the two buttons. Each setter returns the Builder so calls can be chained, and a value left
 * unset hides its view. The dialog comes back unshown, so the caller still calls show().
 */
package com.ry.tlogistics.app.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ry.tlogistics.R;

/**
 * A confirm dialog (dialog_normal_layout) made through its Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private String messagetwo;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessagetwo(String messagetwo) {
			this.messagetwo = messagetwo;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			// The layout is inflated with no parent because the dialog becomes its parent through
			// setContentView; R.style.Dialog themes the whole window.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			dialog.setContentView(layout);

			setTextOrHide((TextView) layout.findViewById(R.id.title), title);
			setTextOrHide((TextView) layout.findViewById(R.id.message), message);
			setTextOrHide((TextView) layout.findViewById(R.id.messagetwo), messagetwo);
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * An empty text hides its view.
		 */
		private void setTextOrHide(TextView view, String text) {
			view.setText(text);
			// TextUtils.isEmpty treats null and "" alike, so a field never set and one set to ""
			// both give GONE.
			view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}

		/**
		 * A button whose text was not set is hidden; a click hands the dialog and which to the listener.
		 */
		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only null hides a button; an empty string still shows a blank button, unlike
			// setTextOrHide.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button never dismisses the dialog itself; the listener gets the dialog
					// to do that, and with a null listener a tap does nothing.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
