/*
 * Builds a full-screen dialog offering two choices, each tied to its own caller-supplied listener,
 * and returns it from create() unshown. The dialog can be cancelled with the back key but not by
 * touching outside it. Both choices report BUTTON_POSITIVE, so the listener a choice is bound to,
 * not the button code, tells the caller which one was picked.
 */
package com.brametix.mbank.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.brametix.mbank.R;

/**
 * 自定义地图导航选对话框
 */

public class LocationDialog extends Dialog {

	public LocationDialog(Context context) {
		super(context);
	}

	public LocationDialog(Context context, int theme) {
		super(context, theme);
	}
	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private OnKeyListener onKeyListener;
		private OnClickListener baiduButtonClickListener;
		private OnClickListener gaodeButtonClickListener;
		private int gravity = -9876;
		private LinearLayout baiDuBtn;
		private LinearLayout gaoDeBtn;
		
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the baidu button listener
		 * 
		 * @param listener
		 * @return
		 */

		public Builder setbaiduButton(OnClickListener listener) {
			this.baiduButtonClickListener = listener;
			return this;
		}
		
		public Builder setgaodeButton(OnClickListener listener) {
			this.gaodeButtonClickListener = listener;
			return this;
		}
		
		public Builder setOnKeyListener(OnKeyListener listener) {
			this.onKeyListener = listener;
			return this;
		}

		/**
		 * Set the gravity
		 * 
		 * @return
		 */
		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public LocationDialog create() {
			final LocationDialog locationDialog = new LocationDialog(context, R.style.CustomProgressDialog);
			locationDialog.setContentView(R.layout.location_alert_dialog);
			locationDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			locationDialog.getWindow().getAttributes().height = LinearLayout.LayoutParams.MATCH_PARENT;
			locationDialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
			// Touching outside does not close the dialog, while setCancelable(true) keeps back-key
			// cancellation.
			locationDialog.setCanceledOnTouchOutside(false);
			locationDialog.setCancelable(true);
			// The two layouts act as buttons; the ids must exist in location_alert_dialog or the
			// casts yield null views.
			baiDuBtn = (LinearLayout) locationDialog.findViewById(R.id.ll_baidu);
			gaoDeBtn = (LinearLayout) locationDialog.findViewById(R.id.ll_gaode);

			// set the baidu button
			if (baiduButtonClickListener != null) {
				// With no listener set, the layout gets no click handler here and tapping it does
				// nothing.
				baiDuBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both choices pass BUTTON_POSITIVE, so reusing one listener for both
						// would make them indistinguishable.
						baiduButtonClickListener.onClick(locationDialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			
			// set the gaode button
			if (gaodeButtonClickListener != null) {
				gaoDeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gaodeButtonClickListener.onClick(locationDialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (onKeyListener != null) {
				
			}

			// The caller must call show() on the returned dialog.
			return locationDialog;
		}
	}
}
