/*
 * Builds a full-screen message dialog with a title, a scrollable message and one confirm button
 * whose label uses a bold font from the app's assets. Callers chain setters on the Builder, then
 * call create(), which inflates the layout, finds the views, applies the stored values and returns
 * the dialog without showing it, so the caller must call show(). The Builder also keeps references
 * to the views of the dialog it last created, and each create() call replaces them.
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

public class CommonAlertDialog extends Dialog{

	public CommonAlertDialog(Context context) {
		super(context);
	}

	public CommonAlertDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String message;
		private String title;
		private String positiveButtonText;
		private OnClickListener positiveButtonClickListener;
		private OnKeyListener onKeyListener;
		/**
		 * -9876 marks "no gravity set": create() only applies gravity when the value differs, so
		 * by default the layout's own gravity stays in effect.
		 */
		private int gravity = -9876;
		private TextView messge;
		private TextView mTvTitle;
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
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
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
			// This also overwrites the button label, so whichever of setOnKeyListener and
			// setPositiveButton is called last decides the text.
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

		public CommonAlertDialog create() {
			final CommonAlertDialog myCommonAlertDialog = new CommonAlertDialog(
					context, R.style.CustomProgressDialog);
			myCommonAlertDialog.setContentView(R.layout.common_alert_dialog);
			// These lines change the window's layout attributes in place after setContentView, so
			// the dialog window covers the whole screen with its content centered.
			myCommonAlertDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			myCommonAlertDialog.getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
			myCommonAlertDialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
			messge = ((TextView) myCommonAlertDialog
					.findViewById(R.id.tv_alertMessage));
			mTvTitle = (TextView) myCommonAlertDialog.findViewById(R.id.tv_alertTitle);
			// Lets a long message scroll inside its TextView.
			messge.setMovementMethod(new ScrollingMovementMethod());
			if (gravity != -9876) {
				messge.setGravity(gravity);
			}
			positiveBtn = (TextView) myCommonAlertDialog.findViewById(R.id.btn_close);
			// Both fonts are read from the assets folder on every create() call; createFromAsset
			// throws if a file is missing, so create() fails with it.
			Typeface typenormall = Typeface.createFromAsset(
					context.getAssets(), "fonts/newfront.ttf");
			Typeface typebold = Typeface.createFromAsset(context.getAssets(),
					"fonts/newfrontbold.ttf");
			// 设置提示文字
			messge.setText(message);
			// A title that was never set is null, which shows as empty text.
			mTvTitle.setText(title);
			positiveBtn.setTypeface(typebold);
			// An empty label keeps the layout's own text (确定).
			if (!TextUtils.isEmpty(positiveButtonText)) {
				positiveBtn.setText(positiveButtonText);
			}

			// set the confirm button
			if (positiveButtonClickListener != null) {
				// create() adds no handler of its own, so closing the dialog from this button is
				// left to the listener.
				positiveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener gets the dialog itself, so it can call dismiss() on it.
						positiveButtonClickListener.onClick(
								myCommonAlertDialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (onKeyListener != null) {
			}

			return myCommonAlertDialog;
		}
	}
}
