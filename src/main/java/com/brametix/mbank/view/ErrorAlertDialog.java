/*
 * Builds a full-screen error dialog with a scrollable message and one confirm button whose label
 * uses a bold font from the app's assets. Callers chain setters on the Builder and then call
 * create(), which inflates the layout, finds the views, applies the stored values and returns the
 * dialog unshown. Unlike the common alert dialog it has no title, and it reads its message and
 * button from their own view ids.
 */
package com.brametix.mbank.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.brametix.mbank.R;

public class ErrorAlertDialog extends Dialog {

	public ErrorAlertDialog(Context context) {
		super(context);
	}

	public ErrorAlertDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String message;
		private String positiveButtonText;
		private OnClickListener positiveButtonClickListener;
		private OnKeyListener onKeyListener;
		/**
		 * -9876 means "not set": create() leaves the layout's gravity alone unless setGravity
		 * supplied another value.
		 */
		private int gravity = -9876;
		private TextView messge;
		private TextView positiveBtn;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the positive button text and the key listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setOnKeyListener(String positiveButtonText,
				OnKeyListener listener) {
			// This shares the label field with setPositiveButton, so the later call of the two
			// wins.
			this.positiveButtonText = positiveButtonText;
			this.onKeyListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the gravity of the message
		 * 
		 * @return
		 */
		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public ErrorAlertDialog create() {
			final ErrorAlertDialog myErrorAlertDialog = new ErrorAlertDialog(
					context, R.style.CustomProgressDialog);
			myErrorAlertDialog.setContentView(R.layout.error_alert_dialog);
			// The window's attributes are edited in place so the dialog fills the screen and
			// centers its content.
			myErrorAlertDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			myErrorAlertDialog.getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
			myErrorAlertDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
			messge = ((TextView) myErrorAlertDialog
					.findViewById(R.id.tv_alertInfo));
			messge.setMovementMethod(new ScrollingMovementMethod());
			if (gravity != -9876) {
				messge.setGravity(gravity);
			}
			positiveBtn = (TextView) myErrorAlertDialog.findViewById(R.id.btn_positive);
			Typeface typenormall = Typeface.createFromAsset(
					context.getAssets(), "fonts/newfront.ttf");
			// Fonts are loaded from assets on each create(); a missing file makes createFromAsset
			// throw.
			Typeface typebold = Typeface.createFromAsset(context.getAssets(),
					"fonts/newfrontbold.ttf");
			// 设置提示文字
			messge.setText(message);
			positiveBtn.setTypeface(typebold);
			// An empty label keeps the layout's own text (确定).
			if (!TextUtils.isEmpty(positiveButtonText)) {
				positiveBtn.setText(positiveButtonText);
			}
			
			// set the confirm button
			if (positiveButtonClickListener != null) {
				// Without a listener the button gets no click handler here, so dismissing the
				// dialog must be done by the caller's listener.
				positiveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						positiveButtonClickListener.onClick(
								myErrorAlertDialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (onKeyListener != null) {
			}

			// The caller must call show() on the returned dialog.
			return myErrorAlertDialog;
		}
	}
}
