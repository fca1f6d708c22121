/*
 * Builds a full-width popup from a two-item layout. Tapping either item hands the tapped view to
 * the caller's listener and then closes the popup.
 */
package com.brametix.mbank.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brametix.mbank.R;

/**
 * 底部弹出的微信分享窗口：微信好友、朋友圈
 */
public class WechatPopupWindow extends PopupWindow {

	public WechatPopupWindow(Activity context, final PopItemClickListener listener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.wechat_popup_window, null);
		View.OnClickListener itemClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller gets the clicked view and can tell the two items apart by its id.
				// dismiss runs only after the listener returns.
				listener.onClick(v);
				dismiss();
			}
		};
		view.findViewById(R.id.iv_wechat).setOnClickListener(itemClick);
		view.findViewById(R.id.iv_wechat_frient).setOnClickListener(itemClick);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup take key events such as back. Together with outside
		// touches and a set background, it closes when the user taps outside it.
		setFocusable(true);
		setOutsideTouchable(true);
		// The half-transparent colour fills the popup's background.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.halftransparent)));
	}
}
