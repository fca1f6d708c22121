/*
 * Makes a GridView measure at the full height of all its rows, so an enclosing scrolling view
 * scrolls it and the grid never scrolls itself.
 */
package com.brametix.mbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在 ListView 中展开全部高度、自身不滚动的 GridView
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge limit lets the grid take the height of all its rows. Shifting right
		// by 2 keeps the size inside the 30 bits MeasureSpec reserves for size, because the top
		// two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The width spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
